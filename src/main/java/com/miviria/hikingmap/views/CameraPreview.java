package com.miviria.hikingmap.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Live preview of an opened camera, shown upright in portrait. It owns the camera from then on:
 * the camera is released by stopCamera or when the view leaves its window. Hiding the view only
 * pauses the preview, which starts again when the view is shown.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    private Camera mCamera;
    private int mCameraId;
    private SurfaceHolder mHolder;
    private List<Camera.Size> mSupportedPreviewSizes;
    private Camera.Size mPreviewSize;

    public CameraPreview(Context context, Camera camera, int cameraId) {
        super(context);
        mCamera = camera;
        mCameraId = cameraId;

        mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();

        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Stops the preview and releases the camera, so another one can be opened. Safe to call twice.
     */
    public void stopCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Width of the chosen preview size as seen upright. Camera sizes are landscape, so this is the
     * size's height; 0 until the view has been measured.
     */
    public int getOptimalWidth() {
        return mPreviewSize != null ? mPreviewSize.height : 0;
    }

    /**
     * Height of the chosen preview size as seen upright, i.e. the size's width.
     */
    public int getOptimalHeight() {
        return mPreviewSize != null ? mPreviewSize.width : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (mSupportedPreviewSizes != null) {
            // The view is portrait and the sizes landscape, so height and width swap here.
            mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, height, width);
        }
    }

    /**
     * The supported size whose shape is closest to w by h (within 0.1 of the ratio) and whose
     * height is closest to h; if no size has that shape, the one with the closest height.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        if (sizes == null || h == 0) return null;
        double targetRatio = (double) w / h;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) return;
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mCamera == null || mHolder.getSurface() == null) return;

        // The preview must be stopped before its size or orientation changes.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            // it was not running
        }

        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (mPreviewSize != null) {
                parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
            // Both cameras are mounted sideways; 90 degrees shows the picture upright in portrait.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Error starting camera preview (camera " + mCameraId + "): " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCamera();
    }
}
