/*
 * Both public methods go through setflash, which reads the camera's parameters, changes only the
 * flash mode and writes them back. A null camera is skipped, and any failure is printed rather
 * than thrown.
 */
package cn.brirovia.heart.util;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;

/**
 * Turns the torch on and off through the camera parameters.
 */
public class CameraManager {

    /**打开闪光灯*/
    public static void openled(Camera camera) {
        setflash(camera, Parameters.FLASH_MODE_TORCH);
    }

    /**关闭闪光灯; a released camera (null) is left alone*/
    public static void closeled(Camera camera) {
        setflash(camera, Parameters.FLASH_MODE_OFF);
    }

    private static void setflash(Camera camera, String mode) {
        if (camera == null) {
            return;
        }
        // getParameters and setParameters throw RuntimeException on a released camera or a
        // rejected mode; catching here keeps that from reaching the caller.
        try {
            Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
