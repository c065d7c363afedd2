/*
 * Notices screenshots by observing the internal and external image tables of the media store. When
 * either observer fires, the newest row by DATE_ADDED is read and its time and path are checked.
 * The path reaches the listener only if it contains a screenshot keyword, is timed after
 * startListen and differs from the last path reported. init must supply the context before
 * startListen. Both observers post to the main looper, so the query and the listener run on the
 * main thread.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the media store for new images and reports those whose path names a screenshot.
 */
public class ScreenShotListenManager {

    /**
     * Matched as substrings of the lowercased path, so "/Pictures/Screenshots/Screenshot_1.png"
     * matches "screenshot".
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };

    /**
     * DATE_TAKEN is in milliseconds and DATE_ADDED in seconds. handleMediaContentChange converts
     * the latter.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };

    private static ScreenShotListenManager instance = null;

    private Context mContext;
    private OnScreenShotListener mListener;
    /**
     * Wall-clock milliseconds at startListen. Images timed earlier are not reported.
     */
    private long mStartListenTime;
    /**
     * The path last reported. An image seen through both observers, or through repeated change
     * events, is reported once.
     */
    private String mLastPath;
    private MediaContentObserver mInternalObserver;
    private MediaContentObserver mExternalObserver;

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    public static ScreenShotListenManager getInstance() {
        if (instance == null) {
            instance = new ScreenShotListenManager();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // Unregisters any earlier observers first, so repeated calls don't leave two pairs
        // registered.
        stopListen();
        // Resetting the start time and the last path makes a restart ignore images from before it.
        mStartListenTime = System.currentTimeMillis();
        mLastPath = null;
        Handler handler = new Handler(Looper.getMainLooper());
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        // notifyForDescendants is true, so changes under row URIs fire the observer, not only
        // changes to the table URI.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    public void stopListen() {
        if (mInternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
            mExternalObserver = null;
        }
    }

    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            // An empty table or a null cursor returns without reporting anything.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
            if (dateTaken <= 0) {
                // When DATE_TAKEN is unset or zero, DATE_ADDED is used, scaled to milliseconds: 5
                // s becomes 5000 ms.
                dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000;
            }
            handleMediaRowData(path, dateTaken);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void handleMediaRowData(String path, long dateTaken) {
        // E.g. a screenshot timed 1 ms before startListen is skipped. So is a camera photo whose
        // path has no keyword.
        if (path == null || dateTaken < mStartListenTime || path.equals(mLastPath) || !isScreenShotPath(path)) {
            return;
        }
        // Recorded even when no listener is set.
        mLastPath = path;
        if (mListener != null) {
            mListener.onShot(path);
        }
    }

    private boolean isScreenShotPath(String path) {
        String lowerPath = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lowerPath.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remembers which table it watches, because onChange here doesn't say which one changed.
     */
    private class MediaContentObserver extends ContentObserver {

        private final Uri mContentUri;

        MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaContentChange(mContentUri);
        }
    }
}
