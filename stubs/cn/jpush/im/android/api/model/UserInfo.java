// Stand-in for JMessage's UserInfo: one user of the in-memory chat service (see JMessageClient).
package cn.jpush.im.android.api.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;

import java.io.File;

/**
 * Avatars come only from the local file given to setAvatarFile, and nothing is fetched from
 * JMessage's server, unlike the real UserInfo, which can download an avatar that is not on the
 * device.
 */
public class UserInfo {

    /** Which field updateMyInfo copies. */
    public enum Field {
        nickname
    }

    private static final int AVATAR_NOT_SET = 871311;
    private static final int FILE_NOT_FOUND = 871309;

    private final String userName;
    private final String appKey;
    private volatile String nickname;
    private volatile File avatar;

    public UserInfo(String userName, String appKey) {
        this.userName = userName;
        this.appKey = appKey;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** The stand-in's own: set by JMessageClient.updateUserAvatar. */
    public void setAvatarFile(File avatar) {
        this.avatar = avatar;
    }

    /** Decodes the avatar file on a worker thread and answers on the main thread. */
    public void getAvatarBitmap(final GetAvatarBitmapCallback callback) {
        final File file = avatar;
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (file == null) {
                            callback.gotResult(AVATAR_NOT_SET, "User avatar not specified.", null);
                        } else if (bitmap == null) {
                            callback.gotResult(FILE_NOT_FOUND, "Attached file not found.", null);
                        } else {
                            callback.gotResult(0, "Success", bitmap);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public String toString() {
        return "UserInfo{userName='" + userName + "', appKey='" + appKey + "', nickname='" + nickname + "'}";
    }
}
