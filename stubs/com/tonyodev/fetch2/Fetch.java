/*
 * Stand-in for the Fetch downloader library (com.tonyodev.fetch2), which the registry here does not
 * serve: only the members that the app calls, written from its callers. It does the real work: an
 * HTTP GET of each request's url into its file, on a pool of the configured size, with the
 * listeners called on the main thread.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each request's url into its file over HTTP on a fixed pool, with one shared instance
 * for each configuration. Each Task counts its transfers, and enqueue, pause and remove raise that
 * count. An older transfer then fails isRun and stops writing or reporting, and the write and the
 * final removal are checked under the task's lock. Resume starts a new transfer that asks for a
 * byte range and appends only when the server answers 206. Listener calls are posted to the main
 * looper.
 */
public class Fetch {
    private static final Map<FetchConfiguration, Fetch> INSTANCES = new HashMap<>();

    private final ExecutorService pool;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Downloads live only in this map, so they are forgotten when the process ends, unlike Fetch,
     * which keeps them in its database across restarts.
     */
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    private Fetch(FetchConfiguration configuration) {
        pool = Executors.newFixedThreadPool(configuration.downloadConcurrentLimit, runnable -> {
            Thread thread = new Thread(runnable, "fetch");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** One shared Fetch for each configuration. */
    public static synchronized Fetch getInstance(FetchConfiguration configuration) {
        Fetch fetch = INSTANCES.get(configuration);
        if (fetch == null) {
            fetch = new Fetch(configuration);
            INSTANCES.put(configuration, fetch);
        }
        return fetch;
    }

    /** Adding a listener that is already there does nothing. */
    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    /** Queues the request; one with the same id that is still known is replaced. */
    public void enqueue(Request request) {
        Task task = new Task(new Download(request));
        Task old = tasks.put(request.getId(), task);
        if (old != null) {
            old.stop();
        }
        start(task, false);
    }

    /** Stops the transfer and keeps what was written, for resume. */
    public void pause(int id) {
        Task task = tasks.get(id);
        if (task != null && !task.paused) {
            task.paused = true;
            task.stop();
            post(listener -> listener.onPaused(task.download));
        }
    }

    /** Goes on from the bytes already written, where the server answers with a range. */
    public void resume(int id) {
        Task task = tasks.get(id);
        if (task != null && task.paused) {
            task.paused = false;
            post(listener -> listener.onResumed(task.download));
            start(task, true);
        }
    }

    /** Stops the download and forgets it; the file stays. */
    public void remove(int id) {
        Task task = tasks.remove(id);
        if (task != null) {
            task.stop();
            post(listener -> listener.onRemoved(task.download));
        }
    }

    private void start(Task task, boolean resuming) {
        int run = task.newRun();
        pool.execute(() -> transfer(task, run, resuming));
    }

    private void transfer(Task task, int run, boolean resuming) {
        Download download = task.download;
        File file = new File(download.getFile());
        long offset = resuming && file.exists() ? file.length() : 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(download.getUrl()).openConnection();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                fail(task, run, Error.REQUEST_NOT_SUCCESSFUL, new IOException("HTTP " + status));
                return;
            }
            boolean append = status == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? offset : 0;
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : done + length;
            File folder = file.getParentFile();
            if (folder != null && !folder.exists() && !folder.mkdirs()) {
                throw new IOException("cannot create " + folder);
            }
            if (!task.isRun(run)) {
                return;
            }
            download.progress = percent(done, total);
            if (!resuming) {
                post(listener -> listener.onStarted(download, Collections.<DownloadBlock>emptyList(), 1));
            }
            long startTime = System.currentTimeMillis();
            long startBytes = done;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    synchronized (task) {
                        if (!task.isRun(run)) {
                            return;
                        }
                        out.write(buffer, 0, read);
                    }
                    done += read;
                    int progress = percent(done, total);
                    if (progress != download.progress) {
                        download.progress = progress;
                        long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
                        long bytesPerSecond = (done - startBytes) * 1000 / elapsed;
                        long eta = total < 0 || bytesPerSecond == 0 ? -1 : (total - done) * 1000 / bytesPerSecond;
                        post(listener -> listener.onProgress(download, eta, bytesPerSecond));
                    }
                }
            }
            synchronized (task) {
                if (!task.isRun(run)) {
                    return;
                }
                tasks.remove(download.getId(), task);
            }
            download.progress = 100;
            post(listener -> listener.onCompleted(download));
        } catch (IOException e) {
            fail(task, run, Error.UNKNOWN_IO_ERROR, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(Task task, int run, Error error, Throwable throwable) {
        if (task.isRun(run)) {
            post(listener -> listener.onError(task.download, error, throwable));
        }
    }

    private static int percent(long done, long total) {
        return total <= 0 ? -1 : (int) (done * 100 / total);
    }

    private void post(Callback callback) {
        main.post(() -> {
            for (FetchListener listener : listeners) {
                callback.call(listener);
            }
        });
    }

    private interface Callback {
        void call(FetchListener listener);
    }

    /** A download and the number of its current transfer; an older transfer stops writing. */
    private static final class Task {
        final Download download;
        volatile boolean paused;
        private int run;

        Task(Download download) {
            this.download = download;
        }

        synchronized int newRun() {
            return ++run;
        }

        synchronized void stop() {
            run++;
        }

        synchronized boolean isRun(int number) {
            return run == number;
        }
    }
}
