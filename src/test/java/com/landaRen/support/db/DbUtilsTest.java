/*
 * Exercises DbUtils against a Robolectric SQLite file through the annotated Row class. One test
 * saves rows with assigned ids, reads them ordered and limited through Selector, replaces a row
 * saved again with its key, and deletes by id and by entity. The other reopens the same file at
 * version 2 and checks the upgrade listener and the data it keeps.
 */
package com.landaRen.support.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.annotation.Unique;
import com.landaRen.support.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

    /**
     * Maps to table report_row. id is the key and stays 0 in row(), so the first save assigns 1,
     * as checked below.
     */
    @Table(name = "report_row")
    public static class Row {
        @Id
        @Unique
        @Column(column = "id")
        int id;

        @Column(column = "data")
        String data;

        @Column(column = "is_aes")
        boolean isAes;
    }

    private static Row row(String data, boolean aes) {
        Row r = new Row();
        r.data = data;
        r.isAes = aes;
        return r;
    }

    @Test
    public void savedRowsComeBackNewestFirstAndAreDeletedById() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DbUtils db = DbUtils.create(context, "rows.db", 1, null);
        // Before any save the table does not exist, and count answers 0 instead of failing.
        assertFalse(db.tableIsExist(Row.class));
        assertEquals(0, db.count(Row.class));

        // The quote, semicolon and comment marker are plain data here: the string is read back
        // unchanged and the table still holds all three rows.
        Row first = row("a'; drop table report_row; --", false);
        db.saveOrUpdate(first);
        db.saveOrUpdate(row("b", true));
        db.saveOrUpdate(row("c", false));
        assertEquals(1, first.id);
        assertEquals(3, db.count(Row.class));

        // orderBy with true gives descending ids here. With ids 1 to 3 and limit 2, c (id 3) comes
        // back before b (id 2).
        List<Row> newest = db.findAll(Selector.from(Row.class).orderBy("id", true).limit(2));
        assertEquals(2, newest.size());
        assertEquals("c", newest.get(0).data);
        assertEquals("b", newest.get(1).data);
        assertTrue(newest.get(1).isAes);

        // A saved row with its key replaces the stored one.
        first.isAes = true;
        db.saveOrUpdate(first);
        List<Row> all = db.findAll(Row.class);
        assertEquals(3, all.size());
        assertEquals("a'; drop table report_row; --", all.get(0).data);
        assertTrue(all.get(0).isAes);

        db.deleteById(Row.class, 2);
        // The ascending order with limit 1 picks id 1. With id 2 removed just before, only c is
        // left.
        db.deleteAll(new ArrayList<>(db.findAll(Selector.from(Row.class).orderBy("id", false).limit(1))));
        List<Row> left = db.findAll(Row.class);
        assertEquals(1, left.size());
        assertEquals("c", left.get(0).data);
    }

    @Test
    public void anotherVersionCallsTheUpgradeListenerWhichMayAddColumns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DbUtils v1 = DbUtils.create(context, "upgrade.db", 1, null);
        v1.saveOrUpdate(row("kept", false));

        final int[] versions = new int[2];
        DbUtils v2 = DbUtils.create(context, "upgrade.db", 2, (dbUtils, oldVersion, newVersion) -> {
            versions[0] = oldVersion;
            versions[1] = newVersion;
            try {
                dbUtils.execNonQuery("alter table report_row add extra TEXT ");
            } catch (DbException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(1, versions[0]);
        assertEquals(2, versions[1]);
        Cursor c = v2.execQuery("select * from report_row");
        assertTrue(c.getColumnIndex("extra") >= 0);
        c.close();
        assertEquals("kept", v2.findAll(Row.class).get(0).data);
    }
}
