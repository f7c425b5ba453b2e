package com.telredex.app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

public class MediaScanner {
    private static MediaScannerConnectionClient mscClient;
    private static MediaScannerConnection msc;

    private static String savedFullPath;
    private static String savedMimeType;

    static {
        mscClient = new MediaScannerConnectionClient() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                msc.disconnect();
            }

            @Override
            public void onMediaScannerConnected() {
                try {
                    msc.scanFile(savedFullPath, savedMimeType);
                } catch (Exception e) {
                }
            }
        };
    }

    public static void scan(Context context, String fullPath, String mimeType) {
        savedFullPath = fullPath;
        savedMimeType = mimeType;

        msc = new MediaScannerConnection(context, mscClient);
        msc.connect();
    }
}
