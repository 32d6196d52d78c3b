/*
 * Runs file downloads on background threads and relays their events to one registered listener.
 * start puts each new thread's status in downloadMap, keyed by the Download, and starts the thread
 * only if that key was absent. The thread drives a FileDownloader and posts messages whose what
 * codes 10 to 13 mean prepare, progress, finish and fail. Finished or failed downloads leave the
 * map and can be started again.
 */
package com.yq.fm.sdk.download;

import android.os.Handler;
import android.os.Message;

import com.yq.fm.sdk.utils.LogUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件下载
 */
public class FileDownloadManager {
    private static FileDownloadManager instance;
    /**
     * Holds only active downloads, so getDownloadStatus returns null for anything finished, failed
     * or never started.
     */
    private ConcurrentHashMap<Download, DownloadStatus> downloadMap = new ConcurrentHashMap<>();
    public static final int RESPONSE_ERROR = 90;
    public static final int DOWNLOAD_ERROR = 91;
    public static final int FILE_LENGTH_ERROR = 92;
    public static final int CONNECT_ERROR = 93;

    public static FileDownloadManager getInstance() {
        if (instance == null) {
            instance = new FileDownloadManager();
        }
        return instance;
    }

    private FileDownloadManager() {
    }

    public void start(Download info) {
        DownloadThread thread = new DownloadThread(info);
        // The duplicate check uses the Download's equals and hashCode; a second start for an equal
        // key drops the new thread unstarted.
        if (downloadMap.putIfAbsent(info, thread.status) == null) {
            thread.start();
        }
    }

    public DownloadStatus getDownloadStatus(Download info) {
        return downloadMap.get(info);
    }

    public void registerListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    private DownloadListener downloadListener;
    /**
     * Handler(Callback) binds to the Looper of the thread that first calls getInstance, so
     * listener methods run there, not on the download thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int code = msg.what;
            Object obj = msg.obj;
            switch (code) {
                case 10:
                    downloadListener.onPrepare();
                    break;
                case 11:
                    downloadListener.onProgress((DownloadStatus) obj);
                    break;
                case 12:
                    downloadListener.onFinish((DownloadStatus) obj);
                    break;
                case 13:
                    downloadListener.onFail((String) obj);
                    break;
            }
            return false;
        }
    });

    private class DownloadThread extends Thread implements FileDownloader.FileDownloadListener {
        private Download info;
        private DownloadStatus status;
        private int fileLength;
        private String filePath;

        public DownloadThread(Download info) {
            this.info = info;
            this.status = new DownloadStatus();
        }

        @Override
        public void run() {
            status.setStatus(10);
            downloadMap.put(info, status);

            String suffix = info.getSuffix();
            String targetFileName = info.getFileName();
            String downloadDir = info.getDownloadDir() + File.separator;
            filePath = new File(downloadDir, info.getFileName() + suffix).getAbsolutePath();

            File file = new File(downloadDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileDownloader fileDownloader = new FileDownloader(downloadDir, info.getUrl(), targetFileName, 2, suffix, this);
            // The size is read before the download begins, so fileLength is already set when
            // onDownloadSize divides by it.
            fileLength = fileDownloader.getFileSize();
            fileDownloader.download();
        }

        @Override
        public void onDownloadSize(int size) {
            // Acts only while the status is prepare or progress, so reports after finish (12) or
            // fail (13) are ignored.
            if (status.getStatus() <= 11) {
                status.setStatus(11);
                // For example, 500 of 2000 bytes gives 0.25 and a progress of 25; the cast to int
                // truncates.
                float result = (float) size / fileLength;
                int progress = (int) (result * 100);
                status.setProgress(progress);
                status.setDownload(info);
                status.setFileSize(fileLength);
                status.setSavePath(filePath);

                Message msg = new Message();
                msg.obj = status;
                // Reaching the full length sets status 12, removes the entry and sends a finish
                // message instead of a progress one.
                if (size == fileLength) {
                    downloadMap.remove(info);
                    status.setStatus(12);
                    msg.what = 12;
                    handler.sendMessage(msg);
                } else {
                    msg.what = 11;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onDownloadFail(int errorCode) {
            String msg = "";
            // Codes 90 and 92 give a resource-error message, 91 and 93 a retry-after-timeout
            // message, and any other code an empty string.
            switch (errorCode) {
                case RESPONSE_ERROR:
                    msg = "资源错误";
                    break;
                case DOWNLOAD_ERROR:
                    msg = "连接超时，请重试下载";
                    break;
                case FILE_LENGTH_ERROR:
                    msg = "资源错误";
                    break;
                case CONNECT_ERROR:
                    msg = "连接超时，请重试下载";
                    break;
            }
            status.setStatus(13);
            downloadMap.remove(info);
            Message message = new Message();
            message.obj = msg;
            message.what = 13;
            LogUtils.e("YQFMSDK", "FileDownLoadManager: 下载失败");
            handler.sendMessage(message);
        }

        @Override
        public void onPrepare() {
            Message message = new Message();
            message.what = 10;
            handler.sendMessage(message);
        }
    }


}
