/*
 * Inflates the help layout as a plain screen; it keeps no state and handles no input.
 */
package cn.brirovia.heart.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows how to measure.
 */
public class Help extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
