package com.calnovex.passengerapp.screens;

import android.support.v4.app.FragmentActivity;

/**
 * The base of the app's screens: a support FragmentActivity with the framework action bar. It sets no content, so a
 * screen may still request window features after super.onCreate.
 */
public class BaseActivity extends FragmentActivity {
}
