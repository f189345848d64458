/*
 * Names the report record table and its single text column. Implementing BaseColumns supplies the
 * _ID column name used as the primary key.
 */
package com.torvinor.framework.module.report.db;

import android.provider.BaseColumns;

public class ReportEntry implements BaseColumns {
    public static final String TABLE_NAME = "report_module_record";
    public static final String COLUMN_NAME_EVENT = "event";
}
