/*
 * Cordova fragment, shared through a lazily created instance, that shows the store home page route
 * of the web app.
 */
package cn.mr.venus.main;

import cn.mr.venus.CordovaFragment;

public class StoreFragment extends CordovaFragment {

	private static StoreFragment instance = null;
	
	public static StoreFragment getInstance() {
		if (instance == null) { 
			synchronized(StoreFragment.class){
				if (instance == null) {
					instance = new StoreFragment();
				}
			}
		}
		return instance; 
	}
	
	public StoreFragment() {
	}
	
	@Override
	public void initData() {
		// Loads the same launchUrl plus "#/StoreHomePage" route that ShopActivity opens.
		myCordovaWebView.loadUrl(launchUrl + "#/StoreHomePage");
	}

}
