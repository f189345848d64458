/*
 * Names the table and sig column of the report record store; _ID comes from BaseColumns.
 */
package com.landaren.hotfix.runtime.event.db;

import android.provider.BaseColumns;

public class ReportEntry implements BaseColumns {
    public static final String TABLE_NAME = "elekto_report_record";

    public static final String COLUMN_NAME_SIG = "sig";
}
