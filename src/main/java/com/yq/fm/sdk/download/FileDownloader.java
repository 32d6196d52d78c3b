/*
 * Downloads one HTTP resource into a preallocated file using several threads, each requesting a
 * byte range and writing it at its own offset. download() first calls getFileSize(), then sizes
 * the file, starts the threads and polls them while reporting progress through the listener. The
 * threads share downloadSize, which is updated under the object lock, and the failed flag, which
 * stops every read loop once any part fails. All errors go through fail(), so the listener hears
 * of at most one failure.
 */
package com.yq.fm.sdk.download;

import com.yq.fm.sdk.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程文件下载：按 Range 分段，每个线程下载一段写入 downloadDir/fileName+suffix
 */
public class FileDownloader {
    private final String downloadDir;
    private final String downloadUrl;
    private final String fileName;
    private final int threadNum;
    private final String suffix;
    private final FileDownloadListener listener;

    /**
     * Zero until getFileSize() reads a positive Content-Length; after that the value is reused
     * without another request.
     */
    private int fileSize;
    /**
     * Sum of the bytes written by all threads. It is volatile so the polling thread sees updates,
     * while append() serializes the read-modify-write.
     */
    private volatile int downloadSize;
    /**
     * Set once by fail() and never cleared; after that, getFileSize() answers without making a new
     * request.
     */
    private volatile boolean failed;

    public FileDownloader(String downloadDir, String downloadUrl, String fileName, int threadNum, String suffix, FileDownloadListener listener) {
        this.downloadDir = downloadDir;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.threadNum = threadNum;
        this.suffix = suffix;
        this.listener = listener;
    }

    /**
     * 文件大小（Content-Length），取不到时回调下载失败并返回 0
     */
    public int getFileSize() {
        // A known size or an earlier failure skips the network request.
        if (fileSize > 0 || failed) {
            return fileSize;
        }
        HttpURLConnection conn = null;
        try {
            conn = openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Each failure branch leaves fileSize at 0, which download() treats as the signal
                // to stop.
                fail(FileDownloadManager.RESPONSE_ERROR);
            } else if (conn.getContentLength() <= 0) {
                fail(FileDownloadManager.FILE_LENGTH_ERROR);
            } else {
                fileSize = conn.getContentLength();
            }
        } catch (IOException e) {
            LogUtils.e("FileDownloader", "连接失败：" + e);
            fail(FileDownloadManager.CONNECT_ERROR);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return fileSize;
    }

    /**
     * 开始下载，直到所有线程结束才返回
     */
    public void download() {
        if (getFileSize() <= 0) {
            return;
        }
        listener.onPrepare();
        // An existing file with this name is opened in place and resized, not deleted first.
        File saveFile = new File(downloadDir, fileName + suffix);
        try {
            RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
            // Preallocating the full length lets each thread seek to its offset and write its
            // block independently.
            file.setLength(fileSize);
            file.close();
        } catch (IOException e) {
            LogUtils.e("FileDownloader", "创建文件失败：" + e);
            fail(FileDownloadManager.DOWNLOAD_ERROR);
            return;
        }

        // Ceiling division so the blocks cover the whole file. For example, fileSize 10 and
        // threadNum 3 give block 4 and ranges 0-3, 4-7, 8-9. With fileSize 2 and threadNum 3,
        // block is 1 and only two threads start.
        int block = (fileSize + threadNum - 1) / threadNum;
        List<DownloadThread> threads = new ArrayList<>();
        for (int start = 0; start < fileSize; start += block) {
            // end is inclusive, matching the HTTP Range header format.
            DownloadThread thread = new DownloadThread(saveFile, start, Math.min(start + block, fileSize) - 1);
            threads.add(thread);
            thread.start();
        }
        try {
            for (DownloadThread thread : threads) {
                // Joining with a 500 ms timeout lets progress be reported about twice a second
                // while the thread runs; a finished thread's join returns at once.
                thread.join(500);
                while (thread.isAlive()) {
                    // Progress is not reported here once the total reaches fileSize; the full-size
                    // report is left to the check after the loop, so it is sent once.
                    if (!failed && downloadSize < fileSize) {
                        listener.onDownloadSize(downloadSize);
                    }
                    thread.join(500);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before reporting failure, so code further up can still
            // see the interruption.
            Thread.currentThread().interrupt();
            fail(FileDownloadManager.DOWNLOAD_ERROR);
            return;
        }
        if (failed) {
            return;
        }
        // A short total means some range delivered fewer bytes than requested without throwing,
        // and it counts as a failed download.
        if (downloadSize == fileSize) {
            listener.onDownloadSize(downloadSize);
        } else {
            LogUtils.e("FileDownloader", "下载不完整：" + downloadSize + "/" + fileSize);
            fail(FileDownloadManager.DOWNLOAD_ERROR);
        }
    }

    private HttpURLConnection openConnection() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
        // Connect and read timeouts of 10 seconds each; a stall surfaces as an IOException.
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        // Asks for the uncompressed body, so Content-Length and the byte ranges refer to the
        // file's own bytes.
        conn.setRequestProperty("Accept-Encoding", "identity");
        return conn;
    }

    /**
     * synchronized because += on a volatile is not atomic; without the lock, concurrent threads
     * could lose counts and fail the completeness check.
     */
    private synchronized void append(int size) {
        downloadSize += size;
    }

    /**
     * 只回调第一次失败，其余线程随之停止
     */
    private synchronized void fail(int errorCode) {
        // Marks the failure before calling the listener; the read loops test failed and stop after
        // their current buffer.
        if (!failed) {
            failed = true;
            listener.onDownloadFail(errorCode);
        }
    }

    private class DownloadThread extends Thread {
        private final File saveFile;
        private final int start;
        private final int end;

        DownloadThread(File saveFile, int start, int end) {
            this.saveFile = saveFile;
            this.start = start;
            this.end = end;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile file = null;
            try {
                conn = openConnection();
                // Inclusive range, for example "bytes=0-3" for the first of three blocks of a
                // 10-byte file.
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
                int code = conn.getResponseCode();
                // 服务器忽略 Range 时，只有整个文件这一段可以接受
                if (code != HttpURLConnection.HTTP_PARTIAL
                        && !(code == HttpURLConnection.HTTP_OK && start == 0 && end == fileSize - 1)) {
                    LogUtils.e("FileDownloader", "分段下载响应错误：" + code);
                    fail(FileDownloadManager.RESPONSE_ERROR);
                    return;
                }
                InputStream in = conn.getInputStream();
                file = new RandomAccessFile(saveFile, "rw");
                // Each thread writes only inside its own range, so writes through the separate
                // RandomAccessFile handles never overlap.
                file.seek(start);
                byte[] buffer = new byte[8192];
                int len;
                // Testing failed before each read makes every thread stop soon after another
                // thread fails.
                while (!failed && (len = in.read(buffer)) != -1) {
                    file.write(buffer, 0, len);
                    append(len);
                }
                in.close();
            } catch (IOException e) {
                LogUtils.e("FileDownloader", "分段下载失败：" + e);
                fail(FileDownloadManager.DOWNLOAD_ERROR);
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Callbacks run on the threads that reach them: onPrepare and progress on the download()
     * caller, and onDownloadFail on whichever thread called fail().
     */
    public interface FileDownloadListener {
        /**
         * 开始下载
         */
        void onPrepare();

        /**
         * 已下载的字节数
         */
        void onDownloadSize(int size);

        /**
         * 下载失败，错误码见 FileDownloadManager
         */
        void onDownloadFail(int errorCode);
    }
}
