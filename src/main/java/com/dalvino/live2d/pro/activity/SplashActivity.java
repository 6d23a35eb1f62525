package com.dalvino.live2d.pro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalvino.live2d.pro.AppSettings;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.util.SimpleAsyncTask;

/**
 * 初始 Activity
 */
public class SplashActivity extends FragmentActivity
{
	private static final String TAG = "SplashActivity";
	/**
	 * The theme must be set before setContentView so the layout inflates with it.
	 */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTheme(AppSettings.getInstance().getThemeResId(true));
		setContentView(R.layout.activity_splash);
	}
	/**
	 * The delay task starts on every resume. The first to end moves on through
	 * SplashNavigationCallback and finishes this activity; the others then do nothing.
	 */
	@Override protected void onResume()
	{
		super.onResume();
		SimpleAsyncTask.start(this, new SplashDelayRunnable(this), new SplashNavigationCallback(this), false);
	}
	private void startNextActivity(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		this.startActivity(intent);
	}
}
