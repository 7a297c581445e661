/*
 * Cordova activity that opens the store home page route inside the web app's launch page.
 */
package cn.mr.venus.main;

import android.os.Bundle;

import com.orhanobut.logger.Logger;

import org.apache.cordova.CordovaActivity;

public class ShopActivity extends CordovaActivity{

	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // The hash fragment selects the client-side route, so the launch page itself is loaded
        // with that route appended.
        loadUrl(launchUrl + "#/StoreHomePage");
        Logger.d(launchUrl);
    }  
}
