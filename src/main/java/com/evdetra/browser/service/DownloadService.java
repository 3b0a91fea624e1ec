/*
 * Runs file downloads as a started service: the static helpers send START, STOP or CANCEL intents,
 * and onStartCommand handles them on the main thread. A START finds or saves a DownloadData
 * record, gives it a file path no other record or file holds, and hands a DownloadTask to a cached
 * thread pool. Each task streams the HTTP body into that file, resuming with a Range header when a
 * partial file exists, and saves its progress to the record at most every 500 ms. An ending task
 * posts back to the main thread to leave the tasks map, and the service stops itself once that map
 * is empty.
 */
package com.evdetra.browser.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.sugar_model.DownloadData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP on worker threads, one task per DownloadData tag. Progress, speed
 * and state (the codes of DownloadStatus) are written to the DownloadData rows, which the
 * downloads screen reads back every second. The screens drive it through the static calls below,
 * each of which sends one command to the service.
 */
public class DownloadService extends Service {

    /**
     * Actions are matched exactly in onStartCommand; an intent with any other action only triggers
     * the idle check.
     */
    private static final String ACTION_START = "com.evdetra.browser.service.DownloadService.START";
    private static final String ACTION_STOP = "com.evdetra.browser.service.DownloadService.STOP";
    private static final String ACTION_CANCEL = "com.evdetra.browser.service.DownloadService.CANCEL";

    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TAG = "tag";
    private static final String EXTRA_DATA = "data";

    /**
     * Stop flags are checked after each read and before the write, so a stopped task writes
     * nothing more, though it can still block in read for up to the 30 s read timeout.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Also the window over which speed is averaged.
     */
    private static final long SAVE_INTERVAL_MS = 500;

    /**
     * Filled in by the app component in onCreate, so it is null before that.
     */
    AppSettings appSettings;

    /** Running tasks by tag; touched on the main thread only. */
    private final Map<String, DownloadTask> tasks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;
    /**
     * stopSelf with the latest id is ignored when a newer command has arrived since, so a START
     * queued behind an idle check is not lost.
     */
    private int lastStartId;

    /**
     * Starts, resumes or retries the download of a stored record. A paused or failed record whose
     * partial file is still there goes on from the end of that file (HTTP Range).
     */
    public static void startDownload(Context context, int id, String tag, DownloadData data) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_DATA, data);
        // onStartCommand runs this later on the main thread; nothing has started when this
        // returns.
        context.startService(intent);
    }

    /** Pauses the task of tag; its record is left at status 4 with the partial file kept. */
    public static void stopDownload(Context context, String tag) {
        sendCommand(context, ACTION_STOP, tag);
    }

    /** Stops the task of tag without writing its record again; the caller removes the record. */
    public static void cancelDownload(Context context, String tag) {
        sendCommand(context, ACTION_CANCEL, tag);
    }

    private static void sendCommand(Context context, String action, String tag) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_TAG, tag);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BrowserApp.getAppComponent().inject(this);
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Remembered even for commands that find no task, so stopIfIdle always uses the newest id.
        lastStartId = startId;
        // A null intent counts as no action and goes straight to the idle check.
        String action = intent != null ? intent.getAction() : null;

        if (ACTION_START.equals(action)) {
            handleStart(intent.getIntExtra(EXTRA_ID, 0), intent.getStringExtra(EXTRA_TAG),
                    (DownloadData) intent.getSerializableExtra(EXTRA_DATA));
        } else if (ACTION_STOP.equals(action)) {
            DownloadTask task = tasks.get(intent.getStringExtra(EXTRA_TAG));
            if (task != null) {
                // Sets flags only; the worker notices at its next check, and run's finally writes
                // status 4.
                task.stop(false);
            }
        } else if (ACTION_CANCEL.equals(action)) {
            DownloadTask task = tasks.get(intent.getStringExtra(EXTRA_TAG));
            if (task != null) {
                // Cancel sets both flags, which makes run's finally skip the status-4 write.
                task.stop(true);
            }
        }

        // Runs after every command, so a STOP or CANCEL for an unknown tag, or a START that
        // returned early, still lets the service end when nothing runs.
        stopIfIdle();
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Tasks still running are paused, so they can be resumed later.
        for (DownloadTask task : new ArrayList<>(tasks.values())) {
            // Workers keep running until they see the flag; their finally writes status 4, and the
            // removals they post later find the map already empty.
            task.stop(false);
        }
        tasks.clear();
        // shutdown does not interrupt running workers; they end by themselves at their next flag
        // check.
        executor.shutdown();
        super.onDestroy();
    }

    private void stopIfIdle() {
        if (tasks.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    private void handleStart(int id, String tag, DownloadData data) {
        DownloadData record = null;

        // Lookup order: by id, then by tag when the id finds nothing or finds a record with
        // another tag, then the record passed in, which is saved as a new row.
        if (id > 0) {
            record = DownloadData.findById(DownloadData.class, id);
        }
        if ((record == null || !TextUtils.equals(record.getTag(), tag)) && tag != null) {
            List<DownloadData> found = DownloadData.find(DownloadData.class, "tag=?", tag);
            // When several rows share a tag, the first one returned is used.
            record = found.isEmpty() ? null : found.get(0);
        }
        if (record == null) {
            if (data == null) {
                // Nothing to download; the idle check after this call can stop the service.
                return;
            }
            record = data;
            record.save();
        }

        // A new record gets its own file: a name already on disk or held by another record
        // becomes "name (1).ext", "name (2).ext"... A record without a path goes to the download
        // folder of the settings.
        boolean fresh = record.getStatus() == 1 && record.getProgress() == 0;
        // fresh means status 1 with progress 0. Only such a record is moved to a free name, so a
        // resumed download keeps appending to its own partial file.
        if (TextUtils.isEmpty(record.getPath())) {
            placeFile(record, getDownloadFolder(), fileNameOf(record.getUrl(), record.getName()));
        } else if (fresh && isTaken(new File(record.getPath()), record.getTag())) {
            File file = new File(record.getPath());
            // Example: a path /d/a.zip with a.zip already on disk becomes /d/a (1).zip, saved to
            // the record before the task starts.
            placeFile(record, file.getParentFile(), file.getName());
        }

        begin(record);
    }

    private void begin(DownloadData record) {
        String tag = record.getTag();
        DownloadTask running = tasks.get(tag);
        // A live task for this tag makes START do nothing; a stopping one is replaced, and the new
        // task waits for it through previous.
        if (running != null && !running.isStopping()) {
            return;
        }

        // Checked only when a task starts; a running task carries on when the network changes.
        if (appSettings.isWifiOnlyDownload() && !isOnWifi()) {
            record.setStatus(4);
            record.setSpeed(0);
            DownloadData.saveData(record);
            Toast.makeText(this, "Downloads are set to Wi-Fi only", Toast.LENGTH_SHORT).show();
            return;
        }

        // A stopping task writing the same file must end before the new one touches it.
        List<DownloadTask> previous = new ArrayList<>();
        // Collected before the new task enters the map, so it never waits on itself; the replaced
        // task of the same tag is included.
        for (DownloadTask task : tasks.values()) {
            if (task.path.equals(record.getPath())) {
                previous.add(task);
            }
        }

        DownloadTask task = new DownloadTask(record, previous);
        // Replaces any stopping task of the same tag; the identity check in onTaskEnded keeps that
        // old task's end from removing this one.
        tasks.put(tag, task);
        executor.execute(task);
    }

    private void onTaskEnded(final DownloadTask task) {
        // Posted to the main looper because tasks is a plain HashMap used only there; changing it
        // from the worker would race onStartCommand.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tasks.get(task.tag) == task) {
                    tasks.remove(task.tag);
                }
                stopIfIdle();
            }
        });
    }

    private boolean isOnWifi() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // Only the active network counts, so Wi-Fi that is connected but not the active network
        // does not.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private File getDownloadFolder() {
        String folder = appSettings.getDownloadDirectory();
        // The result of mkdirs is ignored; a folder that can't be made shows up later as an
        // IOException in the task, which marks it failed.
        File dir = TextUtils.isEmpty(folder)
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                : new File(folder);
        dir.mkdirs();
        return dir;
    }

    /** The given name (URL-decoded), else one guessed from the url, without path separators. */
    static String fileNameOf(String url, String name) {
        if (TextUtils.isEmpty(name)) {
            // URLUtil.guessFileName is used only when no name was given.
            name = URLUtil.guessFileName(url, null, null);
        }
        try {
            // Decoding turns "%20" into a space and "%2F" into '/', which the next line replaces;
            // a malformed escape throws IllegalArgumentException and the raw name is kept.
            name = URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // the name stays as given
        }
        // Separators become '_', so the name cannot point into another folder: "a/b.pdf" becomes
        // "a_b.pdf".
        name = name.replace('/', '_').replace('\\', '_').trim();
        // A name left blank after trimming becomes "download".
        return TextUtils.isEmpty(name) ? "download" : name;
    }

    private static void placeFile(DownloadData record, File dir, String name) {
        File file = uniqueFile(dir, name, record.getTag());
        record.setName(file.getName());
        record.setPath(file.getAbsolutePath());
        // Name and path are saved before the task starts, so isTaken checks for other records
        // already see this path.
        DownloadData.saveData(record);
    }

    /**
     * name in dir, or "base (n).ext" with the smallest n whose file does not exist and that no
     * record other than the one of tag holds.
     */
    static File uniqueFile(File dir, String name, String tag) {
        // The extension starts at the last dot, and a dot at index 0 or no dot means none.
        // Example: "data.tar.gz" gives base "data.tar" and ext ".gz", so a clash yields "data.tar
        // (1).gz", and ".bashrc" becomes ".bashrc (1)".
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";

        File file = new File(dir, name);
        // Counts up from 1 until a name is free; each probe checks the disk and queries the
        // database.
        for (int n = 1; isTaken(file, tag); n++) {
            file = new File(dir, base + " (" + n + ")" + ext);
        }
        return file;
    }

    private static boolean isTaken(File file, String tag) {
        if (file.exists()) {
            return true;
        }
        // Only exact absolute-path matches count, and rows of the given tag are skipped.
        for (DownloadData other : DownloadData.find(DownloadData.class, "path=?", file.getAbsolutePath())) {
            if (!TextUtils.equals(other.getTag(), tag)) {
                return true;
            }
        }
        return false;
    }

    static String formatSize(long bytes) {
        // Binary units, one decimal below GB and two from GB up; Locale.US keeps '.' as the
        // decimal point. Example: 1536 gives "1.5KB", 5,242,880 gives "5.0MB".
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
    }

    /** One transfer. Writes its record through DownloadData.saveData, so a removed record stays removed. */
    private class DownloadTask implements Runnable {
        /**
         * Fixed at creation; begin compares path to find older tasks that write the same file.
         */
        final String tag;
        final String path;
        private final DownloadData record;
        private final List<DownloadTask> previous;
        /**
         * Released in run's finally however the task ends, so waiting successors always wake.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because stop runs on the main thread while the worker polls these flags.
         */
        private volatile boolean stopped;
        private volatile boolean cancelled;
        /** Set once the record holds a final state (complete or error) written by this task. */
        private boolean ended;

        DownloadTask(DownloadData record, List<DownloadTask> previous) {
            this.record = record;
            this.tag = record.getTag();
            this.path = record.getPath();
            this.previous = previous;
        }

        boolean isStopping() {
            return stopped || cancelled;
        }

        /**
         * Repeat calls only set flags again; a cancel arriving after a stop still suppresses the
         * status-4 write if run's finally has not run yet.
         */
        void stop(boolean cancel) {
            if (cancel) {
                cancelled = true;
            }
            stopped = true;
        }

        @Override
        public void run() {
            try {
                for (DownloadTask task : previous) {
                    // Waits for every older task on this file, so two workers never write it at
                    // once; an interrupt ends this task without a transfer.
                    task.done.await();
                }
                // A stop that came while waiting skips the transfer, and finally still writes
                // status 4 for a plain stop.
                if (!isStopping()) {
                    transfer();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                // Status 4 only for a plain stop that reached no final state; a cancel leaves the
                // record unwritten, and a finished or failed record keeps status 6 or 5.
                if (stopped && !cancelled && !ended) {
                    record.setStatus(4);
                    record.setSpeed(0);
                    DownloadData.saveData(record);
                }
                done.countDown();
                // countDown comes first, so a successor can start on the file as soon as this task
                // is done with it.
                onTaskEnded(this);
            }
        }

        private void transfer() {
            File file = new File(path);
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;

            // A paused or failed download goes on from the end of its partial file.
            long offset = (record.getProgress() > 0 && file.isFile()) ? file.length() : 0;

            // offset uses the file's real length, because progress is only a percentage; progress
            // 0 forces a full restart even when a file exists.
            record.setStatus(1);
            record.setSpeed(0);
            DownloadData.saveData(record);

            try {
                connection = (HttpURLConnection) new URL(record.getUrl()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                // HttpURLConnection follows redirects only within the same protocol.
                connection.setInstanceFollowRedirects(true);
                if (offset > 0) {
                    // Asks for everything after the bytes already on disk: offset 1000 sends
                    // "bytes=1000-".
                    connection.setRequestProperty("Range", "bytes=" + offset + "-");
                }

                int code = connection.getResponseCode();
                // getContentLength returns -1 when the length is unknown or larger than an int, so
                // such bodies have no known total.
                long length = connection.getContentLength();
                long total;

                // A 206 counts only when a range was asked for. The total is offset plus the
                // remaining length, so offset 1000 with Content-Length 500 gives 1500; without a
                // length it comes from Content-Range, or is -1.
                if (code == HttpURLConnection.HTTP_PARTIAL && offset > 0) {
                    total = length >= 0 ? offset + length : totalFromRange(connection.getHeaderField("Content-Range"));
                } else if (code == 416 && offset > 0
                        && totalFromRange(connection.getHeaderField("Content-Range")) == offset) {
                    // The partial file already holds the whole resource.
                    finish(offset);
                    return;
                } else if (code >= 200 && code < 300) {
                    // Any other 2xx, including a 200 from a server that ignored the Range,
                    // restarts from zero and overwrites the file instead of appending.
                    offset = 0;
                    total = length;
                } else {
                    // Other codes, and a 416 that does not confirm the full size, mark the record
                    // failed; the partial file stays.
                    fail();
                    return;
                }

                // Checked after the possibly slow response, so a stop during connect does not open
                // the file.
                if (isStopping()) {
                    return;
                }

                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // Appends only when resuming; otherwise any partial file is truncated.
                output = new FileOutputStream(file, offset > 0);
                input = connection.getInputStream();

                // Status 3 is saved through the first update, before any byte is read.
                record.setStatus(3);
                update(offset, total, 0);

                byte[] buffer = new byte[BUFFER_SIZE];
                long downloaded = offset;
                long lastTime = System.currentTimeMillis();
                long lastBytes = downloaded;
                int read;

                while ((read = input.read(buffer)) != -1) {
                    // Checked before the write, so after a stop no more data reaches the file.
                    if (isStopping()) {
                        return;
                    }
                    output.write(buffer, 0, read);
                    downloaded += read;

                    long now = System.currentTimeMillis();
                    if (now - lastTime >= SAVE_INTERVAL_MS) {
                        // KB per second over the last window: 262,144 bytes in 500 ms gives 256 /
                        // 0.5 = 512.0.
                        double speed = (downloaded - lastBytes) / 1024.0 / ((now - lastTime) / 1000.0);
                        lastTime = now;
                        lastBytes = downloaded;
                        update(downloaded, total, speed);
                    }
                }
                output.flush();

                if (isStopping()) {
                    return;
                }
                // With a known total, a body that ends short counts as failed, and the partial
                // file is kept so a later start can resume it.
                if (total > 0 && downloaded < total) {
                    // The connection ended before the whole file came.
                    update(downloaded, total, 0);
                    fail();
                    return;
                }
                finish(downloaded);
            } catch (IOException | RuntimeException e) {
                // An exception after a stop leaves the final state to run's finally instead of
                // marking the record failed.
                if (!isStopping()) {
                    fail();
                }
            } finally {
                closeQuietly(input);
                closeQuietly(output);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private long totalFromRange(String contentRange) {
            // "bytes 100-199/200" or "bytes */200"
            if (contentRange != null) {
                int slash = contentRange.lastIndexOf('/');
                if (slash >= 0) {
                    try {
                        return Long.parseLong(contentRange.substring(slash + 1).trim());
                    } catch (NumberFormatException e) {
                        return -1;
                    }
                }
            }
            return -1;
        }

        private void update(long downloaded, long total, double speed) {
            // After a stop no progress is written, so nothing from this task comes after the pause
            // write or the caller's removal.
            if (isStopping()) {
                return;
            }
            if (total > 0) {
                // Whole percent, rounded down, computed in long before the cast: 750 of 1000 gives
                // 75.
                record.setProgress((int) (downloaded * 100 / total));
                record.setDownloadPerSize(formatSize(downloaded) + "/" + formatSize(total));
            } else {
                // With an unknown total the stored percentage is left as it was.
                record.setDownloadPerSize(formatSize(downloaded) + "/UNKNOWN");
            }
            record.setSpeed(speed);
            DownloadData.saveData(record);
        }

        private void finish(long size) {
            // ended keeps run's finally from overwriting this with status 4 if a stop arrives
            // afterwards.
            ended = true;
            record.setStatus(6);
            record.setProgress(100);
            record.setSpeed(0);
            // The full size over itself, as in "1.5KB/1.5KB".
            record.setDownloadPerSize(formatSize(size) + "/" + formatSize(size));
            DownloadData.saveData(record);
        }

        private void fail() {
            ended = true;
            record.setStatus(5);
            record.setSpeed(0);
            DownloadData.saveData(record);
        }

        private void closeQuietly(java.io.Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
