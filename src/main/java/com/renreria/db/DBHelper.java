/*
 * Creates and migrates the app's SQLite database, with three tables: Sender, Faxinfo and
 * FaxFolder. A fresh install builds all three tables from the CREATE_TABLE_* strings in onCreate.
 * An existing file at an older version is brought up to the same columns by onUpgrade. A schema
 * change therefore has to be made both in the matching CREATE string and as a new upgrade step,
 * with DATABASE_VERSION raised.
 */
package com.renreria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据操作帮助类
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "SimpleFax.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Uses the fixed file name and current version, so this constructor goes through the onCreate
     * and onUpgrade logic below.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Lets the caller pick the file name, cursor factory and version; the same onCreate and
     * onUpgrade still run against whatever version is given.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no schema yet, so each table is created here with
        // every current column and no upgrade step is applied afterwards.
        db.execSQL(CREATE_TABLE_SENDER);
        db.execSQL(CREATE_TABLE_FAXINFO);
        db.execSQL(CREATE_TABLE_FOLDER);

    }

    // 建立寄件人和接收人信息表
    private static final String CREATE_TABLE_SENDER = "CREATE TABLE  Sender("
            + "uuid INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT," + "phone TEXT,"
            + "email TEXT," + "faxnumber VARCHAR," + "recipientname VARCHAR," + "recipientemail VARCHAR,"
            + "recipientfax VARCHAR," + "recipientphone VARCHAR," + "subject VARCHAR," + "flags VARCHAR,"
            + "comments VARCHAR," + "coverpage_path VARCHAR," + "coverpage_createdate VARCHAR"
            + ")";

    // 建立发件箱数据表

    //errormessage  错误的提示信息
    private static final String CREATE_TABLE_FAXINFO = "CREATE TABLE  Faxinfo("
            + "uuid INTEGER PRIMARY KEY AUTOINCREMENT," + "date TEXT," + "pages INTEGER,"
            + "cost INTEGER," + "recipient TEXT," + "status INTEGER," + "path TEXT,"
            + "number TEXT," + "tittle TEXT," + "faxid TEXT," + "errormessage VARCHAR," + "coverpageID INTEGER," +
            "folderID INTEGER,"+"countryIndex VARCHAR"
            + ")";

    // 建立文件夹数据表
    private static final String CREATE_TABLE_FOLDER = "CREATE TABLE  FaxFolder("
            + "uuid INTEGER PRIMARY KEY AUTOINCREMENT," + "credtedate TEXT," + "name TEXT" + ")";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case ends in break, so nothing falls through: case 1 repeats the version-2 steps
        // itself. For example, a database stored at version 2 only creates FaxFolder and adds
        // folderID and countryIndex. The default case makes no change.
        switch (oldVersion) {
            case 1:
                // These ALTERs bring a version-1 Faxinfo and Sender up to the columns that
                // CREATE_TABLE_FAXINFO and CREATE_TABLE_SENDER define.
                db.execSQL("ALTER TABLE Faxinfo ADD COLUMN errormessage VARCHAR");
                db.execSQL("ALTER TABLE Faxinfo ADD COLUMN coverpageID INTEGER");
                db.execSQL("ALTER TABLE Sender ADD COLUMN faxnumber VARCHAR");
                db.execSQL("ALTER TABLE Sender ADD COLUMN recipientname VARCHAR");
                db.execSQL("ALTER TABLE Sender ADD COLUMN recipientemail VARCHAR");
                db.execSQL("ALTER TABLE Sender ADD COLUMN recipientfax VARCHAR");
                db.execSQL("ALTER TABLE Sender ADD COLUMN recipientphone VARCHAR");
                db.execSQL("ALTER TABLE Sender ADD COLUMN subject VARCHAR");
                db.execSQL("ALTER TABLE Sender ADD COLUMN flags VARCHAR");
                db.execSQL("ALTER TABLE Sender ADD COLUMN comments VARCHAR");
                db.execSQL("ALTER TABLE Sender ADD COLUMN coverpage_path VARCHAR");
                db.execSQL("ALTER TABLE Sender ADD COLUMN coverpage_createdate VARCHAR");
                // Version 1 had no FaxFolder table, so it is created here before folderID is added
                // to Faxinfo, just as case 2 does.
                db.execSQL(CREATE_TABLE_FOLDER);
                db.execSQL("ALTER TABLE Faxinfo ADD COLUMN folderID INTEGER");
                db.execSQL("ALTER TABLE Faxinfo ADD COLUMN countryIndex VARCHAR");

                break;
            case 2:
                db.execSQL(CREATE_TABLE_FOLDER);
                db.execSQL("ALTER TABLE Faxinfo ADD COLUMN folderID INTEGER");
                db.execSQL("ALTER TABLE Faxinfo ADD COLUMN countryIndex VARCHAR");
                break;
            default:
                break;
        }
    }

}
