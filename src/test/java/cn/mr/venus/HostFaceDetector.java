package cn.mr.venus;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's face detector, as the host answers it (use with @Config(shadows = HostFaceDetector.class)):
 * in any photo it finds the number of faces a test gives, each in the middle with its eyes a
 * third of the photo's width apart; none until a number is given.
 */
@Implements(FaceDetector.class)
public class HostFaceDetector {

    private static int count;

    @RealObject
    private FaceDetector detector;

    public static void finds(int faces) {
        count = faces;
    }

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int found = Math.min(count, faces.length);
        for (int i = 0; i < found; i++) {
            faces[i] = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ClassParameter.from(FaceDetector.class, detector));
            ReflectionHelpers.setField(faces[i], "mConfidence", 0.9f);
            ReflectionHelpers.setField(faces[i], "mMidPointX", bitmap.getWidth() / 2f);
            ReflectionHelpers.setField(faces[i], "mMidPointY", bitmap.getHeight() / 2f);
            ReflectionHelpers.setField(faces[i], "mEyesDist", bitmap.getWidth() / 3f);
        }
        return found;
    }
}
