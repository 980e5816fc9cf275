package com.calnovex.passengerapp.screens;

import android.support.v4.app.FragmentActivity;

/**
 * The home screen; its drawer comes with the screens that it hosts.
 */
public class MainActivity extends FragmentActivity {
}
