// Stand-in for the Google barcode reader sample's CameraSource (sample code, no package served). The
// camera is a device: its frames are the image file named by the system property cloudnine9.camera.image.
package com.google.android.gms.samples.vision.barcodereader.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.vision.Detector;

import java.io.IOException;

/**
 * While started, hands a frame to the detector at the requested rate, on its own thread. Each
 * frame is the image read from the file that {@link #IMAGE_PROPERTY} names when the source starts.
 * Facing, preview size, focus and flash are kept as given.
 */
public class CameraSource {

    /** System property naming the image file that the camera "sees". */
    public static final String IMAGE_PROPERTY = "cloudnine9.camera.image";

    public static final int CAMERA_FACING_BACK = 0;

    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private int previewWidth;
    private int previewHeight;
    private float fps = 30.0f;
    private String focusMode;
    private String flashMode;

    private Bitmap frame;
    private Thread frameThread;

    public static class Builder {

        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            source = new CameraSource(detector);
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.previewWidth = width;
            source.previewHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.fps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /**
     * Reads the image and starts handing it to the detector.
     *
     * @throws IOException when the property is not set or the file is not a readable image.
     */
    synchronized void start() throws IOException {
        if (frameThread != null) {
            return;
        }
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null) {
            throw new IOException("no camera: system property " + IMAGE_PROPERTY + " names no image file");
        }
        final Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            throw new IOException("camera image can't be read: " + path);
        }
        frame = image;
        // Unlike the sample, which picks the camera's nearest supported rate, fps is used as
        // given: 30 gives 33 ms.
        final long interval = (long) (1000 / fps);
        frameThread = new Thread("CameraSource") {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        detector.receiveFrame(image);
                        Thread.sleep(interval);
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        };
        frameThread.setDaemon(true);
        frameThread.start();
    }

    /**
     * The image that the camera sees, once started.
     */
    Bitmap getFrame() {
        return frame;
    }

    synchronized void stop() {
        if (frameThread != null) {
            frameThread.interrupt();
            frameThread = null;
        }
    }

    /**
     * Unlike the sample's release(), this does not release the detector.
     */
    public void release() {
        stop();
    }
}
