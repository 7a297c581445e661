/*
 * Counts pending signals so that threads can block until another thread signals them. The wakeup
 * methods raise or set the count and notify under this object's monitor, and each successful wait
 * uses up one unit. A signal sent before anyone waits stays in the count, so a later wait returns
 * at once.
 */
package com.syrovia.common;

/**
 * 将一个对象设置为系统事件，通过类内部计数实现，支持单个 {@link #waitUntil(long)} 和一次激活多个 {@link #wakeupAll()}。<br/>
 */

public class WaitEvent {
    protected int counter;

    public WaitEvent() {
    }

    public WaitEvent(int counter) {
        this.counter = counter;
    }

    /**
     * 等待事件。<br/>
     * @return 如果事件等到，返回 true ，如果等待异常，返回 false。
     */
    public synchronized boolean waitUntil() {
        try {
            // Waits only when no signal is pending. If the thread wakes and the count is still
            // zero, as after reset, this returns false.
            if (this.counter <= 0) {
                super.wait();
            }

            if (this.counter > 0) {
                this.counter -= 1;
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 等待事件。<br/>
     * @param timeoutMillis 等待的超时时间。
     * @return 如果事件到来，返回 true ，如果超时，返回 false。
     */
    public synchronized boolean waitUntil(long timeoutMillis) {
        try {
            if (this.counter <= 0) {
                // A timeout of 0 waits without limit, as Object.wait does.
                super.wait(timeoutMillis);
            }

            if (this.counter > 0) {
                --this.counter;
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 激活其中一个等待该事件的对象。
     */
    public synchronized void wakeupOne() {
        // Each call adds a pending signal and notifies one waiter.
        if (this.counter > 0) {
            this.counter += 1;
            super.notify();
        } else {
            this.counter = 1;
            super.notify();
        }
    }

    /**
     * 激活所有等待该事件的对象。
     */
    public synchronized void wakeupAll() {
        // When signals are already pending, only the count grows and no waiting thread is
        // notified.
        if (this.counter > 0) {
            this.counter += 1;
        } else {
            this.counter = 1;
            super.notifyAll();
        }
    }

    /**
     * 激活一个等待该事件的对象，但如果事件已处于激活状态，则忽略。
     */
    public synchronized void wakeupOneIf() {
        if (this.counter <= 0) {
            this.counter = 1;
            super.notify();
        }
    }

    /**
     * 激活所有等待该事件的对象，但如果事件已处于激活状态，则忽略。
     */
    public synchronized void wakeupAllIf() {
        if (this.counter <= 0) {
            this.counter = 1;
            super.notifyAll();
        }
    }

    /**
     * 将事件设为未激活状态。
     */
    public synchronized void reset() {
        // Threads woken here find the count at zero and return false from waitUntil.
        if (this.counter <= 0) {
            super.notifyAll();
        }

        this.counter = 0;
    }
}
