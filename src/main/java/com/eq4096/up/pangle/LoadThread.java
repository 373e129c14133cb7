/*
 * Posts a Runnable to the main thread over and over, waiting up to time milliseconds between
 * posts; stop_loader clears running and wakes the wait so the loop ends, and resume_loader wakes
 * it early so the next post happens at once.
 */
package com.eq4096.up.pangle;

import android.os.Handler;
import android.os.Looper;

import com.eq4096.up.debug.debug;

public class LoadThread extends Thread {
	public boolean running = false;
	public Runnable loader = null;
	public int time = 0;

	public LoadThread(Runnable ld, int t) {
		loader = ld;
		time = t;
	}

	public void start_loader() {
		running = true;
		start();
	}

	public void stop_loader() {
		if (running) {
            synchronized (this) {
                running = false;
                notify();
            }
        }
	}

    public void resume_loader(){
        synchronized (this) {
            if(Thread.State.TIMED_WAITING == getState() || Thread.State.WAITING == getState())
                notify();
        }
    }

	public void run() {
        while (running) {
            debug.out("run loader");
            try {
                Handler mainhandler = new Handler(Looper.getMainLooper());
                mainhandler.post(loader);
                synchronized (this) {
                    // Checking running while holding the lock means a stop made before the wait is
                    // not missed; a time of 0 waits until notified.
                    if (running) wait(time);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
}
