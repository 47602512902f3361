package cn.brirovia.ad;

/** Stand-in for the ad bar's listener interface. */
public interface MenueAdLayoutListener {
	void onReceiveAd(int adNum);

	void onFailedToReceiveAd(int adNum);

	void onClickAd(int adNum);
}
