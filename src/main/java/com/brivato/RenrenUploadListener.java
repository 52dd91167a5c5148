/*
 * Ends the send screen after a Renren request, whatever the outcome. It closes any progress dialog
 * and reports success as message 1 or failure as message 0 to SendActivity.handler. It then opens
 * GeneRateActivity and finishes the SendActivity. The creating thread is recorded and decides
 * whether a callback runs directly or through runOnUiThread, so the listener has to be built on
 * the UI thread.
 */
package com.brivato;

import android.app.ProgressDialog;
import android.content.Intent;

import com.renren.api.connect.android.RenrenError;
import com.renren.api.connect.android.RequestListener;

/**
 * Receives the Renren photo upload's callbacks and sends every outcome, success or failure, to
 * finishWithStatus on the thread that created this listener.
 */
public final class RenrenUploadListener
  implements RequestListener
{
  private ProgressDialog progressDialog;
  private SendActivity activity;
  private Thread uiThread;
  
  RenrenUploadListener(SendActivity activity)
  {
    this.activity = activity;
    this.uiThread = Thread.currentThread();
  }
  
  private void postResult(String status, String message)
  {
    if (Thread.currentThread() == this.uiThread) {
      finishWithStatus(status);
    } else {
      this.activity.runOnUiThread(new ResultRunnable(this, status, message));
    }
  }
  
  final void finishWithStatus(String status)
  {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
    // Only the exact status "Complete" counts as success; "RenrenError" and "Fault" both send 0.
    if (status.equals("Complete")) {
      this.activity.handler.sendEmptyMessage(1);
    } else {
      this.activity.handler.sendEmptyMessage(0);
    }
    // Runs after the handler message is queued, so GeneRateActivity replaces the send screen on
    // success and on failure alike.
    Intent intent = new Intent(this.activity, GeneRateActivity.class);
    this.activity.startActivity(intent);
    this.activity.finish();
  }
  
  @Override
  public final void onRenrenError(RenrenError error)
  {
    error.printStackTrace();
    postResult("RenrenError", error.toString());
  }
  
  @Override
  public final void onComplete(String response)
  {
    postResult("Complete", response);
  }
  
  @Override
  public final void onFault(Throwable throwable)
  {
    throwable.printStackTrace();
    postResult("Fault", throwable.toString());
  }
}
