/*
 * Starts whichever main activity class MyApplication returns for this context, then finishes at
 * once, so it never shows a screen of its own.
 */
package com.draririx.talkingclock.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class FakeMainActivity extends SherlockFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MyApplication.getMainActivityClass(this));
		startActivity(intent);
		finish();	
	}

}
