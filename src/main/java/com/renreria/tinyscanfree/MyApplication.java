/*
 * Acts as a process-wide holder that screens reach through getApplication, reading and writing its
 * fields to pass data between one another. The database wrapper and the fax client are created on
 * first request and then reused. Every other field is a plain value set by one screen and read by
 * the next, so the reader sees whatever was last set, or the default if nothing was. The static
 * activity list lets exit close every registered screen at once.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;

import com.phaxio.Phaxio;
import com.renreria.adpter.CoverPageDao;
import com.renreria.adpter.FaxInfoDao;
import com.renreria.data.AlbumFile;
import com.renreria.data.AlbumFolder;
import com.renreria.db.DatebaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application object. It holds the one database wrapper and fax service client, the open
 * screens, and the state the screens hand to each other: the pages of the fax being composed, the
 * photo and crop corners passed from capture to crop to process, the album selection and the
 * compose draft.
 */
public class MyApplication extends Application {

    /**
     * Credentials handed to the Phaxio client when getPhaxio first creates it.
     */
    private static final String PHAXIO_KEY = "key";
    private static final String PHAXIO_SECRET = "secret";

    /** Every screen adds itself in onCreate; exit() finishes them all. */
    public static List<Activity> activityList = new ArrayList<Activity>();

    /** Paths of the pages (images, PDFs, cover page) of the fax being composed. */
    public ArrayList<String> filePathList = new ArrayList<String>();

    /**
     * Both are created lazily by their getters and kept for the life of the process.
     */
    private DatebaseUtil dateBaseUtil;
    private Phaxio phaxio;

    // photo hand-over between the capture, crop and process screens
    private String photopath;
    private Uri photoUri;
    private boolean photofrom;
    private int[] newData;
    private String nowpath;
    private Matrix matrix;
    private int oritation;
    private int sizeid;
    private ArrayList<String> picturepath;
    /** Upper bound on the pixels of a working bitmap: 8,000,000 (about 32 MB as ARGB_8888). */
    private int pictures_max = 8000000;
    private boolean front;

    // album picker
    private ArrayList<AlbumFolder> mAlbumFolders;
    /**
     * Starts as an empty list so clearCheckeditems and getCheckditems work before any selection is
     * made.
     */
    private ArrayList<AlbumFile> checkditems = new ArrayList<AlbumFile>();

    // compose screen
    private FaxInfoDao faxInfoDao;
    private CoverPageDao coverPageDao;
    private int totalpage;
    private String recipient;
    private boolean isSend_success;

    private boolean pad;
    private boolean homePress;
    private boolean amazon;
    private String currentUser;
    /**
     * Never replaced: there is no setter, and getRequestIds hands out this same map for callers to
     * add to or read.
     */
    private Map<String, String> requestIds = new HashMap<String, String>();

    /**
     * Works from any Context because it goes through the application context; the cast holds only
     * while this class is the app's Application.
     */
    public static MyApplication getApplication(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    /** Finishes every screen in activityList and empties it. */
    public void exit() {
        // finish only asks each screen to close. The list is emptied after the loop rather than
        // during it, since removing inside the for-each would throw
        // ConcurrentModificationException.
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    public DatebaseUtil getDateBaseUtil() {
        // Created on the first call with this application as its context; the same instance is
        // returned on every later call.
        if (dateBaseUtil == null) {
            dateBaseUtil = new DatebaseUtil(this);
        }
        return dateBaseUtil;
    }

    public Phaxio getPhaxio() {
        // Same lazy pattern: one client is built from the two constants and reused.
        if (phaxio == null) {
            phaxio = new Phaxio(PHAXIO_KEY, PHAXIO_SECRET);
        }
        return phaxio;
    }

    /** Glide loads the images and needs no setup, so there is nothing to do here. */
    public void initImageLoader(Context context) {
    }

    /**
     * Empties the list in place, so anyone holding the reference from getCheckditems sees it empty
     * too; after setCheckditems, it clears the list that was set instead.
     */
    public void clearCheckeditems() {
        checkditems.clear();
    }

    public String getPhotopath() {
        return photopath;
    }

    public void setPhotopath(String photopath) {
        this.photopath = photopath;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public boolean isPhotofrom() {
        return photofrom;
    }

    public void setPhotofrom(boolean photofrom) {
        this.photofrom = photofrom;
    }

    public int[] getNewData() {
        return newData;
    }

    /**
     * The array is kept as passed, so later changes to it by the caller show through getNewData.
     */
    public void setNewData(int[] newData) {
        this.newData = newData;
    }

    public String getNowpath() {
        return nowpath;
    }

    public void setNowpath(String nowpath) {
        this.nowpath = nowpath;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public int getOritation() {
        return oritation;
    }

    public void setOritation(int oritation) {
        this.oritation = oritation;
    }

    public int getSizeid() {
        return sizeid;
    }

    public void setSizeid(int sizeid) {
        this.sizeid = sizeid;
    }

    /**
     * The list is stored and returned as is, so changes by the screen that set it are visible to
     * readers.
     */
    public ArrayList<String> getPicturepath() {
        return picturepath;
    }

    public void setPicturepath(ArrayList<String> picturepath) {
        this.picturepath = picturepath;
    }

    /**
     * Screens may lower or raise the bound with setPictures_max; it keeps that value until set
     * again.
     */
    public int getPictures_max() {
        return pictures_max;
    }

    public void setPictures_max(int pictures_max) {
        this.pictures_max = pictures_max;
    }

    public boolean isFront() {
        return front;
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    public ArrayList<AlbumFolder> getmAlbumFolders() {
        return mAlbumFolders;
    }

    public void setmAlbumFolders(ArrayList<AlbumFolder> mAlbumFolders) {
        this.mAlbumFolders = mAlbumFolders;
    }

    public ArrayList<AlbumFile> getCheckditems() {
        return checkditems;
    }

    public void setCheckditems(ArrayList<AlbumFile> checkditems) {
        this.checkditems = checkditems;
    }

    public FaxInfoDao getFaxInfoDao() {
        return faxInfoDao;
    }

    public void setFaxInfoDao(FaxInfoDao faxInfoDao) {
        this.faxInfoDao = faxInfoDao;
    }

    public CoverPageDao getCoverPageDao() {
        return coverPageDao;
    }

    public void setCoverPageDao(CoverPageDao coverPageDao) {
        this.coverPageDao = coverPageDao;
    }

    public int getTotalpage() {
        return totalpage;
    }

    public void setTotalpage(int totalpage) {
        this.totalpage = totalpage;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public boolean getIsSend_success() {
        return isSend_success;
    }

    public void setIsSend_success(boolean isSend_success) {
        this.isSend_success = isSend_success;
    }

    public boolean isPad() {
        return pad;
    }

    public void setPad(boolean pad) {
        this.pad = pad;
    }

    public boolean isHomePress() {
        return homePress;
    }

    public void setHomePress(boolean homePress) {
        this.homePress = homePress;
    }

    public boolean isAmazon() {
        return amazon;
    }

    public void setAmazon(boolean amazon) {
        this.amazon = amazon;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getRequestIds() {
        return requestIds;
    }
}
