/*
 * Runs BCRSDK.queryUpdates on a worker thread and discards the returned URLs; a failure only
 * prints a stack trace.
 */
package com.pelrofen.sdk;

final class UpdateQueryRunnable implements Runnable {

   private BCRSDK sdk;

   UpdateQueryRunnable(BCRSDK sdk) {
      this.sdk = sdk;
   }

   @Override
   public final void run() {
      try {
         sdk.queryUpdates();
      } catch (BaseException e) {
         e.printStackTrace();
      }
   }
}
