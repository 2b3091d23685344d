package com.mimeren.track;

import com.task.killer.utils.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs its tasks one at a time, in the order they were put, on its own thread. At most capacity
 * tasks wait; a task put into a full queue is dropped, so callers on the UI thread never block.
 */
public class TaskQueue {

    private static final String TAG = "TaskQueue";

    private final BlockingQueue<Runnable> mTasks;
    private Thread mThread;

    public TaskQueue(int capacity) {
        // Capacity must be positive; LinkedBlockingQueue rejects zero or less.
        mTasks = new LinkedBlockingQueue<Runnable>(capacity);
    }

    public synchronized void start() {
        // A second start while running does nothing.
        if (mThread == null) {
            mThread = new Thread(TAG) {
                @Override
                public void run() {
                    // Checked on each loop, so after stop or a restart the old thread exits even
                    // if a task swallowed the interrupt.
                    while (isRunning(this)) {
                        try {
                            mTasks.take().run();
                        } catch (InterruptedException e) {
                            return;
                        } catch (RuntimeException e) {
                            Log.e(TAG, e);
                        }
                    }
                }
            };
            mThread.start();
        }
    }

    private synchronized boolean isRunning(Thread thread) {
        return mThread == thread;
    }

    /**
     * Tasks put before start, or after stop, wait for the next start.
     */
    public void put(Runnable task) {
        if (!mTasks.offer(task)) {
            Log.w(TAG, "queue full, task dropped");
        }
    }

    /**
     * Drops the waiting tasks; a task already running finishes.
     */
    public synchronized void stop() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
        mTasks.clear();
    }
}
