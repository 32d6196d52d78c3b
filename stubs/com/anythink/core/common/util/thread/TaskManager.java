// Stand-in for com.anythink.core.common.util.thread.TaskManager of the ad SDK around AdCache (not
// served by any registry): runs tasks in order on its own thread (a single-thread executor).
package com.anythink.core.common.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {
    private static TaskManager instance;
    private final ExecutorService executor;

    private TaskManager() {
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "anythink-task");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
