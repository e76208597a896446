/*
 * Bound service whose binder owns a two-thread pool and a map of queued or running DownloadTasks
 * keyed by targ_id. start adds a task to the map and submits it. A task leaves the map when it
 * ends, or at once when it is paused before running, and then the same item can be started again.
 * On destroy, every task in the map is paused and the pool is shut down.
 */
package com.learn.sxzjpx.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the course downloads, two at a time.
 */
public class DownloadService extends Service {
    private final DownloadServiceBinder binder = new DownloadServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.cancelAll();
        binder.pool.shutdown();
        super.onDestroy();
    }

    public class DownloadServiceBinder extends Binder {
        /**
         * With two threads, a third start waits in the pool queue with status 1 until a running
         * task ends.
         */
        private final ExecutorService pool = Executors.newFixedThreadPool(2);
        /** Waiting and running tasks by targ_id; a task leaves when it ends. */
        private final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();

        /**
         * Queues info (status 1) unless it is finished or already queued; a paused one resumes.
         */
        public void start(DownloadInfo info) {
            if (info.status == DownloadInfo.STATUS_FINISH) return;
            // The task is built first so that putIfAbsent can claim the targ_id atomically; when a
            // task is already queued for it, the new one is dropped.
            DownloadTask task = new DownloadTask(info, tasks);
            if (tasks.putIfAbsent(info.targ_id, task) != null) return;
            // The status is set only after the slot is won, so a duplicate start leaves the
            // existing task's status untouched.
            task.change(DownloadInfo.STATUS_WAIT);
            pool.execute(task);
        }

        public void pause(String targ_id) {
            DownloadTask task = tasks.get(targ_id);
            if (task != null) task.pause();
        }

        public void pauseAll() {
            // Iterating the concurrent map's values tolerates tasks removing themselves meanwhile.
            for (DownloadTask task : tasks.values()) task.pause();
        }

        public void cancelAll() {
            pauseAll();
        }

        public List<DownloadTask> findCourseTask(String course_no) {
            List<DownloadTask> list = new ArrayList<>();
            for (DownloadTask task : tasks.values()) {
                // A task whose course_no is null never matches.
                if (task.info.course_no != null && task.info.course_no.equals(course_no)) list.add(task);
            }
            return list;
        }

        public DownloadTask getTask(String targ_id) {
            return tasks.get(targ_id);
        }
    }
}
