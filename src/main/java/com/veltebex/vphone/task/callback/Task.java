package com.veltebex.vphone.task.callback;

/**
 * Work handed to {@link com.veltebex.vphone.task.TaskScheduler}.
 */
public interface Task {
    void call();
}
