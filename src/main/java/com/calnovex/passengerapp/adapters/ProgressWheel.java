package com.calnovex.passengerapp.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The small spinning wheel shown beside a field while its places load.
 */
public class ProgressWheel extends ProgressBar {
	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleSmall);
	}
}
