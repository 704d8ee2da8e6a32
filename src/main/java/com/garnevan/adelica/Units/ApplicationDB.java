/*
 * Defines the local SQLite schema as six CREATE TABLE IF NOT EXISTS statements and runs them
 * through SQLiteOpenHelper. onCreate runs them when the database file is first made, onUpgrade
 * reruns onCreate on a version change, and CreateNewTables runs them again on demand against an
 * existing file. Because every statement uses IF NOT EXISTS, repeating them only adds missing
 * tables and never alters or drops existing ones.
 */
package com.garnevan.adelica.Units;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ApplicationDB extends SQLiteOpenHelper {
    /**
     * The tabs and spaces inside these strings are plain whitespace to SQLite; each table keys
     * rows on an INTEGER NOT NULL PRIMARY KEY id.
     */
    static String tblMatchTypes = "CREATE TABLE IF NOT EXISTS MatchTypes (" +
            "\t\t" +
            " \t\t\t  id\t    \tINTEGER NOT NULL PRIMARY KEY," +
            "  \t\t\t\t\t  title \t    TEXT," +
            "\t\t\t\t\t  img_logo   \tTEXT," +
            "\t\t\t\t\t  img_base64   \tTEXT)";

    static String tblShop = "CREATE TABLE IF NOT EXISTS Shop (" +
            "\t\t" +
            " \t\t\t  id\t    \tINTEGER NOT NULL PRIMARY KEY," +
            "  \t\t\t\t\t  image_path   \tTEXT," +
            "\t\t\t\t\t  img_base64   \tTEXT)";

    static String tblChargeTypes = "CREATE TABLE IF NOT EXISTS ChargeTypes (" +
            "\t\t" +
            " \t\t\t  id\t    \tINTEGER NOT NULL PRIMARY KEY," +
            "  \t\t\t\t\t  title \t    TEXT," +
            "\t\t\t\t\t  img_logo   \tTEXT," +
            "\t\t\t\t\t  img_base64   \tTEXT)";

    static String tblStadiums = "CREATE TABLE IF NOT EXISTS Stadiums (" +
            "\t\t" +
            " \t\t\t  id\t    \tINTEGER NOT NULL PRIMARY KEY," +
            "  \t\t\t\t\t  title \t    TEXT," +
            "\t\t\t\t\t  img_logo   \tTEXT," +
            "\t\t\t\t\t  img_base64   \tTEXT)";

    static String tblAlertedGames = "CREATE TABLE IF NOT EXISTS AlertedGames (" +
            "\t\t" +
            " \t\t\t  id\t    \tINTEGER NOT NULL PRIMARY KEY," +
            "  \t\t\t\t\t  match_id \t    INTEGER," +
            "\t\t\t\t\t  is_alerted   \tINTEGER)";

    static String tblPublicMessages = "CREATE TABLE IF NOT EXISTS PublicMessages (" +
            "\t\t" +
            " \t\t\t  id\t    \tINTEGER NOT NULL PRIMARY KEY)";

    public ApplicationDB(Context context) {
        // Opens the file Adel.db3 at schema version 1; raising that number makes the helper call
        // onUpgrade on the next open.
        super(context, "Adel.db3", null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(tblMatchTypes);
        db.execSQL(tblShop);
        db.execSQL(tblChargeTypes);
        db.execSQL(tblStadiums);
        db.execSQL(tblAlertedGames);
        db.execSQL(tblPublicMessages);
    }

    /**
     * getReadableDatabase opens or creates the file, and on a fresh file onCreate has already run
     * these statements, so the repeated calls then change nothing.
     */
    public static void CreateNewTables(Context lContext) {
        ApplicationDB db = new ApplicationDB(lContext);
        db.getReadableDatabase().execSQL(tblMatchTypes);
        db.getReadableDatabase().execSQL(tblShop);
        db.getReadableDatabase().execSQL(tblChargeTypes);
        db.getReadableDatabase().execSQL(tblStadiums);
        db.getReadableDatabase().execSQL(tblAlertedGames);
        db.getReadableDatabase().execSQL(tblPublicMessages);
    }

    /**
     * Since onCreate only adds missing tables, an upgrade cannot change the columns of a table
     * that already exists.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
