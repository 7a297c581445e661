/*
 * Uploads one attachment as a multipart form and reports the outcome to a caller-supplied Handler.
 * Each upload method fills the shared fileMap with request fields, serializes it with Gson into a
 * "reqJson" form field, adds the file as a "file" part, and sends the parts through the Retrofit
 * service on an IO thread. Results are observed on the main thread. On success the handler gets
 * the success code with arg1 set to the number from the server reply, arg2 set to the file type,
 * and obj set to the server path. A network failure sends the error code with the request index in
 * arg1; a rejected reply sends the error code with the number from the server's data in arg1. The
 * two upload methods differ only in the fields they put into the map.
 */
package cn.mr.venus.utils;

import android.os.Handler;
import android.os.Message;

import cn.mr.venus.SystemConstant;
import cn.mr.venus.dto.MobileAttachUploadReqDto;
import cn.mr.venus.dto.PointDto;
import cn.mr.venus.http.RequestData;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.retrofit.DefaultProgressListener;
import cn.mr.venus.http.retrofit.RetrofitUtil;
import cn.mr.venus.http.retrofit.VenusService;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadFileUtils {

    /**
     * Created lazily by getInstance; all callers share this one instance and therefore its
     * fileMap.
     */
    private static UploadFileUtils instance;
    private Map<String, Object> fileMap;

    HashMap<String, SoftReference<String>> map = new HashMap<>();

    private UploadFileUtils() {
    }

    /**
     * Locking on the class keeps two threads from each creating an instance on first use.
     */
    public static UploadFileUtils getInstance() {
        synchronized (UploadFileUtils.class) {
            if (instance == null) {
                instance = new UploadFileUtils();
            }
        }
        return instance;
    }

    public void uploadFileByStream(final Handler mHandler, final MobileAttachUploadReqDto mAttachUploadReqDto) {
        final MediaType MEDIA_TYPE_JSON = MediaType.parse("multipart/form-data");
        // fileMap is cleared and refilled on each call. It is serialized into reqJson
        // synchronously before this method returns, so a later call's clearing does not change a
        // request that was already built.
        if (fileMap == null) {
            fileMap = new HashMap<>();
        } else {
            fileMap.clear();
        }

        fileMap.put("userId", mAttachUploadReqDto.getUserId());
        fileMap.put("clientId", mAttachUploadReqDto.getClientId());
        fileMap.put("buzType", "task_taskdealinfo");
        fileMap.put("name", mAttachUploadReqDto.getName());
        fileMap.put("mobileStorePath", mAttachUploadReqDto.getMobileStorePath());
        fileMap.put("fileType", mAttachUploadReqDto.getFileType());

        // Location is attempted if either coordinate is non-blank, but "address" is added only if
        // both parse as doubles. For example, longitude "120.1" with latitude "" makes parseDouble
        // throw, and the exception is swallowed, so no address is sent.
        if (!StringUtils.isEmpty(mAttachUploadReqDto.getLongitude()) || !StringUtils.isEmpty(mAttachUploadReqDto.getLatitude())) {
            PointDto pointDto = new PointDto();
            try {
                pointDto.setLatitude(Double.parseDouble(mAttachUploadReqDto.getLatitude()));
                pointDto.setLongitude(Double.parseDouble(mAttachUploadReqDto.getLongitude()));
                fileMap.put("address", pointDto);

            } catch (Exception exception) {

            }
        }

        // isTake is sent only for file types 3 and 4.
        if (mAttachUploadReqDto.getFileType() == 3 || mAttachUploadReqDto.getFileType() == 4) {
            fileMap.put("isTake", mAttachUploadReqDto.getIsTake());
        }
        fileMap.put("fileStoreType", 2);
        fileMap.put("colName", SystemConstant.COLNAME);
        fileMap.put("index", mAttachUploadReqDto.getIndex());
        fileMap.put("duration", mAttachUploadReqDto.getDuration());
        // The owner flag is omitted when blank or "null", while uploadFile always sends it.
        if (!StringUtils.isEmpty(mAttachUploadReqDto.getBuzOwnerUniqueFlag())) {
            fileMap.put("buzOwnerUniqueFlag", mAttachUploadReqDto.getBuzOwnerUniqueFlag());
        }
        RequestData<Map<String, Object>> requestData = new RequestData<>();
        requestData.setData(fileMap);

        File file = new File(mAttachUploadReqDto.getMobileStorePath());

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("reqJson", GsonUtils.getGson().toJson(requestData));
        // The body reads the file only when the request is written, so a missing or unreadable
        // file shows up through onError and not at this point.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, file);
        builder.addFormDataPart("file", file.getName(), body);
        MultipartBody multipartBody = builder.build();
        List<MultipartBody.Part> parts = multipartBody.parts();
        // The parts are taken from the built form and passed as a list to the service method along
        // with a fixed upload address.
        final Observable<ResponseBody> responseDataObservable = RetrofitUtil.createService(VenusService.class).uploadFileByStream("http://upload.example/attachment/mobile/attMgmt/uploadFile.do", parts);
        // Network work runs on the IO scheduler and the callbacks run on the Android main thread.
        responseDataObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.toString());
                        Message message = Message.obtain();
                        message.what = DefaultProgressListener.UPLOAD_FILE_ERROR_CODE;
                        // For transport failures, arg1 carries the caller's index so the handler
                        // can tell which attachment failed.
                        message.arg1 = mAttachUploadReqDto.getIndex();
                        message.arg2 = mAttachUploadReqDto.getFileType();
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onNext(ResponseBody responseData) {
                        try {
                            String sRet = responseData.string();
                            Logger.d("附件上传成功\n " + sRet);
                            Type type = new TypeToken<ResponseData<String>>() {
                            }.getType();
                            ResponseData<String> responseData1 = GsonUtils.getGson().fromJson(sRet, type);
                            if (responseData1.isSuccess()) {
                                // 返回数据格式为 "服务器路径,序号"
                                String path = responseData1.getData();
                                // If the data has no comma, or the part after it isn't an integer,
                                // the exception is caught below and no message reaches the
                                // handler.
                                String[] arrs = path.split(",");
                                String serverPath = arrs[0];
                                int colCode = Integer.parseInt(arrs[1]);
                                Message message = Message.obtain();
                                message.what = DefaultProgressListener.UPLOAD_FILE_SUCCESS_CODE;
                                message.arg1 = colCode;
                                message.arg2 = mAttachUploadReqDto.getFileType();
                                message.obj = serverPath;
                                mHandler.sendMessage(message);
                            } else {
                                Message message = Message.obtain();
                                message.what = DefaultProgressListener.UPLOAD_FILE_ERROR_CODE;
                                // On a rejected reply, the data itself must be an integer for
                                // arg1; otherwise the exception is caught and nothing is sent.
                                message.arg1 = Integer.parseInt(responseData1.getData());
                                message.arg2 = mAttachUploadReqDto.getFileType();
                                mHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(e.toString());
                        }
                    }
                });
    }

    /**
     * Same flow and result messages as uploadFileByStream. The fields differ: a different buzType,
     * the literal colName "photoId", the owner flag always included, ownerCreateDate added, and no
     * location, isTake or duration.
     */
    public void uploadFile(final Handler mHandler, final MobileAttachUploadReqDto mAttachUploadReqDto) {
        final MediaType MEDIA_TYPE_JSON = MediaType.parse("multipart/form-data");
        if (fileMap == null) {
            fileMap = new HashMap<>();
        } else {
            fileMap.clear();
        }

        fileMap.put("userId", mAttachUploadReqDto.getUserId());
        fileMap.put("clientId", mAttachUploadReqDto.getClientId());
        fileMap.put("buzType", "att_attendancemgmt_absence");
        fileMap.put("name", mAttachUploadReqDto.getName());
        fileMap.put("mobileStorePath", mAttachUploadReqDto.getMobileStorePath());
        fileMap.put("fileType", mAttachUploadReqDto.getFileType());
        fileMap.put("fileStoreType", 2);
        fileMap.put("colName", "photoId");
        fileMap.put("index", mAttachUploadReqDto.getIndex());
        fileMap.put("buzOwnerUniqueFlag", mAttachUploadReqDto.getBuzOwnerUniqueFlag());
        fileMap.put("ownerCreateDate", mAttachUploadReqDto.getOwnerCreateDate());

        RequestData<Map<String, Object>> requestData = new RequestData<>();
        requestData.setData(fileMap);

        File file = new File(mAttachUploadReqDto.getMobileStorePath());
        // Logs the index and local path so a later handler message can be matched to the file.
        Logger.d("index = " + mAttachUploadReqDto.getIndex() + "\n path = " + mAttachUploadReqDto.getMobileStorePath());

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("reqJson", GsonUtils.getGson().toJson(requestData));
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, file);
        builder.addFormDataPart("file", file.getName(), body);
        MultipartBody multipartBody = builder.build();
        List<MultipartBody.Part> parts = multipartBody.parts();
        final Observable<ResponseBody> responseDataObservable = RetrofitUtil.createService(VenusService.class).uploadFileByStream("http://upload.example/attachment/mobile/attMgmt/uploadFile.do", parts);
        responseDataObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.toString());
                        Message message = Message.obtain();
                        message.what = DefaultProgressListener.UPLOAD_FILE_ERROR_CODE;
                        message.arg1 = mAttachUploadReqDto.getIndex();
                        message.arg2 = mAttachUploadReqDto.getFileType();
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onNext(ResponseBody responseData) {
                        try {
                            String sRet = responseData.string();
                            Logger.d("附件上传成功\n " + sRet);
                            Type type = new TypeToken<ResponseData<String>>() {
                            }.getType();
                            ResponseData<String> responseData1 = GsonUtils.getGson().fromJson(sRet, type);
                            // The reply is handled exactly as in uploadFileByStream: on success,
                            // path in obj and the parsed number in arg1; otherwise the numeric
                            // data goes in arg1 under the error code.
                            if (responseData1.isSuccess()) {
                                // 返回数据格式为 "服务器路径,序号"
                                String path = responseData1.getData();
                                String[] arrs = path.split(",");
                                String serverPath = arrs[0];
                                int colCode = Integer.parseInt(arrs[1]);
                                Message message = Message.obtain();
                                message.what = DefaultProgressListener.UPLOAD_FILE_SUCCESS_CODE;
                                message.arg1 = colCode;
                                message.arg2 = mAttachUploadReqDto.getFileType();
                                message.obj = serverPath;
                                mHandler.sendMessage(message);
                            } else {
                                Message message = Message.obtain();
                                message.what = DefaultProgressListener.UPLOAD_FILE_ERROR_CODE;
                                message.arg1 = Integer.parseInt(responseData1.getData());
                                message.arg2 = mAttachUploadReqDto.getFileType();
                                mHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(e.toString());
                        }

                    }
                });
    }

}
