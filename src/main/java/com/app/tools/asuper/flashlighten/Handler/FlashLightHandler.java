package com.app.tools.asuper.flashlighten.Handler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.app.tools.asuper.flashlighten.R;

/**
 * Class to manage the flash of phone
 */
public class FlashLightHandler {

    private Context context;
    private Camera camera;
    private Camera.Parameters params;
    private ImageButton imbuPower;
    private LinearLayout lilaMain;
    private boolean isFlashOn;
    private boolean hasFlash;
    /**
     * Set true when a camera open is attempted; only its getter reads it.
     */
    private boolean isFirst;
    private MediaPlayer mp;

    public FlashLightHandler() {
    }

    public FlashLightHandler(Context context, ImageButton imbuPower, LinearLayout lilaMain) {
        this.context = context;
        this.imbuPower = imbuPower;
        this.lilaMain = lilaMain;
    }

    public boolean isFlashOn() {
        return isFlashOn;
    }

    public void setFlashOn(boolean flashOn) {
        isFlashOn = flashOn;
    }

    public boolean isHasFlash() {
        return hasFlash;
    }

    public void setHasFlash(boolean hasFlash) {
        this.hasFlash = hasFlash;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * Turn Off flash without sound
     */
    public void turnOffFlashWithoutSound() {
        // Requires both camera and params; if Camera.open failed, every flash method does nothing.
        if (camera != null && params != null) {
            // Parameters are fetched fresh each time so changes made to the camera elsewhere are
            // not overwritten.
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            // Some devices only apply the torch mode while a preview is running.
            camera.startPreview();
            isFlashOn = false;
        }
    }

    /**
     * Turn on flash
     */
    public void turnOnFlash() {
        if (camera != null && params != null) {
            imbuPower.setImageResource(R.drawable.ic_on);
            lilaMain.setBackgroundResource(R.drawable.background_on);
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
            // playSound runs before isFlashOn flips, so it reads the old state: off becomes the on
            // sound.
            playSound();
            isFlashOn = true;
        }
    }

    /**
     * Turn off flash
     */
    public void turnOffFlash() {
        if (camera != null && params != null) {
            imbuPower.setImageResource(R.drawable.ic_off);
            lilaMain.setBackgroundResource(R.drawable.background_off);
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.startPreview();
            playSound();
            isFlashOn = false;
        }
    }

    /**
     * Toggle the flash light, or show an alert if the device has no flash.
     */
    public void turnFlash() {
        // hasFlash is set only by getSupportFlash, so it stays false until getCameraPhone has run.
        if (hasFlash) {
            if (isFlashOn) {
                turnOffFlash();
            } else {
                turnOnFlash();
            }
        } else {
            setMessageAlert(context.getString(R.string.alert_message));
        }
    }

    /**
     * Play sound for simulate whether the flash is on or off.
     */
    private void playSound() {
        // Picks the sound opposite to the current state because callers invoke it before updating
        // isFlashOn.
        if (isFlashOn) {
            mp = MediaPlayer.create(context, R.raw.light_switch_off);
        } else {
            mp = MediaPlayer.create(context, R.raw.light_switch_on);
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each play creates a new player, released on completion so players do not pile
                // up.
                mp.release();
            }
        });
        mp.start();
    }

    /**
     * Get default camera of device
     */
    public void getCameraPhone() {
        // Calling this again while a camera is held does nothing.
        if (camera == null) {
            if (getSupportFlash()) {
                try {
                    isFirst = true;
                    camera = Camera.open();
                    params = camera.getParameters();
                } catch (RuntimeException e) {
                    // Camera.open throws RuntimeException when the camera is busy or denied;
                    // camera then stays null.
                    Log.e("Camera Error. Failed : ", e.getMessage());
                }
            } else {
                // Called from a background thread in MainActivity, so the alert is shown on the
                // main thread.
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMessageAlert(context.getString(R.string.alert_message));
                    }
                });
            }
        }
    }

    /**
     * Release camera phone.
     */
    public void destroyCameraPhone() {
        if (camera != null) {
            // Switching off first updates the UI and plays the off sound before release.
            if (isFlashOn()) {
                turnOffFlash();
            }
            camera.release();
            // Cleared so a later getCameraPhone can reopen the camera.
            camera = null;
        }
    }

    /**
     * Check if camera of phone  has flash light.
     *
     * @return boolean value (camera has flash true else false)
     */
    private boolean getSupportFlash() {
        hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        return hasFlash;
    }

    /**
     * Show a message alert
     *
     * @param messageAlert text shown in the alert
     */
    public void setMessageAlert(String messageAlert) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(messageAlert).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
