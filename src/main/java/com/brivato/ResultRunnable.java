/*
 * Carries a Renren outcome onto the UI thread: runOnUiThread runs it there, and it hands the
 * stored status to RenrenUploadListener.finishWithStatus.
 */
package com.brivato;

final class ResultRunnable
  implements Runnable
{
  final RenrenUploadListener owner;
  private final String message;
  private final String status;
  
  ResultRunnable(RenrenUploadListener owner, String status, String message)
  {
    this.owner = owner;
    this.status = status;
    this.message = message;
  }
  
  @Override
  public final void run()
  {
    this.owner.finishWithStatus(this.status);
  }
}
