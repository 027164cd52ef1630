package com.longtailvideo.jwplayer.fullscreen.orientation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Holds a requested orientation for fullscreen and releases it, by resetting to unspecified, once
 * the device is physically turned to match while auto-rotate is on.
 */
public final class OrientationLock {

    protected boolean enabled;
    Context context;
    Handler handler;
    Runnable restoreRunnable;
    public OrientationEventListener orientationListener;
    boolean landscape;

    /**
     * Locks the screen orientation for fullscreen and releases the lock again once the
     * device is physically turned to the locked orientation while auto-rotation is on.
     *
     * @param context the host activity
     * @param handler handler the orientation reset is posted to
     */
    public OrientationLock(Activity context, Handler handler) {
        this.enabled = true;
        this.context = context;
        this.handler = handler;

        restoreRunnable = new Runnable() {
            @Override
            public void run() {
                ((Activity) OrientationLock.this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        };

        orientationListener = new OrientationEventListener(this.context, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int degrees) {
                // The lock is only released when the system auto-rotate setting is on; otherwise
                // the requested orientation stays.
                if (Settings.System.getInt(OrientationLock.this.context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
                    if (landscape) {
                        // Landscape counts as matched within 5 degrees of 90 or 270, bounds
                        // excluded, e.g. 88 matches but 95 does not.
                        if ((85 < degrees && degrees < 95) || (265 < degrees && degrees < 275)) {
                            // The reset is posted with a 200 ms delay, and the listener is
                            // disabled right away so it releases the lock only once.
                            OrientationLock.this.handler.postDelayed(restoreRunnable, 200);
                            orientationListener.disable();
                        }
                    } else {
                        // Portrait counts as matched within 5 degrees of 0, covered on both sides
                        // of the wrap, e.g. 2 or 358; -1, an unknown orientation, does not match.
                        if ((0 <= degrees && degrees < 5) || (355 < degrees && degrees < 365)) {
                            OrientationLock.this.handler.postDelayed(restoreRunnable, 200);
                            orientationListener.disable();
                        }
                    }
            }
        };
    }

    /**
     * Set the display orientation lock to portrait or landscape
     *
     * @param landscape locks to landscape when True, portrait when false.
     */
    public final void setLandscape(boolean landscape) {
        // Store this before locking, because the listener reads it to decide which angles release
        // the lock.
        this.landscape = landscape;

        Activity activity = (Activity) context;

        // Keep reverse landscape if the device is already rotated that way
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (landscape) {
            if (rotation != Surface.ROTATION_270) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Re-arm the listener so a later physical turn can release the new lock.
        updateOrientationListener();
    }

    /**
     * Call to restore the orientation listener.
     */
    public final void resume() {
        // If resume() is called while disabled, the flag is not reset; only
        // updateOrientationListener() restores it.
        if (enabled)
            updateOrientationListener();
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void updateOrientationListener() {
        // Enable the listener if wanted and the device can detect orientation
        if (enabled && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        // If we're disabling, only set flag for next resume
        if (!enabled) enabled = true;
    }
}
