/*
 * Runs one download on a pool thread. It resumes from the length of the .tmp file with an HTTP
 * Range request and streams into that file until the end or a pause, then renames the file to
 * file_path. Status changes pass through change, which saves and posts the info, ignores anything
 * after FINISH, and once paused accepts only PAUSE. end takes the task out of the shared map.
 * pause and run both set started under the task's lock, so a task paused before a thread picks it
 * up never transfers and leaves the map at once.
 */
package com.learn.sxzjpx.download;

import android.os.Handler;
import android.os.Looper;

import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.utils.Evs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads one DownloadInfo into file_path + ".tmp" (resuming it) and renames it when done.
 * Every change is saved at state changes and posted on the main thread.
 */
public class DownloadTask implements Runnable {
    public final DownloadInfo info;
    private final ConcurrentHashMap<String, DownloadTask> running;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * One reusable Runnable; each run posts the info's state as it is at that moment.
     */
    private final Runnable poster = new Runnable() {
        @Override
        public void run() {
            Evs.a.post(new IEventBus.EvsCourseDownloadChange(info));
        }
    };
    /**
     * Volatile because pause sets it from another thread while the read loop polls it.
     */
    private volatile boolean paused;
    /**
     * Guarded by the task's lock; true once run has begun or pause has settled a task that never
     * started.
     */
    private boolean started;

    DownloadTask(DownloadInfo info, ConcurrentHashMap<String, DownloadTask> running) {
        this.info = info;
        this.running = running;
    }

    /**
     * Stops the task; the .tmp file stays for a later resume.
     */
    public synchronized void pause() {
        paused = true;
        if (!started) {
            started = true;
            // The two-argument remove only removes the entry when it still maps to this task, so a
            // newer task for the same targ_id stays.
            running.remove(info.targ_id, this);
        }
        change(DownloadInfo.STATUS_PAUSE);// saved now: the row may be deleted or the user logged out before the thread stops
    }

    @Override
    public void run() {
        synchronized (this) {
            if (started) return;
            started = true;
        }
        HttpURLConnection c = null;
        try {
            File tmp = new File(info.file_path + ".tmp");
            tmp.getParentFile().mkdirs();
            // A missing .tmp has length 0, which starts a full download without Range.
            long start = tmp.length();
            c = (HttpURLConnection) new URL(info.url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (start > 0) c.setRequestProperty("Range", "bytes=" + start + "-");
            int code = c.getResponseCode();
            // A 1000-byte .tmp with total_size 1000 asks for bytes from 1000 on; the server's 416
            // means nothing is left, so no body is read and the file goes straight to the rename.
            if (code == 416 && start == info.total_size) {
                info.current_size = start;// the .tmp is already whole
            } else {
                if (code != 200 && code != 206) throw new IOException("HTTP " + code);
                // A 200 means the server ignored Range and is sending the whole file, so the .tmp
                // is overwritten from 0 instead of appended to.
                if (code == 200) start = 0;
                int len = c.getContentLength();
                info.current_size = start;
                // Content-Length covers only the remaining bytes; e.g. start 4000 and length 6000
                // give 10000, and an unknown length (-1) gives 0.
                info.total_size = len < 0 ? 0 : start + len;
                change(DownloadInfo.STATUS_DOWNLOADING);
                InputStream in = c.getInputStream();
                OutputStream out = new FileOutputStream(tmp, start > 0);
                try {
                    byte[] buf = new byte[8192];
                    long last = System.currentTimeMillis();
                    int n;
                    // paused is checked before each read, so a pause stops the transfer after at
                    // most one more 8 KB block.
                    while (!paused && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        info.current_size += n;
                        // Progress is posted at most every 200 ms and is not saved; the database
                        // is written only on status changes.
                        if (System.currentTimeMillis() - last >= 200) {
                            last = System.currentTimeMillis();
                            post();
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // Throwing sends a pause to the catch, which ends the task as PAUSE without
                // renaming the partial file.
                if (paused) throw new IOException("paused");
            }
            if (!tmp.renameTo(new File(info.file_path))) throw new IOException("rename");
            // After a 416 resume or a download of unknown length, the total becomes the bytes
            // actually present.
            info.total_size = info.current_size;
            end(DownloadInfo.STATUS_FINISH);
        } catch (Exception e) {
            // Any failure, including a rejected HTTP code or a failed rename, ends as ERROR unless
            // a pause was requested.
            end(paused ? DownloadInfo.STATUS_PAUSE : DownloadInfo.STATUS_ERROR);
        } finally {
            if (c != null) c.disconnect();
        }
    }

    private void end(int status) {
        running.remove(info.targ_id, this);
        // When paused, pause() has already saved PAUSE and change would ignore other statuses, so
        // only the final sizes are posted.
        if (paused) post();
        else change(status);
    }

    synchronized void change(int status) {
        // E.g. after a pause, a late change(DOWNLOADING) is dropped; after FINISH, no status
        // change is applied.
        if (info.status == DownloadInfo.STATUS_FINISH || paused && status != DownloadInfo.STATUS_PAUSE) return;
        info.status = status;
        DatabaseManage.getInstance().saveDownloadInfo(info);
        post();
    }

    private void post() {
        // On the main thread the event is posted at once; from a pool thread it is queued on the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) poster.run();
        else main.post(poster);
    }
}
