/*
 * Names the event report table and its single event text column, alongside the _ID inherited from
 * BaseColumns.
 */
package com.landaren.platform.account.sdk.report.db;

import android.provider.BaseColumns;

class ReportEntry implements BaseColumns {
    public static final String TABLE_NAME = "porte_event_report";

    public static final String COLUMN_NAME_EVENT = "event";
}
