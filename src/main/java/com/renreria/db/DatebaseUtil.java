/*
 * Holds one writable database for its lifetime and maps rows of Faxinfo, Sender and FaxFolder to
 * and from FaxInfoDao, CoverPageDao and FolderDao. Each read runs a query, copies every returned
 * row into a new list by column name and closes the cursor. Inserts and updates build
 * ContentValues from the getters, and updates and deletes match rows on uuid. Fax and cover-page
 * deletes first remove the files their paths name, and a fax delete also clears its ACache entry.
 * close() ends use of the instance.
 */
package com.renreria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.appxy.tools.ACache;
import com.renreria.adpter.CoverPageDao;
import com.renreria.adpter.FaxInfoDao;
import com.renreria.adpter.FolderDao;

import java.io.File;
import java.util.ArrayList;

public class DatebaseUtil {
    // 声明SQLiteOpenHelper
    private DBHelper datebase;
    /**
     * Shared by every method; it is opened once in the constructor and closed only by close().
     */
    private SQLiteDatabase db;
    public Context context;

    /**
     * Opening through DBHelper runs its onCreate or onUpgrade before any query, so every method
     * here sees the version-3 columns.
     */
    public DatebaseUtil(Context mContext) {
        datebase = new DBHelper(mContext);
        if (db == null) {
            db = datebase.getWritableDatabase();
        }
    }


    /**
     * Scans the whole Faxinfo table and looks up each column by name, so column order in the
     * schema does not matter. An empty table gives an empty list, and the cursor is closed before
     * returning.
     */
    public ArrayList<FaxInfoDao> getAllFaxInfoData() {
        ArrayList<FaxInfoDao> data = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from Faxinfo", null);
        while (cursor.moveToNext()) {
            FaxInfoDao faxdao = new FaxInfoDao();
            faxdao.setUuid(cursor.getInt(cursor.getColumnIndex("uuid")));
            faxdao.setDate(cursor.getString(cursor.getColumnIndex("date")));
            faxdao.setFaxid(cursor.getString(cursor.getColumnIndex("faxid")));
            faxdao.setTittle(cursor.getString(cursor.getColumnIndex("tittle")));
            faxdao.setNumber(cursor.getString(cursor.getColumnIndex("number")));
            faxdao.setPath(cursor.getString(cursor.getColumnIndex("path")));
            faxdao.setRecipient(cursor.getString(cursor.getColumnIndex("recipient")));
            faxdao.setPages(cursor.getInt(cursor.getColumnIndex("pages")));
            faxdao.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            faxdao.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
            faxdao.setCoverpageID(cursor.getInt(cursor.getColumnIndex("coverpageID")));
            faxdao.setFolderID(cursor.getInt(cursor.getColumnIndex("folderID")));
            faxdao.setCountryIndex(cursor.getString(cursor.getColumnIndex("countryIndex")));
            faxdao.setErrormessage(cursor.getString(cursor.getColumnIndex("errormessage")));

            data.add(faxdao);
        }
        cursor.close();
        return data;

    }

    /**
     * The id is bound as text, for example 3 becomes "3", and compared with folderID. Rows whose
     * folderID is NULL never satisfy "=", so they are left out of every folder's list.
     */
    public ArrayList<FaxInfoDao> getAllFaxInfoData(int folderId) {
        ArrayList<FaxInfoDao> data = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from Faxinfo where folderID = ?", new String[]{folderId + ""});
        while (cursor.moveToNext()) {
            FaxInfoDao faxdao = new FaxInfoDao();
            faxdao.setUuid(cursor.getInt(cursor.getColumnIndex("uuid")));
            faxdao.setDate(cursor.getString(cursor.getColumnIndex("date")));
            faxdao.setFaxid(cursor.getString(cursor.getColumnIndex("faxid")));
            faxdao.setTittle(cursor.getString(cursor.getColumnIndex("tittle")));
            faxdao.setNumber(cursor.getString(cursor.getColumnIndex("number")));
            faxdao.setPath(cursor.getString(cursor.getColumnIndex("path")));
            faxdao.setRecipient(cursor.getString(cursor.getColumnIndex("recipient")));
            faxdao.setPages(cursor.getInt(cursor.getColumnIndex("pages")));
            faxdao.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            faxdao.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
            faxdao.setCoverpageID(cursor.getInt(cursor.getColumnIndex("coverpageID")));
            faxdao.setFolderID(cursor.getInt(cursor.getColumnIndex("folderID")));
            faxdao.setCountryIndex(cursor.getString(cursor.getColumnIndex("countryIndex")));
            faxdao.setErrormessage(cursor.getString(cursor.getColumnIndex("errormessage")));

            data.add(faxdao);
        }
        cursor.close();
        return data;

    }

    /**
     * Reads every Sender row into a CoverPageDao, with the sender fields and the recipient and
     * cover-page fields from the same row.
     */
    public ArrayList<CoverPageDao> getAllSenderCoverPage() {
        ArrayList<CoverPageDao> data = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from Sender", null);
        while (cursor.moveToNext()) {
            CoverPageDao coverPage = new CoverPageDao();
            coverPage.setUuid(cursor.getInt(cursor.getColumnIndex("uuid")));
            coverPage.setName(cursor.getString(cursor.getColumnIndex("name")));
            coverPage.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            coverPage.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            coverPage.setFaxnumber(cursor.getString(cursor.getColumnIndex("faxnumber")));
            coverPage.setRecipientname(cursor.getString(cursor.getColumnIndex("recipientname")));
            coverPage.setRecipientemail(cursor.getString(cursor.getColumnIndex("recipientemail")));
            coverPage.setRecipientphone(cursor.getString(cursor.getColumnIndex("recipientphone")));
            coverPage.setRecipientfax(cursor.getString(cursor.getColumnIndex("recipientfax")));
            coverPage.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
            coverPage.setFlags(cursor.getString(cursor.getColumnIndex("flags")));
            coverPage.setComments(cursor.getString(cursor.getColumnIndex("comments")));
            coverPage.setCoverpage_path(cursor.getString(cursor.getColumnIndex("coverpage_path")));
            coverPage.setCoverpage_createdate(cursor.getString(cursor.getColumnIndex("coverpage_createdate")));
            data.add(coverPage);
        }
        cursor.close();
        return data;

    }

    /**
     * Lists all folders in the order the query returns them; an empty table gives an empty list.
     */
    public ArrayList<FolderDao> getAllFolderDataList() {
        ArrayList<FolderDao> data = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from FaxFolder", null);
        while (cursor.moveToNext()) {
            FolderDao folderDao = new FolderDao();
            folderDao.setUuid(cursor.getInt(cursor.getColumnIndex("uuid")));
            folderDao.setName(cursor.getString(cursor.getColumnIndex("name")));
            folderDao.setCredteDate(cursor.getString(cursor.getColumnIndex("credtedate")));
            data.add(folderDao);
        }
        cursor.close();
        return data;

    }

    /**
     * Leaves out uuid so AUTOINCREMENT assigns it. The returned value is SQLiteDatabase.insert's
     * new row id, or -1 if the insert failed.
     */
    public Long insertFaxInfoData(FaxInfoDao faxInfoDao) {
        ContentValues cv = new ContentValues();
        cv.put("date", faxInfoDao.getDate());
        cv.put("pages", faxInfoDao.getPages());
        cv.put("cost", faxInfoDao.getCost());
        cv.put("recipient", faxInfoDao.getRecipient());
        cv.put("status", faxInfoDao.getStatus());
        cv.put("path", faxInfoDao.getPath());
        cv.put("number", faxInfoDao.getNumber());
        cv.put("tittle", faxInfoDao.getTittle());
        cv.put("faxid", faxInfoDao.getFaxid());
        cv.put("coverpageID", faxInfoDao.getCoverpageID());
        cv.put("folderID", faxInfoDao.getFolderID());
        cv.put("countryIndex", faxInfoDao.getCountryIndex());
        cv.put("errormessage", faxInfoDao.getErrormessage());
        return db.insert("Faxinfo", null, cv);
    }

    /**
     * Same pattern as the fax insert: uuid comes from AUTOINCREMENT, and the result is the new row
     * id or -1.
     */
    public Long insertCoverPageData(CoverPageDao coverPageDao) {
        ContentValues cv = new ContentValues();
        cv.put("name", coverPageDao.getName());
        cv.put("phone", coverPageDao.getPhone());
        cv.put("email", coverPageDao.getEmail());
        cv.put("faxnumber", coverPageDao.getFaxnumber());
        cv.put("recipientname", coverPageDao.getRecipientname());
        cv.put("recipientemail", coverPageDao.getRecipientemail());
        cv.put("recipientfax", coverPageDao.getRecipientfax());
        cv.put("recipientphone", coverPageDao.getRecipientphone());
        cv.put("subject", coverPageDao.getSubject());
        cv.put("flags", coverPageDao.getFlags());
        cv.put("comments", coverPageDao.getComments());
        cv.put("coverpage_path", coverPageDao.getCoverpage_path());
        cv.put("coverpage_createdate", coverPageDao.getCoverpage_createdate());
        return db.insert("Sender", null, cv);
    }

    /**
     * Stores only name and credtedate; the returned row id is the folder uuid that
     * Faxinfo.folderID refers to.
     */
    public Long insertNewFolderData(FolderDao folderDao) {
        ContentValues cv = new ContentValues();
        cv.put("name", folderDao.getName());
        cv.put("credtedate", folderDao.getCredteDate());

        return db.insert("FaxFolder", null, cv);
    }


    /**
     * Overwrites every column except uuid on the row whose uuid matches the DAO's. If no row
     * matches, nothing changes and no error is raised.
     */
    public void updateFaxInfoData(FaxInfoDao faxInfoDao) {
        ContentValues cv = new ContentValues();
        cv.put("date", faxInfoDao.getDate());
        cv.put("pages", faxInfoDao.getPages());
        cv.put("cost", faxInfoDao.getCost());
        cv.put("recipient", faxInfoDao.getRecipient());
        cv.put("status", faxInfoDao.getStatus());
        cv.put("path", faxInfoDao.getPath());
        cv.put("number", faxInfoDao.getNumber());
        cv.put("tittle", faxInfoDao.getTittle());
        cv.put("faxid", faxInfoDao.getFaxid());
        cv.put("coverpageID", faxInfoDao.getCoverpageID());
        cv.put("folderID", faxInfoDao.getFolderID());
        cv.put("countryIndex", faxInfoDao.getCountryIndex());
        cv.put("errormessage", faxInfoDao.getErrormessage());
        db.update("Faxinfo", cv, "uuid=?", new String[]{faxInfoDao.getUuid() + ""});
    }
    /**
     * Rewrites name and credtedate of the folder with this uuid and leaves its id, and thus any
     * folderID pointing to it, unchanged.
     */
    public void updateNewFolderData(FolderDao folderDao){
        ContentValues cv = new ContentValues();
        cv.put("name", folderDao.getName());
        cv.put("credtedate", folderDao.getCredteDate());
        db.update("FaxFolder", cv, "uuid=?", new String[]{folderDao.getUuid() + ""});
    }

    /**
     * path can list several files joined by '*', and the regex "[*]" splits on a literal asterisk.
     * For example, "x/SimpleFax/a.pdf*y/b.jpg" yields two entries, and only the first is deleted
     * because of the "/SimpleFax/" check below.
     */
    public void deleteFaxInfoData(FaxInfoDao dao, ACache mCache) {
        if (dao.getPath() != null) {
            String tempPath = dao.getPath();
            String[] pathlist = tempPath.split("[*]");
            if (pathlist.length > 0) {
                for (int i = 0; i < pathlist.length; i++) {
                    if (pathlist[i] != null && !"".equals(pathlist[i])) {
                        // Files outside a SimpleFax directory are never deleted here, even if the
                        // fax record names them.
                        if (pathlist[i].contains("/SimpleFax/")) {
                            File file = new File(pathlist[i]);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }
        // The cached preview is keyed by the uuid as a string. It is dropped before the row is
        // deleted, so both go together.
        mCache.remove(dao.getUuid()+"");//移除缓存中的预览
        db.delete("Faxinfo", "uuid=?", new String[]{dao.getUuid() + ""});
    }

    /**
     * A cover page has a single file path, which is deleted if it exists before the Sender row
     * with this uuid is removed.
     */
    public void deleteCoverPageData(CoverPageDao mCoverPageDao) {

        if (mCoverPageDao.getCoverpage_path() != null) {

            String filepath = mCoverPageDao.getCoverpage_path();
            File coverpageFile = new File(filepath);
            if (coverpageFile.exists()) {
                coverpageFile.delete();
            }
        }

        db.delete("Sender", "uuid=?", new String[]{mCoverPageDao.getUuid() + ""});
    }
    /**
     * Removes only the FaxFolder row; Faxinfo rows keep their folderID value, since nothing here
     * touches that table.
     */
    public void deleteFolderData(FolderDao folderDao) {
        db.delete("FaxFolder", "uuid=?", new String[]{folderDao.getUuid() + ""});
    }

    /**
     * Closes the helper and then the shared connection. This instance's query and write methods
     * should not be called afterwards.
     */
    public void close() {
        datebase.close();
        db.close();
    }
}
