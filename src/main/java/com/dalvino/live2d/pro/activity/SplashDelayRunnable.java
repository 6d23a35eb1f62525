/*
 * Background work for the splash screen. It only sleeps for one second, and an interrupt ends the
 * wait early without an error.
 */
package com.dalvino.live2d.pro.activity;

final class SplashDelayRunnable implements Runnable {

    final SplashActivity activity;

    SplashDelayRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try{
            Thread.sleep(1000);
        } catch ( InterruptedException e ) {
        }
    }
}
