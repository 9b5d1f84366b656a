// Stand-in for JMessage's ImageContent: an image message's body. The sender's copy has the picked
// file as its local path; the receiver's copy has none until downloadOriginImage copies the
// original into the temp folder.
package cn.jpush.im.android.api.content;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageContent extends MessageContent {
    private static final int FILE_NOT_FOUND = 871309;
    private static final int REQUEST_FAILED = 871102;

    private final File origin;
    private volatile String localPath;

    public ImageContent(File file) {
        origin = file;
        localPath = file.getAbsolutePath();
    }

    private ImageContent(File origin, String localPath) {
        this.origin = origin;
        this.localPath = localPath;
    }

    /** null while the image has not been downloaded. */
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.image;
    }

    @Override
    public MessageContent copyForReceiver() {
        return new ImageContent(origin, null);
    }

    /**
     * Copies the original on a worker thread. The message's progress callback and then the
     * completion callback run on the main thread.
     */
    public void downloadOriginImage(final Message message, final DownloadCompletionCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                int code;
                String desc;
                File file = null;
                // In this stub, the original is a file on the device that gets copied to the temp
                // folder, and a missing file ends with FILE_NOT_FOUND. JMessage's
                // downloadOriginImage instead fetches the original image from the JMessage server.
                if (!origin.isFile()) {
                    code = FILE_NOT_FOUND;
                    desc = "Attached file not found.";
                } else {
                    try {
                        file = copy(message, main);
                        localPath = file.getAbsolutePath();
                        code = 0;
                        desc = "Success";
                    } catch (IOException e) {
                        file = null;
                        code = REQUEST_FAILED;
                        desc = e.toString();
                    }
                }
                final int fCode = code;
                final String fDesc = desc;
                final File fFile = file;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        message.setOnContentDownloadProgressCallback(null);
                        if (callback != null) {
                            callback.onComplete(fCode, fDesc, fFile);
                        }
                    }
                });
            }
        }.start();
    }

    private File copy(Message message, Handler main) throws IOException {
        File dir = new File(System.getProperty("java.io.tmpdir"), "jmessage");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = new File(dir, message.getId() + "_" + origin.getName());
        long total = Math.max(1, origin.length());
        long done = 0;
        int lastPercent = -1;
        InputStream in = new FileInputStream(origin);
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                    done += n;
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress(message, main, done / (double) total);
                    }
                }
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
        if (lastPercent < 100) {
            progress(message, main, 1.0);
        }
        return out;
    }

    private static void progress(final Message message, Handler main, final double fraction) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ProgressUpdateCallback callback = message.getOnContentDownloadProgressCallback();
                if (callback != null) {
                    callback.onProgressUpdate(Math.min(1.0, fraction));
                }
            }
        });
    }
}
