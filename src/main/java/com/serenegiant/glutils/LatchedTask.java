package com.serenegiant.glutils;

import java.util.concurrent.CountDownLatch;

/**
 * Runs the task on the render thread, then counts the latch down, even when the task throws.
 */
class LatchedTask implements Runnable {
    final Runnable task;
    final CountDownLatch done;

    LatchedTask(Runnable task, CountDownLatch done) {
        this.task = task;
        this.done = done;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            done.countDown();
        }
    }
}
