package com.brivato;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * descripe: press back button listener for exit AlertDialog
 */
final class FeedbackKeyListener implements DialogInterface.OnKeyListener {
    final Feedback feedback;

    /**
     * Construct with the outer class
     * 
     * @param feedbackActivity
     */
    FeedbackKeyListener(Feedback feedbackActivity) {
        feedback = feedbackActivity;
    }

    /**
     * Runs for the back key only; other keys go on to the dialog. It closes the dialog and goes
     * back to WeiboListActivity with a slide transition.
     */
    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode,
            KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        Intent intent = new Intent(feedback, WeiboListActivity.class);
        feedback.startActivity(intent);
        feedback.finish();
        // flipping effect
        feedback.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        // Returning true consumes the key, so the dialog does not also handle it.
        return true;
    }
}
