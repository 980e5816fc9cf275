package com.calnovex.passengerapp.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The thin indeterminate bar shown under the action bar while a request runs.
 */
public class SmoothProgressBar extends ProgressBar {
	public SmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(true);
	}
}
