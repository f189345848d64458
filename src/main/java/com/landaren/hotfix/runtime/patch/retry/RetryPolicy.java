/*
 * Counts how many times each patch version has been retried for the current app version. The
 * counts live in a per-identity SQLite table, and Storage remembers which app version they belong
 * to. logRetry adds to a count or, when the app version has changed, clears every row and starts
 * over at 1; isExceedLimit reads a count back and compares it to a limit. Both methods are
 * synchronized on the instance, and each opens and closes its own database helper.
 */
package com.landaren.hotfix.runtime.patch.retry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landaren.hotfix.runtime.helper.Storage;
import com.landaren.hotfix.runtime.patch.retry.db.RetryEntry;
import com.landaren.hotfix.runtime.patch.retry.db.RetryRecordDbHelper;

public class RetryPolicy {

    private final Context mContext;
    private final String mIdentity;
    private final Storage mStorage;

    /**
     * Storage key for the app version that the rows in the retry table belong to.
     */
    private static final String KEY_CURRENT_VERSION = "key_download_retry_version";

    public RetryPolicy(Context context, String identity) {
        mContext = context;
        mIdentity = identity;
        mStorage = Storage.targetInstance(mContext, mIdentity);
    }

    /**
     * Returns false when the stored app version differs from app, because rows left from another
     * app version are stale, or when no row exists for patchVer. Otherwise it is true only if the
     * count has reached the limit: with limit 5, a count of 5 gives true and 4 gives false.
     */
    public synchronized boolean isExceedLimit(String app, String patchVer, int limit) {
        int result = 0;
        String curVer = mStorage.getString(KEY_CURRENT_VERSION);
        if (!app.equals(curVer)) {
            return false;
        }
        RetryRecordDbHelper helper = new RetryRecordDbHelper(mContext, mIdentity);
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = RetryEntry.COLUMN_NAME_PATCH_VERSION + " = ?";
        String[] selectionArgs = {patchVer};
        Cursor cursor = db.query(RetryEntry.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            helper.close();
            return false;
        } else {
            cursor.moveToFirst();
            int times = cursor.getInt(cursor.getColumnIndex(RetryEntry.COLUMN_NAME_RETRY_TIMES));
            result = times >= limit ? 2 : 1;
            cursor.close();
            helper.close();
        }
        return result == 2;
    }


    public synchronized void logRetry(String app, String patchVer) {
        String curVer = mStorage.getString(KEY_CURRENT_VERSION);
        RetryRecordDbHelper helper = new RetryRecordDbHelper(mContext, mIdentity);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Same app version: bump the existing count, e.g. 2 becomes 3, or start a new row at 1.
        if (app.equals(curVer)) {
            String selection = RetryEntry.COLUMN_NAME_PATCH_VERSION + " = ?";
            String[] selectionArgs = {patchVer};
            Cursor cursor = db.query(RetryEntry.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            if (cursor.getCount() == 0) {
                insertFirstRecord(patchVer, db);
            } else {
                cursor.moveToFirst();
                int times = cursor.getInt(cursor.getColumnIndex(RetryEntry.COLUMN_NAME_RETRY_TIMES));
                ContentValues values = new ContentValues();
                values.put(RetryEntry.COLUMN_NAME_RETRY_TIMES, times + 1);
                db.update(RetryEntry.TABLE_NAME, values, selection, selectionArgs);
            }
            cursor.close();
        } else {
            // New app version: remember it, drop every old row, then start this patch at 1.
            mStorage.setString(KEY_CURRENT_VERSION, app);
            db.delete(RetryEntry.TABLE_NAME, null, null);
            insertFirstRecord(patchVer, db);
        }
        helper.close();
    }

    private void insertFirstRecord(String patchVer, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(RetryEntry.COLUMN_NAME_PATCH_VERSION, patchVer);
        values.put(RetryEntry.COLUMN_NAME_RETRY_TIMES, 1);
        db.insert(RetryEntry.TABLE_NAME, null, values);
    }
}
