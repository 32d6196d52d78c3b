/*
 * download checks its inputs, creates the target directory and starts a thread that streams the
 * HTTP body into dist.zip. The thread posts numbered messages to a Handler, whose callback
 * forwards each one to DownloadCallBack: 0 begin, 1 progress, 2 finish, 3 error. sdFile and
 * downloadCallBack are instance fields shared by the thread and the handler, so a second download
 * on the same instance replaces them for any messages still queued. getDistDir separately picks a
 * cache directory under external or internal storage.
 */
package com.yq.sdk.common.http;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file to <zipPath>/dist.zip on a worker thread and relays results through a
 * Handler.
 */
public class DownloadDist {

    /**
     * Read on the handler's thread and null-checked there before each callback.
     */
    DownloadCallBack downloadCallBack;

    /**
     * The context argument is not stored or used.
     */
    public DownloadDist(Context context) {

    }

    private File sdFile;
    private String fileUrl;

    private class MyHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // The what codes match those the download thread sends: 0 begin, 1 progress, 2 finish,
            // 3 error.
            switch (msg.what) {
                case 0:
                    if (downloadCallBack != null)
                        downloadCallBack.begin(msg.arg1);
                    break;
                case 1:
                    if (downloadCallBack != null)
                        downloadCallBack.progress(msg.arg1);
                    break;
                case 2:
                    if (downloadCallBack != null)
                        downloadCallBack.finish(sdFile.getAbsolutePath(), sdFile);
                    break;
                case 3:
                    if (downloadCallBack != null)
                        downloadCallBack.error("下载错误");
                    break;
            }
            // Returning false lets Handler.handleMessage also run, which a plain Handler leaves
            // empty.
            return false;
        }
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so the instance
     * must be created on a Looper thread, and every callback runs there.
     */
    private Handler handler = new Handler(new MyHandler());

    public void download(final String fileUrl, String zipPath, DownloadCallBack downloadCallBack) {
        this.downloadCallBack = downloadCallBack;
        if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(zipPath)) {
            // Empty input is reported at once on the caller's thread, without the handler, and
            // downloadCallBack must be non-null here.
            downloadCallBack.error("地址为空");
            return;
        }
        this.fileUrl = fileUrl;
        File zipDir = new File(zipPath);
        if (!zipDir.exists()) {
            // The mkdirs result is ignored; if it fails, the FileOutputStream below throws, which
            // becomes message 3.
            zipDir.mkdirs();
        }
        sdFile = new File(zipDir, "dist.zip");
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;
                try {
                    URL url = new URL(fileUrl);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout is set, so a stalled read can block this thread
                    // with no limit.
                    httpURLConnection.setConnectTimeout(30 * 1000);
                    httpURLConnection.connect();
                    // getContentLength returns -1 when the length is unknown, and begin then
                    // receives -1.
                    int fileLength = httpURLConnection.getContentLength();
                    Message message = handler.obtainMessage(0, fileLength, fileLength);
                    handler.sendMessage(message);
                    in = httpURLConnection.getInputStream();
                    out = new FileOutputStream(sdFile);
                    byte[] buf = new byte[1024];
                    int len = 0;
                    int sum = 0;
                    while ((len = in.read(buf)) != -1) {
                        sum += len;
                        out.write(buf, 0, len);
                        // One message per read of at most 1024 bytes, with arg1 holding the
                        // running total; a 3,000-byte body sends at least three, the last with
                        // 3000.
                        Message progressMessage = handler.obtainMessage(1, sum, sum);
                        handler.sendMessage(progressMessage);
                    }
                    in.close();
                    out.close();
                    // Sent only after both streams are closed, so finish sees a complete file.
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a bad URL or a write error, maps to message 3; a
                    // partly written dist.zip stays on disk.
                    handler.sendEmptyMessage(3);
                } finally {
                    // Closes what a failed read or write left open; closing again is harmless.
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    public interface DownloadCallBack {
        void begin(int max);

        void progress(int receivedBytes);

        void finish(String path, File file);

        void error(String msg);

    }

    public static File getDistDir(Context context, String cacheDirName) {
        // True when external storage is mounted read-write.
        boolean isHasSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // True when external storage is built in rather than removable.
        boolean isNotRemoveable = !Environment.isExternalStorageRemovable();
        String cachePath;
        // External storage is chosen when mounted or when it is built-in, unless
        // getExternalFilesDir returns null (storage unavailable); then the internal cache is used.
        File externalDir = (isHasSDCard || isNotRemoveable) ? context.getExternalFilesDir("yqCacheDir") : null;
        // A null externalDir falls back to the app's internal cache directory.
        if (externalDir != null) {
            //外部存储路径
            cachePath = externalDir.getPath();
        } else {
            //内部存储路径
            cachePath = context.getCacheDir().getPath();
        }
        //文件路径拼接
        cachePath = cachePath + File.separator + cacheDirName;

        // The returned directory is not created here.
        return new File(cachePath);
    }

}
