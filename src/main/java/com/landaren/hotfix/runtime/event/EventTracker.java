/*
 * Static event pipeline. track wraps an event and its detail into a Message for a background
 * "report-thread" Handler, which forwards it to every registered IReport on the main thread.
 * PATCH_APPLY events are deduplicated through an SQLite table keyed by signature, so each
 * signature is reported once until clearPrePatchStatus empties the table. init must run before any
 * track call, because sHandler is only created there.
 */
package com.landaren.hotfix.runtime.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.landaren.hotfix.runtime.event.db.ReportRecordDbHelper;

import java.util.ArrayList;
import java.util.List;

public class EventTracker {
    private static Handler sHandler;
    /**
     * Bound to the main looper so reporters are always called on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * init appends to this list, so repeated init calls accumulate reporters.
     */
    private static final List<IReport> sReportList = new ArrayList<>();

    private static Context sContext;
    private static String sIdentity;

    public static void init(Context context, List<IReport> reportList,
                            String supervisorIdentity) {
        sReportList.addAll(reportList);
        // The application context is kept in a static field because an Activity context held there
        // would outlive the Activity.
        sContext = context.getApplicationContext();
        sIdentity = supervisorIdentity;
        initReportThread();
    }

    private static void initReportThread() {
        HandlerThread reportThread = new HandlerThread("report-thread");
        reportThread.start();
        sHandler = new Handler(reportThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                MsgObject object = (MsgObject) msg.obj;
                // Routing is by what, which carries the event code.
                if (msg.what == ElektoEvent.PATCH_APPLY.code) {
                    EventTracker.reportPatchApply(object.event, object.detail);
                }
                else EventTracker.dispatchReport(object.event, object.detail);
            }
        };
    }

    /**
     * This is synchronized with clearPrePatchStatus so a clear cannot fall between the lookup and
     * the insert. For example, the first "com.x.Foo#3" finds no row, is inserted and dispatched; a
     * second finds one row and is dropped.
     */
    private static synchronized void reportPatchApply(ElektoEvent event, String detail) {
        SQLiteOpenHelper dbHelper = new ReportRecordDbHelper(sContext, sIdentity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("elekto_report_record",
                null,
                "sig = ?", new String[]{detail},
                null, null, null);

        if (cursor.getCount() == 0) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("sig", detail);
            db.insert("elekto_report_record", null, initialValues);
            dispatchReport(event, detail);
        }
        cursor.close();
        dbHelper.close();
    }

    /**
     * Reporters run in registration order, and the supervisor comes last because the config
     * builder appends it.
     */
    private static void dispatchReport(final ElektoEvent event, final String detail) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IReport reporter : sReportList) {
                    reporter.report(event, detail);
                }
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    public static void track(ElektoEvent event) {
        // An empty detail string is sent when no detail is given.
        track(event, "");
    }

    @SuppressWarnings("WeakerAccess")
    public static void track(ElektoEvent event, String detail) {
        MsgObject object = new MsgObject(event, detail);
        Message msg = obtainMessage(event.code, object);
        sHandler.sendMessage(msg);
    }

    /**
     * Message.obtain reuses a pooled message instead of allocating one.
     */
    private static Message obtainMessage(int what, Object object) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        return message;
    }

    @SuppressWarnings("WeakerAccess")
    public static synchronized void clearPrePatchStatus(){
        ReportRecordDbHelper dbHelper = new ReportRecordDbHelper(sContext, sIdentity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("elekto_report_record",null,null);
        dbHelper.close();
    }

    /**
     * Carries the event and detail through Message.obj to the report thread.
     */
    private static class MsgObject {
        String detail;
        ElektoEvent event;

        public MsgObject(ElektoEvent event, String detail) {
            this.detail = detail;
            this.event = event;
        }
    }
}
