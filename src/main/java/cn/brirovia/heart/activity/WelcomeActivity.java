/*
 * Hosts two tabs, each showing another activity under an inflated indicator view, and adds an
 * options menu with a store search and an email feedback dialog. An ad bar from the tab layout
 * reports its first loaded ad as an analytics event; onResume and onPause forward to the analytics
 * agent, and onDestroy releases the ad bar and the ad manager.
 */
package cn.brirovia.heart.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;

import cn.brirovia.ad.MenueAdLayout;
import cn.brirovia.ad.MenueAdLayoutListener;
import cn.brirovia.ad.manager.AdManager;

import com.mobclick.android.MobclickAgent;

/**
 * WelcomeActivity , tab host for the heart rate test and history screens
 */
public class WelcomeActivity extends TabActivity {

	private MenueAdLayout adLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab);

		final TabHost tabHost = getTabHost();

		LayoutInflater flater = LayoutInflater.from(this);

		// Indicator views are inflated without a parent; the first tab added is the one shown when
		// the activity opens.
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(flater.inflate(R.layout.hearttest, null))
				.setContent(new Intent(this, HeartrateActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(flater.inflate(R.layout.hearthistory, null))
				.setContent(new Intent(this, HistoryActivity.class)));

		/* 设置menue广告 */
		// 初始化MenueAd
		adLayout = (MenueAdLayout) findViewById(R.id.adlayout);
		// findViewById assumes R.layout.tab contains adlayout; failed loads and clicks are ignored
		// by this listener.
		adLayout.setMenueAdLayoutListener(new MenueAdLayoutListener() {
			@Override
			public void onReceiveAd(int adNum) {
				if (1 == adNum) {
					// 友盟统计，第一次广告加载成功，点击率计算的分母加以储存
					MobclickAgent.onEvent(WelcomeActivity.this,
							"menueAdShow");
				}
			}

			@Override
			public void onFailedToReceiveAd(int adNum) {
			}

			@Override
			public void onClickAd(int adNum) {
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled and unhandled items alike still go through super, whose result is returned.
		switch (item.getItemId()) {
		case R.id.more:
			more();
			break;
		case R.id.feedback:
			feedback();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK starts the store search in its own task.
	 */
	private void more() {
		Intent t1 = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:\"Sample Publisher\""));
		t1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(t1);

	}

	/**
	 * Send hands off to feedbackSend(); the close button has an empty handler, so the dialog just
	 * dismisses.
	 */
	private void feedback() {
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.feedback))
				.setMessage(getText(R.string.feedback_info))
				.setPositiveButton(getText(R.string.feedback_send),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								feedbackSend();
							}
						})
				.setNegativeButton(getText(R.string.feedback_close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();

	}

	/**
	 * The body starts with device model, SDK and release joined by underscores, as
	 * MODEL_SDK_RELEASE, then a newline and the declaration text; ACTION_SENDTO with a mailto URI
	 * targets apps that handle mail.
	 */
	private void feedbackSend() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		Uri uri = Uri.parse("mailto:feedback@mail.example");
		emailIntent.setData(uri);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Heart rate feedback");
		StringBuffer bodyBuffer = new StringBuffer();
		bodyBuffer.append(Build.MODEL).append("_");
		bodyBuffer.append(Build.VERSION.SDK).append("_");
		bodyBuffer.append(Build.VERSION.RELEASE);
		bodyBuffer.append("\n");
		bodyBuffer.append(getText(R.string.feedback_declaration));
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				bodyBuffer.toString());
		startActivity(emailIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The ad bar is released only if it was found, then the ad manager, before the activity calls
	 * super.
	 */
	@Override
	protected void onDestroy() {
		/* 释放广告，即取消广告的自动刷新至 */
		if (null != adLayout) {
			adLayout.onDestroy();
		}

		AdManager.onDestroy();
		finish();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
