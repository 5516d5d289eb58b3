/*
 * Keeps two SQLite tables, video and pdf, in downloads.db behind one process-wide instance.
 * addVideo and addPdf write each row whole, with encryptionState starting at "0". setDone later
 * marks a state column finished, finding rows by the downloader's id rather than the primary key.
 * Reads go through readVideos and readPdfs, which return rows in rowid order. Each ByDownloadId
 * lookup takes the first match, or null.
 */
package co.lorrefen.study.trend1.sqlite.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.lorrefen.study.trend1.service.PDFModel;
import co.lorrefen.study.trend1.type.VideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads screen's rows: videos and PDFs, each keyed by its id and found again by the
 * download id that the downloader gave it.
 */
public class DbManager extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call and shared after that. AppTestBase clears it by
     * reflection so each test gets its own.
     */
    private static DbManager dbManager;

    /**
     * Stores the application context, so the singleton never keeps an Activity alive. The database
     * is at version 1.
     */
    private DbManager(Context context) {
        super(context.getApplicationContext(), "downloads.db", null, 1);
    }

    /**
     * Synchronized so two threads calling it for the first time at once cannot build two helpers.
     */
    public static synchronized DbManager getInstance(Context context) {
        if (dbManager == null) {
            dbManager = new DbManager(context);
        }
        return dbManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, on the first getWritableDatabase or
        // getReadableDatabase call. Because videoId is the primary key, the table holds one row
        // per video.
        db.execSQL("CREATE TABLE video (videoId TEXT PRIMARY KEY, videoTitle TEXT, imageURL TEXT, downloadId TEXT, userId TEXT, downloadingState TEXT, encryptionState TEXT)");
        // The pdf table uses the column name videoId for the PDF's id, matching PDFModel's getter.
        db.execSQL("CREATE TABLE pdf (videoId TEXT PRIMARY KEY, videoTitle TEXT, downloadId TEXT, downloadingState TEXT, encryptionState TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addVideo(VideoModel videoModel) {
        ContentValues values = new ContentValues();
        values.put("videoId", videoModel.getVideoId());
        values.put("videoTitle", videoModel.getVideoTitle());
        values.put("imageURL", videoModel.getImageURL());
        values.put("downloadId", videoModel.getDownloadId());
        values.put("userId", videoModel.getUserId());
        values.put("downloadingState", videoModel.getDownloadingState());
        // encryptionState always starts as "0" here, whatever the model holds.
        // updateVideoEncryptionState later sets it to "1".
        values.put("encryptionState", "0");
        // Adding a videoId that already exists replaces that whole row instead of failing, so both
        // states become whatever the new values are.
        getWritableDatabase().insertWithOnConflict("video", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<VideoModel> getAllVideos() {
        return readVideos(null, null);
    }

    public VideoModel getVideoDetailByDownloadId(String downloadId) {
        List<VideoModel> videoModelList = readVideos("downloadId = ?", new String[]{downloadId});
        // When several rows share a downloadId, only the first in rowid order is returned. No
        // match gives null.
        return videoModelList.isEmpty() ? null : videoModelList.get(0);
    }

    public void removeVideo(String videoId) {
        // Deletes by primary key. An unknown id deletes nothing.
        getWritableDatabase().delete("video", "videoId = ?", new String[]{videoId});
    }

    public void updateVideoDownloadingState(String downloadId) {
        setDone("video", "downloadingState", downloadId);
    }

    public void updateVideoEncryptionState(String downloadId) {
        setDone("video", "encryptionState", downloadId);
    }

    public void addPdf(PDFModel pdfModel) {
        ContentValues values = new ContentValues();
        values.put("videoId", pdfModel.getVideoId());
        values.put("videoTitle", pdfModel.getVideoTitle());
        values.put("downloadId", pdfModel.getDownloadId());
        values.put("downloadingState", pdfModel.getDownloadingState());
        values.put("encryptionState", "0");
        // As with videos, a repeated id replaces the existing PDF row and resets encryptionState
        // to "0".
        getWritableDatabase().insertWithOnConflict("pdf", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<PDFModel> getAllPdfs() {
        return readPdfs(null, null);
    }

    public PDFModel getPdfDetailByDownloadId(String downloadId) {
        List<PDFModel> pdfModelList = readPdfs("downloadId = ?", new String[]{downloadId});
        return pdfModelList.isEmpty() ? null : pdfModelList.get(0);
    }

    public void updatePdfDownloadingState(String downloadId) {
        setDone("pdf", "downloadingState", downloadId);
    }

    public void updatePdfEncryptionState(String downloadId) {
        setDone("pdf", "encryptionState", downloadId);
    }

    /**
     * Sets the column to "1" on every row of the table whose downloadId matches. With no match,
     * nothing changes and no error is raised.
     */
    private void setDone(String table, String column, String downloadId) {
        ContentValues values = new ContentValues();
        values.put(column, "1");
        getWritableDatabase().update(table, values, "downloadId = ?", new String[]{downloadId});
    }

    private List<VideoModel> readVideos(String selection, String[] selectionArgs) {
        List<VideoModel> videoModelList = new ArrayList<>();
        // A null selection returns every row. Ordering by rowid keeps the rows in the order they
        // were inserted.
        Cursor cursor = getReadableDatabase().query("video", null, selection, selectionArgs, null, null, "rowid");
        while (cursor.moveToNext()) {
            VideoModel videoModel = new VideoModel();
            // getColumnIndexOrThrow fails at once if a column is missing, instead of reading at
            // index -1.
            videoModel.setVideoId(cursor.getString(cursor.getColumnIndexOrThrow("videoId")));
            videoModel.setVideoTitle(cursor.getString(cursor.getColumnIndexOrThrow("videoTitle")));
            videoModel.setImageURL(cursor.getString(cursor.getColumnIndexOrThrow("imageURL")));
            videoModel.setDownloadId(cursor.getString(cursor.getColumnIndexOrThrow("downloadId")));
            videoModel.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("userId")));
            videoModel.setDownloadingState(cursor.getString(cursor.getColumnIndexOrThrow("downloadingState")));
            // encryptionState is not copied, since VideoModel has no field for it.
            videoModelList.add(videoModel);
        }
        // Closed before returning. The models hold plain strings, so the list stays usable
        // afterwards.
        cursor.close();
        return videoModelList;
    }

    private List<PDFModel> readPdfs(String selection, String[] selectionArgs) {
        List<PDFModel> pdfModelList = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("pdf", null, selection, selectionArgs, null, null, "rowid");
        while (cursor.moveToNext()) {
            PDFModel pdfModel = new PDFModel();
            pdfModel.setVideoId(cursor.getString(cursor.getColumnIndexOrThrow("videoId")));
            pdfModel.setVideoTitle(cursor.getString(cursor.getColumnIndexOrThrow("videoTitle")));
            pdfModel.setDownloadId(cursor.getString(cursor.getColumnIndexOrThrow("downloadId")));
            pdfModel.setDownloadingState(cursor.getString(cursor.getColumnIndexOrThrow("downloadingState")));
            // PDFs, unlike videos, carry encryptionState back to the caller.
            pdfModel.setEncryptionState(cursor.getString(cursor.getColumnIndexOrThrow("encryptionState")));
            pdfModelList.add(pdfModel);
        }
        cursor.close();
        return pdfModelList;
    }
}
