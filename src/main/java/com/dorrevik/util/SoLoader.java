package com.dorrevik.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorrevik.InitListener;
import com.dorrevik.data.DataStore;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.download.FileDownloader;

import java.io.File;

public final class SoLoader {
    public static final String SO_VERSION_KEY = "dcn_so";
    private Context context;
    public InitListener listener;

    public SoLoader(Context context, InitListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void updateSo(final String version, final String url) {
        final String currentVersion = getSoVersion(context);

        final String targetPath = context.getFilesDir()
                + "/libdcn_dynamic.so";

        if (version == null) {
            listener.onInitFinish(false);
            return;
        }

        if (version.equals(currentVersion)) {
            loadLibrary(targetPath);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public final void run() {
                Looper.prepare();
                boolean ok = new FileDownloader().download(url, targetPath);
                if (ok) {
                    PrefsStore.putString(context, SO_VERSION_KEY, version);
                    loadLibrary(targetPath);
                } else if (listener != null) {
                    listener.onInitFinish(ok);
                }
                // quit once the messages queued above are handled
                new Handler().post(new Runnable() {
                    @Override
                    public final void run() {
                        Looper.myLooper().quit();
                    }
                });
                Looper.loop();
            }
        }).start();
    }

    public static String getSoVersion(Context context) {
        String version = PrefsStore.getString(context,
                SO_VERSION_KEY);
        return TextUtils.isEmpty(version) ? "2.0" : version;
    }

    private void loadLibrary(final String path) {
        boolean ok = tryLoad(path);
        if (ok) {
            DataStore.init(context);
        }
        if (listener != null) {
            listener.onInitFinish(ok);
        }
    }

    private boolean tryLoad(final String path) {
        DatabaseUtil.unload();
        String realSoPath = path;
        if (!isExistingFile(realSoPath)) {
            // fall back to the locations of the library bundled with the app
            File filesDir = context.getFilesDir();
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
            String dirName = filesDir.getParentFile().getAbsolutePath();
            realSoPath = dirName + "/" + "lib/libdcn_dynamic.so";
            if (!(new File(realSoPath).exists())) {
                realSoPath = "/data/app-lib/" + context.getPackageName()
                        + "-1/libdcn_dynamic.so";
                if (!(new File(realSoPath).exists())) {
                    realSoPath = "/data/app/" + context.getPackageName()
                            + "-1/lib/arm/libdcn_dynamic.so";
                }
            }
        }
        return DatabaseUtil.load(realSoPath);
    }

    private static boolean isExistingFile(String path) {

        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
