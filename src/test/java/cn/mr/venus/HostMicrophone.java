package cn.mr.venus;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's microphone, as the host gives it (use with @Config(shadows = HostMicrophone.class)):
 * a recording, once stopped, leaves a few bytes of sound in the recorder's output file.
 */
@Implements(MediaRecorder.class)
public class HostMicrophone {

    @RealObject
    private MediaRecorder recorder;

    @Implementation
    protected void stop() throws IOException {
        try (FileOutputStream out = new FileOutputStream((String) ReflectionHelpers.getField(recorder, "mPath"))) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
        }
    }
}
