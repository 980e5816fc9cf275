/*
 * Shows centred, wrap-content dialogs in the custom dialog theme, built from a layout the caller
 * supplies that must contain a bt_close button. showInternetError also needs a tv_try_again text
 * view, which it underlines: close sends the user to the home screen, and try again starts
 * InitActivity. showInternetErrorDate offers only close, which just dismisses the dialog.
 */
package com.calnovex.passengerapp.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calnovex.passenger.R;
import com.calnovex.passengerapp.screens.InitActivity;

public class AlertCustomDialog {

	public static void showInternetError(final Context context,
										 int dialogLayout) {

		final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		// Because this call comes after setCanceledOnTouchOutside(true), the dialog ends up
		// non-cancelable, so neither the back key nor a touch outside closes it; only the buttons
		// do.
		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View viewN = inflater.inflate(dialogLayout, null);
		TextView tv_try_again = (TextView) viewN.findViewById(R.id.tv_try_again);
		Button bt_close = (Button) viewN.findViewById(R.id.bt_close);
		tv_try_again.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		bt_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				// NEW_TASK lets a context that is not an Activity start the home screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		tv_try_again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// This intent has no NEW_TASK flag, so the context should be an Activity for
				// startActivity to work.
				Intent pushIntent = new Intent(context,
						InitActivity.class);
				context.startActivity(pushIntent);
			}
		});

		dialog.setContentView(viewN);
		dialog.show();
	}


	public static void showInternetErrorDate(final Context context,
												  int dialogLayout) {

		final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		// As above, neither the back key nor an outside touch closes this dialog, so bt_close is
		// the only way out.
		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View viewN = inflater.inflate(dialogLayout, null);
		Button bt_close = (Button) viewN.findViewById(R.id.bt_close);

		bt_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});


		dialog.setContentView(viewN);
		dialog.show();
	}

}
