package cn.mr.venus.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import cn.mr.venus.dto.MobileLoginUserDto;

import com.bumptech.glide.Glide;

import java.io.File;
import cn.mr.venus.http.ServerSetting;

/**
 * 图片加载: loads pictures into ImageViews with Glide, from files, URLs and the server's
 * attachments. Requests are tied to the application, not to a screen, so no screen gets Glide's
 * helper fragment.
 */
public class ImageLoaders {

    private static final String LOAD_FILE_URL = "http://server.example/attachment/mobile/attQuery/loadFile.do";

    private static Context mContext;

    public static void initImageLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void setLocalImg(String path, ImageView imageView) {
        Glide.with(mContext).load(new File(path)).into(imageView);
    }

    public static void setImg(String url, ImageView imageView) {
        Glide.with(mContext).load(ServerSetting.resolve(url)).into(imageView);
    }

    /**
     * An attachment of a task message; gatherDate is the message's creation date.
     */
    public static void loadImgByAddUrl(String gatherDate, String attId, ImageView imageView) {
        setImg(attachmentUrl(attId, gatherDate).build().toString(), imageView);
    }

    public static void loadImg(String attId, String ownerCreateDate, int fileStoreType, ImageView imageView) {
        setImg(attachmentUrl(attId, ownerCreateDate)
                .appendQueryParameter("fileStoreType", String.valueOf(fileStoreType)).build().toString(), imageView);
    }

    /**
     * A user's portrait: the attachment logo of the user dataId of client clientId, sizePx square.
     */
    public static void loadUserPortail(int sizePx, String logo, String dataId, String clientId, ImageView imageView) {
        String url = Uri.parse(LOAD_FILE_URL).buildUpon()
                .appendQueryParameter("userId", dataId)
                .appendQueryParameter("clientId", clientId)
                .appendQueryParameter("attId", logo)
                .build().toString();
        Glide.with(mContext).load(ServerSetting.resolve(url)).override(sizePx, sizePx).centerCrop().into(imageView);
    }

    // loadFile.do asked as the login user
    private static Uri.Builder attachmentUrl(String attId, String ownerCreateDate) {
        MobileLoginUserDto user = UIUtils.getContext().getUserInfo();
        return Uri.parse(LOAD_FILE_URL).buildUpon()
                .appendQueryParameter("userId", user.getUserId())
                .appendQueryParameter("clientId", user.getClientId())
                .appendQueryParameter("attId", attId)
                .appendQueryParameter("ownerCreateDate", ownerCreateDate);
    }
}
