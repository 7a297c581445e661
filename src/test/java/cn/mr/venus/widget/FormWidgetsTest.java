/*
 * Drives the audio, video and form-template widgets inside a bare activity, with AppRunner running
 * the app around them and HostMicrophone installed as a shadow. Each test builds a widget and
 * hands it a field or data as a form would. It then acts through clicks and touches and checks the
 * visible texts, the activities started or the files written. Robolectric's media player, camera
 * and video view shadows provide playback and capture that the host has no hardware for. A new
 * AppRunner is made before each test and stopped after it.
 */
package cn.mr.venus.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import cn.mr.venus.AppRunner;
import cn.mr.venus.HostMicrophone;
import cn.mr.venus.R;
import cn.mr.venus.dto.BaseFieldDto;
import cn.mr.venus.utils.FileUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.widget.formwidget.audioWidget.AudioWidget;
import cn.mr.venus.widget.formwidget.videoWidget.VideoBean;
import cn.mr.venus.widget.formwidget.videoWidget.VideoWidget;
import cn.mr.venus.widget.recordbutton.AudioRecorderButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The form widgets no screen uses yet, each handed a field as a form hands it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMicrophone.class)
public class FormWidgetsTest {

    /**
     * Runner for the app during one test; stopApp releases it.
     */
    private AppRunner app;
    private Activity form;

    @Before
    public void startApp() throws Exception {
        app = new AppRunner();
        // setup() takes the activity through create, start and resume, so widgets set as its
        // content are laid out and can be clicked.
        form = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void theAudioFieldRecordsThenPlaysTheRecordingBack() throws Exception {
        // The host's player plays any sound for a second.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every source is reported as 1000 ms long, so playback ends on its own and a
                // later app.settle() sees it finish.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        AudioWidget audio = new AudioWidget(form);
        form.setContentView(audio);
        audio.setTxtDes("现场录音");
        audio.isEditState(true);

        // Opens the recorder dialog; the latest dialog shown is taken to be that recorder.
        audio.findViewById(R.id.iv_Pick_audio).performClick();
        Dialog recorder = ShadowDialog.getLatestDialog();
        View speak = AppRunner.first(recorder.getWindow().getDecorView(), AudioRecorderButton.class);
        // About 1.1 s between DOWN and UP gives a recording just over a second long, which the
        // widget shows as 0'1" after the label.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Lets pending work run, so the new recording row exists before the texts are read.
        app.settle();
        assertEquals("现场录音 | 0'1\"", AppRunner.texts(audio));

        View recording = ((RecyclerView) audio.findViewById(R.id.rv_record)).getChildAt(0);
        recording.findViewById(R.id.ll_audio_root).performClick();
        ImageView playing = (ImageView) recording.findViewById(R.id.iv_play_voice);
        // Right after the click the voice icon is a running animation; once the one-second
        // playback ends and the work is settled, it is the still icon again.
        assertTrue(((AnimationDrawable) playing.getDrawable()).isRunning());
        app.settle();
        assertEquals(R.drawable.icon_voice, shadowOf(playing.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theVideoFieldTakesAVideoThenPlaysIt() throws Exception {
        // One default CameraInfo at id 0 gives the capture screen a camera to open on the host.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        VideoWidget video = new VideoWidget(form);
        form.setContentView(video);
        video.setTxtDes("现场视频");
        video.isEditState(true);

        video.findViewById(R.id.iv_recode).performClick();
        // The click starts the capture screen for a result, and app.show builds and shows that
        // activity from its intent.
        Activity camera = app.show(shadowOf(form).getNextStartedActivityForResult().intent);
        // The same launch is also queued as a plain started activity; taking it off here leaves
        // the player's intent as the next one read below.
        shadowOf(form).getNextStartedActivity();
        // The host creates no real surfaces, so each SurfaceView's callbacks are told directly
        // that their surface exists. The list is copied first in case a callback changes it.
        for (SurfaceView surface : AppRunner.all(camera.getWindow().getDecorView(), SurfaceView.class)) {
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(surface.getHolder());
            }
        }
        // The shutter is found by its label; a long click starts recording and the UP about 1.1 s
        // later stops it.
        for (Button shutter : AppRunner.all(camera.getWindow().getDecorView(), Button.class)) {
            if ("拍摄".equals(shutter.getText().toString())) {
                shutter.performLongClick();
                Thread.sleep(1100);
                shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }
        // Once the capture screen closes, its result intent holds the path of the video file.
        app.waitForClose();
        // The form hands the video taken to its field.
        String taken = shadowOf(camera).getResultIntent().getStringExtra(TakepohotoAndVedioActivity.TAKEPHOTO_AND_VEDIO_VALUE);
        // The path is the assert message, so a failure names the file that came out empty.
        assertTrue(taken, new File(taken).length() > 0);
        video.setData(new VideoBean(taken));

        final RecyclerView videos = AppRunner.first(video, RecyclerView.class);
        // The list fills its row later, so the test waits for exactly one child before clicking
        // its thumbnail.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return videos.getChildCount() == 1;
            }
        });
        AppRunner.first(videos.getChildAt(0), ImageView.class).performClick();
        Activity player = app.show(shadowOf(form).getNextStartedActivity());
        // Tapping the play image starts the VideoView; its path must be the file taken and its
        // state START.
        app.click(R.id.iv_avp_playvedioimage);
        VideoView view = (VideoView) player.findViewById(R.id.vv_avp_playvedio);
        assertEquals(taken, shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void theFormTemplateShowsTheGeneralFieldsWithValuesAndFetchesTheirPictures() throws Exception {
        // The picture below is uploaded as a logged-in user, so the login comes first.
        app.logInFromTheStart("13800000001", "123456");
        // A picture another device put in the form's packet.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG whose byte count the downloaded file must match below.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JsonObject file = new JsonObject();
        file.addProperty("key", "photo");
        file.addProperty("name", "meter.png");
        file.addProperty("suffix", ".png");
        file.addProperty("content", Base64.getEncoder().encodeToString(png.toByteArray()));
        JsonArray files = new JsonArray();
        files.add(file);
        JsonObject upload = new JsonObject();
        upload.add("files", files);
        // The upload reply's data maps each file key, here photo, to the packet id that the form
        // value then refers to.
        String packet = app.ask("/mobileAttMgmt/uploadFile.do", "U002", upload).getAsJsonObject("data")
                .getAsJsonObject("photo").get("attPacketId").getAsString();

        // Five general fields in the app's Gson: text, radio, checkbox, multiline text and image,
        // the two choice fields with their options.
        List<BaseFieldDto> fields = GsonUtils.getGson().fromJson("[{componentCode:'COMPONENT_TEXT',colName:'title',name:'标题'},"
                + "{componentCode:'COMPONENT_RADIOBOX',colName:'level',name:'紧急程度',options:[{description:'一般',value:'0'},{description:'紧急',value:'1'}]},"
                + "{componentCode:'COMPONENT_CHECKBOX',colName:'parts',name:'更换部件',options:[{description:'滤网',value:'0'},{description:'风扇',value:'1'},{description:'电容',value:'2'}]},"
                + "{componentCode:'COMPONENT_MULTITEXT',colName:'note',name:'备注'},"
                + "{componentCode:'COMPONENT_IMAGE',colName:'photo',name:'现场照片'}]", new TypeToken<List<BaseFieldDto>>() {
        }.getType());
        // Values are keyed by colName: level '1' selects the second option, parts '0,2' the first
        // and third, note has no value, and photo points at the uploaded packet.
        Map<String, Object> values = GsonUtils.getGson().fromJson("{title:'空调不制冷维修',level:'1',parts:'0,2',photo:{attPacketId:'"
                + packet + "'}}", new TypeToken<Map<String, Object>>() {
        }.getType());
        FormTemplate template = new FormTemplate(form);
        form.setContentView(template);
        template.setFormFieldInst(values);
        template.setGenFormField(fields);

        final File picture = FileUtil.createPicStorePath("meter.png");
        // The template fetches the packet's picture in the background; the fetch is done once the
        // stored file has as many bytes as the PNG.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture.length() == png.size();
            }
        });
        // The radio field shows its chosen description, the checkbox shows its two chosen
        // descriptions, and the image field shows only its label. The note field, which has no
        // value, shows neither its label nor any text.
        assertEquals("标题 | 空调不制冷维修 | 紧急程度 | 紧急 | 更换部件 | 滤网 | 电容 | 现场照片", AppRunner.texts(template));
    }
}
