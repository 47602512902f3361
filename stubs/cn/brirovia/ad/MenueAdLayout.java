package cn.brirovia.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

/** Stand-in for the ad bar: an empty bar that keeps its listener until onDestroy; it loads no ads. */
public class MenueAdLayout extends LinearLayout {
	private MenueAdLayoutListener listener;
	private boolean destroyed;

	public MenueAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenueAdLayoutListener(MenueAdLayoutListener listener) {
		this.listener = listener;
	}

	public MenueAdLayoutListener getMenueAdLayoutListener() {
		return listener;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public void onDestroy() {
		Log.d("MenueAdLayout", "onDestroy");
		listener = null;
		destroyed = true;
	}
}
