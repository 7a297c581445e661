/*
 * Downloads attachment images one request at a time on an AsyncTask and returns them as Bitmaps
 * through a callback. startDownload passes the attachment list and the login user as the task's
 * two parameters. onStart runs on the UI thread before the work, and onComplete runs there after
 * it. The progress dialog appears only through a separate showProgressDialog call, but every
 * completion dismisses it. One shared instance holds that dialog.
 */
package cn.mr.venus.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.mr.venus.attendance.dto.AttachmentDto;
import cn.mr.venus.attendance.dto.MobileAttachSrcDto;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.http.HttpBuilder;
import cn.mr.venus.http.RequestData;
import cn.mr.venus.http.ResponseData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadFileUtils {
    private ProgressDialog progressDialog = null;
    private static DownLoadFileUtils instance;
    private Context context;
    private DownLoadFileUtils() {
    }

    /**
     * Creates the instance on first call; later calls return the same object.
     */
    public static DownLoadFileUtils getInstance() {
        if(instance==null){
            instance = new DownLoadFileUtils();
        }
        return instance;
    }

    /**
     * Replaces any dialog reference held before, so only the latest dialog is dismissed later.
     */
    public void showProgressDialog(Context context){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在请求。。。");
        progressDialog.show();
    }
    public void dismissProgressDialog(){
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    public  void startDownload(List<AttachmentDto> attachList,MobileLoginUserDto loginUserDto,OnDownLoadFileResponse response){
         // The execute arguments must be in the order doInBackground casts them: the list first,
         // the user second.
         new DownAsyTask(response)
                .execute(attachList,loginUserDto);
    }
    class DownAsyTask extends AsyncTask<Object,Void,List<Bitmap> >{

        private OnDownLoadFileResponse downLoadFileResponse;

        public DownAsyTask(OnDownLoadFileResponse response) {
            downLoadFileResponse = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downLoadFileResponse.onStart();
        }

        @Override
        protected void onPostExecute(List<Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);
            dismissProgressDialog();
            downLoadFileResponse.onComplete(bitmaps);
        }

        private Gson gson = new Gson();
        @Override
        protected List<Bitmap> doInBackground(Object... params) {
            List<Bitmap> bitmaps = new ArrayList<>();
            try {
                List<AttachmentDto> attList = (List<AttachmentDto>) params[0];
                MobileLoginUserDto loginUserDto = (MobileLoginUserDto) params[1];
                Map<String, Object> reqMap;
                // Each attachment gets its own POST carrying attId, userId and clientId, wrapped
                // in RequestData and serialized with Gson.
                for (int i = 0; i < attList.size(); i++) {
                    reqMap = new HashMap<>();
                    reqMap.put("attId", attList.get(i).getId());
                    reqMap.put("userId", loginUserDto.getUserId());
                    reqMap.put("clientId", loginUserDto.getClientId());
                    HttpBuilder builder = new HttpBuilder();
                    RequestData<Map<String, Object>> reqData = new RequestData<>();
                    reqData.setData(reqMap);
                    String req = gson.toJson(reqData);
                    String response = builder.request("http://app.example/mobileAttMgmt/downloadFile.do", "POST", req);
                    // A null response, or a reply with no content, is skipped. The list can then
                    // be shorter than attList but keeps its order. An exception of any kind ends
                    // the loop and yields null.
                    if (response != null) {
                        Type type = new TypeToken<ResponseData<MobileAttachSrcDto>>() {
                        }.getType();
                        ResponseData<MobileAttachSrcDto> result = gson.fromJson(response, type);
                        if (result.getData() != null && result.getData().getContent() != null) {
                            // The returned content is turned into a Bitmap by
                            // PhotoUtils.fileToBitmap.
                            Bitmap bitmap = PhotoUtils.fileToBitmap(result.getData().getContent());
                            bitmaps.add(bitmap);
                        }
                    }
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                return null;
            } catch (IOException e2) {
                e2.printStackTrace();
                return null;
            } catch (Exception e3) {
                e3.printStackTrace();
                return null;
            }
            return bitmaps;
        }
    }

    public interface OnDownLoadFileResponse{
        void onStart();
        // bitList is null when any download failed.
        void onComplete(List<Bitmap> bitList);
    }
}
