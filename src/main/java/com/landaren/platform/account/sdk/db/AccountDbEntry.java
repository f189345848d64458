/*
 * Holds the table and column names for stored account rows; implementing BaseColumns also brings
 * in the _ID and _COUNT names.
 */
package com.landaren.platform.account.sdk.db;

import android.provider.BaseColumns;

class AccountDbEntry implements BaseColumns {
    public static final String TABLE_NAME = "porte_account_table";

    public static final String COLUMN_MID = "mid";
    public static final String COLUMN_AID = "aid";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_DATA = "data";
}
