/*
 * On any broadcast it unregisters the receiver the activity holds in exitReceiver, then finishes
 * CameraActivity, so later broadcasts stop reaching that receiver once the screen closes.
 */
package com.brivato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * descripe: exit camera activity
 */
final class FinishReceiver extends BroadcastReceiver {
    final CameraActivity activity;

    /**
     * Construct with the outer class
     * 
     * @param cameraActivity
     */
    FinishReceiver(CameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public final void onReceive(Context context, Intent i) {
        activity.unregisterReceiver(activity.exitReceiver);
        activity.finish();
    }
}
