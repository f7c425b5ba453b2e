/*
 * Asks the system media scanner to index one file: scan() stores the path and MIME type on a fresh
 * instance, then connects; once connected, the client starts the scan, and when the scan completes
 * it disconnects.
 */
package com.telredex.app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

public class MediaScanner {
    // Each scan has its own scanner, so a second scan started before the first one ends
    // leaves the first one's file and connection alone.
    private MediaScannerConnectionClient mscClient;
    private MediaScannerConnection msc;

    private String savedFullPath;
    private String savedMimeType;

    {
        // The callbacks reach msc and the saved fields through the enclosing instance, so scan()
        // must set all three before calling connect().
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
        MediaScanner scanner = new MediaScanner();
        scanner.savedFullPath = fullPath;
        scanner.savedMimeType = mimeType;

        scanner.msc = new MediaScannerConnection(context, scanner.mscClient);
        scanner.msc.connect();
    }
}
