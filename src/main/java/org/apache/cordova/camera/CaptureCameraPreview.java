package org.apache.cordova.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 * Camera preview of CapturePhotoActivity. It opens the camera itself when its surface appears
 * (the back camera first, changeCamera switches) and the activity releases it on stop; the
 * preview turns with the screen, and getDisplayOrientation tells by how much.
 */
public class CaptureCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int mDisplayOrientation;

    /**
     * @param camera  an open camera, or null to open one when the surface is ready
     * @param picture kept by the activity, which passes it to takePicture itself
     */
    public CaptureCameraPreview(Context context, Camera camera, PictureCallback picture) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * JPEG at the largest size the camera offers.
     */
    public void setPicturePix() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        params.setPictureFormat(ImageFormat.JPEG);
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        if (sizes != null && !sizes.isEmpty()) {
            Camera.Size largest = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (size.width * size.height > largest.width * largest.height) {
                    largest = size;
                }
            }
            params.setPictureSize(largest.width, largest.height);
        }
        mCamera.setParameters(params);
    }

    /**
     * Switches between the back and the front camera, when the device has both.
     */
    public void changeCamera() {
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        releaseCamera();
        mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        startPreview();
    }

    private void startPreview() {
        try {
            if (mCamera == null) {
                mCamera = Camera.open(mCameraId);
            }
            mDisplayOrientation = computeDisplayOrientation();
            mCamera.setDisplayOrientation(mDisplayOrientation);
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int computeDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = getContext() instanceof Activity
                ? ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation() * 90 : Surface.ROTATION_0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }
}
