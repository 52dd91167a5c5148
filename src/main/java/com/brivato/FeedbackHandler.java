/*
 * Any message it receives ends the feedback flow: it closes the Feedback activity's progress
 * dialog when one exists, shows a short success toast, opens WeiboListActivity and finishes
 * Feedback. Message contents are never read, so every message has the same effect.
 */
package com.brivato;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * descripe: Handler class for Feedback
 */
final class FeedbackHandler extends Handler {
    final Feedback feedback;

    /**
     * Construct with the outer class
     * 
     * @param feedbackActivity
     */
    FeedbackHandler(Feedback feedbackActivity) {
        feedback = feedbackActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (feedback.progressDialog != null) {
            feedback.progressDialog.dismiss();
        }
        Toast.makeText(feedback, R.string.feedback_success,
                Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(feedback, WeiboListActivity.class);
        feedback.startActivity(intent);
        feedback.finish();
    }
}
