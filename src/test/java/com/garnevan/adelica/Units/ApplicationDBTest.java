/*
 * Checks under Robolectric that the tables ApplicationDB.CreateNewTables makes can be used through
 * a writable ApplicationDB. It inserts one MatchTypes row and reads two of its columns back, then
 * runs a count query on five more tables, which fails if any of them is absent.
 */
package com.garnevan.adelica.Units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDBTest {
    @Test
    public void schemaAsSplashCreatesItHoldsARow() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        ApplicationDB.CreateNewTables(context);
        SQLiteDatabase db = new ApplicationDB(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", 3);
        values.put("title", "لیگ برتر");
        values.put("img_logo", "types/3.png");
        values.put("img_base64", "AAAA");
        db.insert("MatchTypes", null, values);
        Cursor cursor = db.rawQuery("SELECT title, img_base64 FROM MatchTypes WHERE id = 3", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("لیگ برتر", cursor.getString(0));
        assertEquals("AAAA", cursor.getString(1));
        cursor.close();
        // A count(*) query always yields exactly one row, so this loop only proves that each table
        // exists: on a missing table rawQuery throws and the test fails.
        for (String table : new String[]{"Shop", "ChargeTypes", "Stadiums", "AlertedGames", "PublicMessages"}) {
            Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null);
            assertTrue(c.moveToFirst());
            c.close();
        }
    }
}
