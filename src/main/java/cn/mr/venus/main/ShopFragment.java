/*
 * Cordova fragment, shared through a lazily created instance, that loads a bundled address page
 * from the app's assets.
 */
package cn.mr.venus.main;

import cn.mr.venus.CordovaFragment;

public class ShopFragment extends CordovaFragment{

	private static ShopFragment instance = null;
	
	/**
	 * The null check runs twice: the outer check skips locking once the instance exists, and the
	 * inner check stops two threads that both passed the outer check from each creating one.
	 */
	public static ShopFragment getInstance() {
		if (instance == null) { 
			synchronized(ShopFragment.class){
				if (instance == null) {
					instance = new ShopFragment();
				}
			}
		}
		return instance; 
	}
	
	public ShopFragment() {
	}
	
	@Override
	public void initData() {
		myCordovaWebView.loadUrl("file:///android_asset/www/templates/address/address.html");
	}

}
