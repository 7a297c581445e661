package cn.mr.venus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the app's screens. Each one is kept in InitApplication's list of open activities while
 * it lives, which is how logout finishes them all.
 */
public class BaseVenusActivity extends AppCompatActivity {

    protected Context mContext;
    protected InitApplication gInitApplication;
    protected Toolbar mToolbar;
    protected TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        gInitApplication = (InitApplication) getApplication();
        InitApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        InitApplication.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Finds the layout's toolbar and title, shows the title, and with showBack gives the toolbar
     * a back icon that goes through onBackPressed.
     */
    protected void initTitleBar(String title, boolean showBack) {
        mToolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.toolbar_title);
        if (mTitle != null) {
            mTitle.setText(title);
        }
        if (mToolbar != null && showBack) {
            mToolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Puts the menu into the toolbar (after initTitleBar), so mToolbar.getMenu() finds its items.
     */
    protected void setMenu(int menuRes, Toolbar.OnMenuItemClickListener listener) {
        mToolbar.inflateMenu(menuRes);
        mToolbar.setOnMenuItemClickListener(listener);
    }

    /**
     * Tells that a permission is missing and offers the app's settings page to grant it.
     */
    protected void showPermissionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
