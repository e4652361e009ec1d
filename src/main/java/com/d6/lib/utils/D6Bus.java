package com.d6.lib.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Otto bus that may be posted to from any thread: a post made off the main thread is handed to the
 * main looper, so subscribers always run on the main thread.
 */
public class D6Bus extends Bus {

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    D6Bus.super.post(event);
                }
            });
        }
    }
}
