package cn.mr.venus.widget.imageshowpickerview;

import android.content.Context;
import android.util.Base64;
import android.widget.ImageView;

import cn.mr.venus.attendance.dto.MobileAttachSrcDto;
import cn.mr.venus.http.HttpBuilder;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.utils.FileUtil;
import cn.mr.venus.utils.GsonUtils;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;

/**
 * Puts a picker entry's picture into its ImageView. Local pictures and videos (a video shows
 * its first frame) load from their path. A form picture on the server (an ImageBean with a
 * request body) is fetched once by POSTing that body to its address; the file is kept under
 * FileUtil.createPicStorePath(its file path), where the big-picture preview finds it too.
 */
public class Loader {

    public void displayImage(final Context context, ImageShowPickerBean bean, final ImageView imageView) {
        if (!(bean instanceof ImageBean) || ((ImageBean) bean).getPostBodyJson() == null) {
            Glide.with(context).load(bean.getImageShowPickerUrl()).centerCrop().into(imageView);
            return;
        }
        final File target = FileUtil.createPicStorePath(bean.getImageFilePath());
        if (target.isFile()) {
            Glide.with(context).load(target).centerCrop().into(imageView);
            return;
        }
        final String url = bean.getImageShowPickerUrl();
        final String body = ((ImageBean) bean).getPostBodyJson();
        new Thread() {
            @Override
            public void run() {
                if (download(url, body, target)) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(target).centerCrop().into(imageView);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * The server answers with the file's content in base64.
     */
    private boolean download(String url, String body, File target) {
        try {
            String response = new HttpBuilder().request(url, "POST", body);
            if (response == null) {
                return false;
            }
            Type type = new TypeToken<ResponseData<MobileAttachSrcDto>>() {
            }.getType();
            ResponseData<MobileAttachSrcDto> result = GsonUtils.getGson().fromJson(response, type);
            if (result.getData() == null || result.getData().getContent() == null) {
                return false;
            }
            File part = File.createTempFile("pic", ".part", target.getParentFile());
            try {
                FileOutputStream out = new FileOutputStream(part);
                try {
                    out.write(Base64.decode(result.getData().getContent(), Base64.DEFAULT));
                } finally {
                    out.close();
                }
                return part.renameTo(target) || target.isFile();
            } finally {
                part.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
