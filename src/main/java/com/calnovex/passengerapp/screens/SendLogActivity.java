/*
 * Dumps the device log to a text file on external storage and hands it to an email app as an
 * attachment. A button click calls sendLogFile, which calls extractLogToFile to write a header
 * with the SDK level, the device and the app version, followed by the logcat output. A null path
 * from that step stops the send; otherwise an ACTION_SEND intent points at the written file.
 */
package com.calnovex.passengerapp.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.calnovex.passenger.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class SendLogActivity extends Activity implements View.OnClickListener
{

	private static final String TAG = "SendLogActivity";

	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Stops a tap outside the window from finishing the activity.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activty_send_log);

		sendButton = (Button) findViewById(R.id.button_send_log);
		sendButton.setOnClickListener(this);

	}


	@Override
	public void onClick(View v)
	{
		sendLogFile();
	}


	private void sendLogFile()
	{Log.e(TAG, "in send method");
		String fullName = extractLogToFile();
		if (fullName == null)
			return;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, "Titan log file");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fullName));
		intent.putExtra(Intent.EXTRA_TEXT, "Log file attached.");
		Log.e(TAG, "sending mail");
		startActivity(intent);
	}

	/**
	 * Extract the log information into Titan log file
	 */
	private String extractLogToFile()
	{
		Log.e(TAG, "extracting log");
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try
		{
			assert manager != null;
			// A NameNotFoundException leaves info null, and the header then prints (null) for the
			// version instead of failing.
			info = manager.getPackageInfo(this.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}
		String model = Build.MODEL;
		// Prefixes the manufacturer unless the model already starts with it: manufacturer Acme
		// with model X1 gives Acme X1, while model Acme X1 stays as it is.
		if (!model.startsWith(Build.MANUFACTURER))
		{
			model = Build.MANUFACTURER + " " + model;
		}
		String path = Environment.getExternalStorageDirectory() + "/Titan/";
		String fullName = path + "error_log.log";
		File file = new File(fullName);
		File parent = file.getParentFile();
		if (!parent.exists())
			parent.mkdirs();
		InputStreamReader reader = null;
		FileWriter writer = null;
		try
		{
			String cmd;
			// On SDK 15 and below, the filter keeps verbose Titan, dalvikvm and System.err lines
			// and silences every other tag. The -d flag makes logcat print the current buffer and
			// exit, so the read loop below reaches end of stream.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				cmd = "logcat -d -v time Titan:v dalvikvm:v System.err:v *:s";
			else
				cmd = "logcat -d -v time";
			/* write log file */
			Process process = Runtime.getRuntime().exec(cmd);
			reader = new InputStreamReader(process.getInputStream());
			writer = new FileWriter(file);
			writer.write("Android version: " + Build.VERSION.SDK_INT + "\n");
			writer.write("Device: " + model + "\n");
			writer.write("App version: " + (info == null ? "(null)" : info.versionCode) + "\n");

			char[] buffer = new char[10000];
			do
			{
				int n = reader.read(buffer, 0, buffer.length);
				if (n == -1)
					break;
				writer.write(buffer, 0, n);
			} while (true);

			reader.close();
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			if (writer != null)
				try
				{
					writer.close();
				}
				catch (IOException ignored)
				{
				}
			if (reader != null)
				try
				{
					reader.close();
				}
				catch (IOException ignored)
				{
				}
			// Either stream may still be null above if exec or the FileWriter constructor threw
			// first. A null return tells sendLogFile not to start the email intent.
			fullName = null;
			Log.e(TAG, "returning null");
		}

		return fullName;
	}
}
