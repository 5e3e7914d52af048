package com.nortavex.ganja2music.classes;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen. The screens use the framework action bar (getActionBar()) of the theme.
 */
public class MyFragmentActivity extends FragmentActivity {
}
