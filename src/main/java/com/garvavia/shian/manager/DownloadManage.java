/*
 * Runs offline video downloads on two daemon threads and tracks each download by its URL
 * (playpath). Each Task pairs a VedioDownloadInfo with at most one current Job. downloadSingle
 * queues a job, while pauseSingle and cancelSingle flag the job as stopped and clear task.job. The
 * job's callbacks take effect only while it is still the task's current job, so an old job cannot
 * overwrite newer state. Each state change is stored through DownDao and then sent to every
 * observer, and progress is throttled to one report per 500 ms. Observer callbacks run on the
 * thread that made the change, including download threads.
 */
package com.garvavia.shian.manager;

import android.util.Log;

import com.garvavia.shian.app.SAApplication;
import com.garvavia.shian.bean.VedioDownloadInfo;
import com.garvavia.shian.dao.DownDao;
import com.garvavia.shian.utils.VideoRandomFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 离线下载管理：按下载地址跟踪每个下载，两个线程下载，状态和进度存入数据库
 * 状态：0 等待 1 排队 2 下载中 3 暂停 4 出错 5 完成
 */
public class DownloadManage {

    private static final String TAG = "DownloadManage";
    /**
     * Minimum number of milliseconds between two progress reports while bytes are streaming in.
     */
    private static final long NOTIFY_INTERVAL = 500;
    private static DownloadManage instance;

    /**
     * At most two downloads run at once; the rest wait in the pool's queue in state 1. Daemon
     * threads do not keep the process alive.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "down");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Keyed by playpath, so two records with the same URL share one task; reads and writes happen
     * under the manager's lock.
     */
    private final Map<String, Task> tasks = new HashMap<String, Task>();
    /**
     * Copy-on-write lets observers register or unregister while a notification loop is running.
     */
    private final List<DownloadObser> obsers = new CopyOnWriteArrayList<DownloadObser>();

    public interface DownloadObser {
        void onDownloadStateChanged(VedioDownloadInfo info);

        void onDownloadProgressChanged(VedioDownloadInfo info);
    }

    public static synchronized DownloadManage getInstance() {
        if (instance == null) {
            instance = new DownloadManage();
        }
        return instance;
    }

    public void registDownloadObser(DownloadObser obser) {
        // Registering the same observer twice keeps only one entry.
        if (!obsers.contains(obser)) {
            obsers.add(obser);
        }
    }

    public void unregistDownloadObser(DownloadObser obser) {
        obsers.remove(obser);
    }

    /**
     * 新加入的下载记录，逐个排队
     */
    public void download(List<VedioDownloadInfo> infos) {
        // Each record is first dropped from tracking, which also stops any running job for that
        // URL, so this new record object replaces the old one before it is queued.
        for (VedioDownloadInfo info : infos) {
            cancelSingle(info);
            downloadSingle(info);
        }
    }

    /**
     * 开始或继续一个下载，已在排队、下载中或已完成的不重复
     */
    public synchronized void downloadSingle(VedioDownloadInfo info) {
        // A new URL gets a Task. A second call while the download is queued or running returns
        // early because job is set, and a record in state 5 is never fetched again.
        Task task = tasks.get(info.getPlaypath());
        if (task == null) {
            task = new Task(info);
            tasks.put(info.getPlaypath(), task);
        }
        if (task.job != null || task.info.getDownState() == 5) {
            return;
        }
        task.job = new Job(task);
        // State 1 is stored and announced before the job is handed to the pool, and the job's
        // later change to state 2 cannot overtake it.
        changeState(task.info, 1);
        pool.execute(task.job);
    }

    public synchronized void pauseSingle(VedioDownloadInfo info) {
        Task task = tasks.get(info.getPlaypath());
        // A record that is not tracked is only marked paused in the database; a completed record
        // keeps state 5.
        if (task == null) {
            // 未在下载中的记录只改数据库中的状态
            if (info.getDownState() != 5) {
                info.setDownState(3);
                store(info);
            }
            return;
        }
        if (task.info.getDownState() == 5) {
            return;
        }
        // Clearing task.job turns this job's later started, progress and failed calls into no-ops.
        // The flag ends its read loop at the next chunk, or makes it return at once if it has not
        // started yet.
        if (task.job != null) {
            task.job.stopped = true;
            task.job = null;
        }
        // State 3 is stored and announced even when no job was running, for example after a
        // failure in state 4.
        changeState(task.info, 3);
    }

    /**
     * 停止并不再跟踪，记录和文件由调用者删除
     */
    public synchronized void cancelSingle(VedioDownloadInfo info) {
        // Removing the task from the map also stops a job that ends later from marking this record
        // complete, because finished checks the map.
        Task task = tasks.remove(info.getPlaypath());
        if (task != null && task.job != null) {
            task.job.stopped = true;
            task.job = null;
        }
    }

    public void cancel(List<VedioDownloadInfo> infos) {
        for (VedioDownloadInfo info : infos) {
            cancelSingle(info);
        }
    }

    /**
     * Returns the tracked record object itself, or null for a URL that is not tracked.
     */
    public synchronized VedioDownloadInfo getDownloadInfo(String playpath) {
        Task task = tasks.get(playpath);
        return task == null ? null : task.info;
    }

    /**
     * The state is stored before observers are told, so an observer that reads the database sees
     * the new state.
     */
    private void changeState(VedioDownloadInfo info, int state) {
        info.setDownState(state);
        store(info);
        for (DownloadObser obser : obsers) {
            obser.onDownloadStateChanged(info);
        }
    }

    private void store(VedioDownloadInfo info) {
        // Each write opens and closes its own DAO on whichever thread calls it.
        DownDao dao = new DownDao(SAApplication.getContext());
        dao.updateInfo(info);
        dao.closeDb();
    }

    private synchronized void started(Job job, long done, long total) {
        // Only the current job may report; a job that was paused or replaced is ignored.
        if (job.task.job == job) {
            job.task.info.setCurrentposition(done);
            job.task.info.setVediolength(total);
            changeState(job.task.info, 2);
        }
    }

    private synchronized void progress(Job job) {
        if (job.task.job == job) {
            // Stores the position the job last wrote into info, then notifies observers of
            // progress.
            store(job.task.info);
            for (DownloadObser obser : obsers) {
                obser.onDownloadProgressChanged(job.task.info);
            }
        }
    }

    private synchronized void failed(Job job) {
        if (job.task.job == job) {
            // Clearing the job lets a later downloadSingle queue a retry.
            job.task.job = null;
            changeState(job.task.info, 4);
        }
    }

    /**
     * 文件已完整：先存入状态5再通知（暂停也算完成，取消的不算）
     */
    private synchronized void finished(Job job, long length) {
        Task task = job.task;
        // This checks that the task is still tracked rather than that the job is current, so a job
        // paused after reading its last byte still completes, while a cancelled or replaced task
        // is left alone.
        if (tasks.get(task.info.getPlaypath()) == task) {
            if (task.job == job) {
                task.job = null;
            }
            // Position and length are both set to the bytes on disk, so progress reads as full.
            task.info.setCurrentposition(length);
            task.info.setVediolength(length);
            changeState(task.info, 5);
        }
    }

    /**
     * Only stores the position reached; the state was already changed by pauseSingle or
     * cancelSingle, so nothing is announced.
     */
    private synchronized void stopped(Job job) {
        store(job.task.info);
    }

    private static class Task {
        final VedioDownloadInfo info;
        /**
         * Set while the download is queued or running, null otherwise.
         */
        Job job;

        Task(VedioDownloadInfo info) {
            this.info = info;
        }
    }

    private class Job implements Runnable {
        final Task task;
        /**
         * volatile so that a flag set on the caller's thread is seen by the download thread
         * between reads.
         */
        volatile boolean stopped;

        Job(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            // 同一下载同时只有一个线程写文件
            synchronized (task) {
                // A job stopped while it was still queued, or a task already completed by an
                // earlier job, does nothing.
                if (stopped || task.info.getDownState() == 5) {
                    return;
                }
                try {
                    fetch();
                } catch (Exception e) {
                    // Any exception, such as a timeout, a bad status or an I/O error, marks state
                    // 4, but only if this is still the current job.
                    Log.e(TAG, "download failed: " + task.info.getPlaypath(), e);
                    failed(this);
                }
            }
        }

        private void fetch() throws Exception {
            VedioDownloadInfo info = task.info;
            File file = new File(info.getSavepath());
            file.getParentFile().mkdirs();
            // The resume point is the file's length on disk, not the stored position; 3000000
            // bytes on disk sends Range: bytes=3000000-.
            long done = file.exists() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(info.getPlaypath()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                conn.disconnect();
                throw new IOException("HTTP " + code);
            }
            // 206 means the server honoured the Range header, so bytes are appended. 200 means the
            // whole body is being sent again, so done restarts at 0 and the file is overwritten.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long length = conn.getContentLength();
            // A 206 reply's length covers only the remaining bytes, so 3000000 on disk plus
            // 7000000 to come gives a total of 10000000; an unknown length (-1) gives a total of
            // 0.
            long total = length < 0 ? 0 : done + length;
            started(this, done, total);
            boolean complete = false;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long last = System.currentTimeMillis();
                int len;
                // The flag is checked once per chunk, so a pause takes effect only after the
                // current read returns, which can take up to the 15 second read timeout.
                while (!stopped) {
                    len = in.read(buffer);
                    if (len == -1) {
                        complete = true;
                        break;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    // The position is updated on every chunk but stored and announced only once
                    // NOTIFY_INTERVAL has passed.
                    info.setCurrentposition(done);
                    if (System.currentTimeMillis() - last >= NOTIFY_INTERVAL) {
                        last = System.currentTimeMillis();
                        progress(this);
                    }
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            // A job stopped before end of stream still counts as finished if a known total was
            // fully received, for example 10000000 of 10000000; otherwise only the position is
            // stored. With an unknown total, a stopped job never counts as finished.
            if (!complete && (total == 0 || done < total)) {
                stopped(this);
                return;
            }
            // The complete file goes through VideoRandomFile (open, coding, close) before the
            // record is marked 5; an exception here marks the download failed instead.
            VideoRandomFile video = new VideoRandomFile(info.getSavepath());
            video.openFile();
            video.coding();
            video.closeFile();
            finished(this, done);
        }
    }
}
