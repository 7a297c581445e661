/*
 * Turns a scanned product link into a new QR code tied to the signed-in user and lets that screen
 * be saved as an image. A chain of asynchronous requests starts in initData: the "u" value of the
 * scanned URL is expanded to its long URL, whose dataId and clientId are kept in fields. Next a
 * product URL carrying the user's ids is shortened, the short link is drawn as a QR image, and
 * only then is the product detail fetched with the stored ids to fill in the name. The save button
 * writes a PNG of the whole window with itself hidden.
 */
package cn.mr.venus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.dto.ProductInfoDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.MyHttpBuilder;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.utils.FileUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanResultActivity extends BaseVenusActivity {

    private ImageView ivRq;
    private TextView tvProductName;
    private Button btnSave;
    /**
     * Both are set in getLongUrl's success callback and read by fetchProductDetail, which is only
     * started further down that chain, so they are filled when used.
     */
    private String dataId;
    private String clientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        initView();
        initData();
    }

    private void initView() {
        initTitleBar("商品二维码", true);
        mToolbar.setBackgroundColor(UIUtils.getColor(R.color.color_bg_red));
        mToolbar.setNavigationIcon(R.drawable.icon_toolbar_white_back);
        mTitle.setTextColor(UIUtils.getColor(R.color.white));
        ivRq = (ImageView) findViewById(R.id.iv_rq);
        tvProductName = (TextView) findViewById(R.id.tv_product_name);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed product name becomes the file name; saveQrCode replaces an empty
                // one.
                String productName = tvProductName.getText().toString().trim();
                saveQrCode(productName);
            }
        });
    }

    private void initData() {
        String scanUrl = getIntent().getStringExtra("shortUrl");
        String scanResult = "";
        // Captures the value of a "u" parameter at the start or after & or ?, up to the next &, |
        // or ?; for example "s?a=1&u=Ab3&b=2" gives group(2) = "Ab3", and find() keeps the first
        // match.
        String regEx = "(^|&|\\?)u=([^&|?]*)(&|\\/?|$)";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(scanUrl);
        if (m.find()) {
            Logger.d("第一个:" + m.group(0));
            scanResult = m.group(2);
            getLongUrl(scanResult);
        } else {
            ToastUtils.showStr("无效的商品链接");
        }
    }

    private void getLongUrl(String scanResult) {
        String url = "http://venus.example/tools/shorturl/getLongUrl.do";
        Map<String, String> params = new HashMap<>();
        params.put("shortUrl", scanResult);
        new MyHttpBuilder(url)
                .params(params)
                .tag(this)
                .success(new ReqSuccess() {
                    @Override
                    public void success(Object response) {
                        String str = (String) response;
                        Logger.json(str);
                        Type type = new TypeToken<ResponseData<String>>() {}.getType();
                        ResponseData<String> data = GsonUtils.getGson().fromJson(str, type);
                        Logger.d(data.getData());
                        // Both values are read by key from the long URL string returned by the
                        // server.
                        dataId = StringUtils.getParamsValueByKey(data.getData(), "dataId");
                        clientId = StringUtils.getParamsValueByKey(data.getData(), "clientId");
                        // The user's id and client id go into the new URL, so the regenerated link
                        // carries the current user; a user must be stored for this to work.
                        MobileLoginUserDto userDto = UIUtils.getContext().getUserInfo();
                        String longUrl = "https://venus.example/product/wap/product/wapProductQuery?"
                                + "dataId=" + dataId + "&clientId=" + clientId
                                + "&userId=" + userDto.getUserId() + "&userClientId=" + userDto.getClientId()
                                +"&isPush=true";
                        Logger.d("longUrl = " + longUrl);
                        getShortUrl(longUrl);
                    }
                })
                .error(new ReqError() {
                    @Override
                    public void error(String errorMsg) {
                        ToastUtils.showStr("获取商品链接失败");
                    }
                })
                .post(true);

    }

    public void getShortUrl(String url) {
        String requestUrl = "http://venus.example/tools/shorturl/getShortUrl.do";
        Map<String, String> params = new HashMap<>();
        params.put("longUrl", url);
        new MyHttpBuilder(requestUrl)
                .params(params)
                .tag(this)
                .success(new ReqSuccess() {
                    @Override
                    public void success(Object response) {
                        String str = (String) response;
                        Logger.json(str);
                        Type type = new TypeToken<ResponseData<String>>() {}.getType();
                        ResponseData<String> data = GsonUtils.getGson().fromJson(str, type);
                        Logger.d(data.getData());
                        String shortUrl = data.getData();
                        if (!StringUtils.isEmpty(shortUrl)) {
                            Logger.d(shortUrl);
                            // 去掉短链接的协议头，拼到固定的二维码地址后
                            createRqImage("https://venus.example/p?u="
                                    + shortUrl.substring(shortUrl.indexOf(":") + 3));
                            // The save button only becomes visible once a QR image exists, so
                            // nothing can be saved earlier.
                            btnSave.setVisibility(View.VISIBLE);
                            // Started only after the short link succeeds, so dataId and clientId
                            // from the first request are already set.
                            fetchProductDetail();
                        }
                    }
                })
                .error(new ReqError() {
                    @Override
                    public void error(String errorMsg) {
                        ToastUtils.showStr("获取商品链接失败");
                    }
                })
                .post(true);

    }

    private void createRqImage(String scanResult) {
        Logger.d(scanResult);
        Bitmap logoBt = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        // Renders a 400 by 400 pixel code with the app icon passed as the logo.
        Bitmap bitmap = CodeUtils.createImage(scanResult, 400, 400, logoBt);
        ivRq.setImageBitmap(bitmap);
    }

    public void fetchProductDetail() {
        String url = "http://venus.example/product/wap/product/wapProductQuery/fetchProductDetailByprodUniqueId.do";
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("productUniqueId", dataId);
        new MyHttpBuilder(url).params(params).tag(this).success(new ReqSuccess() {
            @Override
            public void success(Object response) {
                String str = (String) response;
                Logger.json(str);
                Type type = new TypeToken<ResponseData<ProductInfoDto>>() {}.getType();
                ResponseData<ProductInfoDto> responseData = GsonUtils.getGson().fromJson(str, type);
                ProductInfoDto data = responseData.getData();
                // The name arrives asynchronously; if the request fails the error handler does
                // nothing and the name stays empty, so saving uses the timestamp name.
                tvProductName.setText(data.getName());
            }
        }).error(new ReqError() {
            @Override
            public void error(String errorMsg) {

            }
        }).post(true);
    }

    private void saveQrCode(String productName) {
        // Hidden before capture so the button is not in the screenshot; the finally block shows it
        // again whether or not the write succeeded.
        btnSave.setVisibility(View.GONE);
        if (StringUtils.isEmpty(productName)) {
            // Fallback name with the current time in milliseconds keeps files from repeated saves
            // apart.
            productName = "商品二维码截图" + System.currentTimeMillis();
        }
        // The decor view covers the whole window, so the toolbar and title are captured along with
        // the QR code and name.
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        if (bitmap != null) {
            File qrCodeFile = FileUtil.createQrCodeStorePath(productName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(qrCodeFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                ToastUtils.showStr("保存成功");
            } catch (Exception e) {
                ToastUtils.showStr("保存失败");
            } finally {
                btnSave.setVisibility(View.VISIBLE);
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Asks the media scanner to index the file so it appears among the device's images; it
            // is sent even when writing failed.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(qrCodeFile)));
        }
    }
}
