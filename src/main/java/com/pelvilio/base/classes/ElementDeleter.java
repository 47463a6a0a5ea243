/*
 * Tracks the deletion of downloaded elements through one lazily created shared instance that holds
 * the element, a handler and the files database. addElementToDatabase records which element uses
 * which file path. deleteFilesById removes from disk only the files whose path belongs to that
 * single element, prunes any directories left empty, then drops all of that element's rows.
 * deleteElementFolders clears the element's download and unzip folders. sendDeleteMessage reports
 * a status to the handler. The database and databaseHelper fields must be set before the database
 * methods are called.
 */
package com.pelvilio.base.classes;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvilio.base.Database.FilesDatabaseHelper;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;

import java.io.File;

public class ElementDeleter
{
    public static ElementDeleter instance = null;
    public DownloadElement element;
    public Handler handler;
    public Thread thread;
    public enum DeleteStatus{DELETING, DELETED, ERROR};
    public FilesDatabaseHelper databaseHelper = null;
    public SQLiteDatabase database = null;


    /**
     * Returns the single shared instance and creates it on the first call.
     */
    public static ElementDeleter getInstance() {
        if (instance == null) {
            instance = new ElementDeleter();
        }
        return instance;
    }


    /**
     * Does nothing when no handler is set. Otherwise element must be set, because its uniqueId,
     * elemId and kind ordinal are packed into the bundle, and the status travels as its ordinal.
     */
    public final void sendDeleteMessage(DeleteStatus status)
    {
        if(handler != null)
        {
            Message message = new Message();
            message.what = AppConfig.UpdateEvent.FROM_BDELETER.ordinal();
            Bundle info = new Bundle();
            info.putString("idUnique", element.uniqueId);
            info.putInt("status", status.ordinal());
            info.putInt("elemid", element.elemId);
            info.putInt("elem", element.kind.ordinal());
            message.setData(info);
            BridgeUtils.logVerbose("Sended message from Bdeleter");
            handler.sendMessage(message);
        }
    }

    public boolean addElementToDatabase(String idUnique, String fullPath) {
        BridgeUtils.logDebug("adding element to BBDD - " + idUnique + " - " + fullPath);
        ContentValues values = new ContentValues();
        values.put(FilesDatabaseHelper.COL_IDUNIQUE, idUnique);
        values.put(FilesDatabaseHelper.COL_FULLPATH, fullPath);
        long newRowId = database.insert(FilesDatabaseHelper.NAME_TABLEFILES, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
        // success.
        return (newRowId > 0);

    }

    /**
     * Walks upward, deleting the directory when it has no entries and then checking its parent,
     * and stops at the first non-empty one. Example: removing a/b/c.png leaves b empty, so b is
     * deleted and a is checked next.
     */
    public final void deleteEmptyParents(String fileName)
    {
        File file = new File(fileName);
        if (file.list().length==0 && file.isDirectory()) {
            file.delete();
            BridgeUtils.logVerbose("Empty directory deleted: " + file.getName());
            deleteEmptyParents(file.getParent());
        }
    }

    public static void deleteFilesById(ElementDeleter elementDeleter, String idUnique)
    {
        BridgeUtils.logVerbose("Deleting files...");
        // Files whose path is referenced only by this element
        String selectQuery = "SELECT * FROM " + FilesDatabaseHelper.NAME_TABLEFILES + " WHERE " + FilesDatabaseHelper.COL_FULLPATH + " IN(SELECT " + FilesDatabaseHelper.COL_FULLPATH + " FROM " + FilesDatabaseHelper.NAME_TABLEFILES + " GROUP BY " + FilesDatabaseHelper.COL_FULLPATH + " HAVING COUNT(" + FilesDatabaseHelper.COL_FULLPATH + ") = 1) AND " + FilesDatabaseHelper.COL_IDUNIQUE + " =?";
        // The subquery keeps only paths with exactly one row in the whole table, and the outer
        // filter keeps those for idUnique, so a file shared with another element stays on disk.
        // Example: if x.png has rows for elements A and B, deleting A keeps x.png.
        Cursor rows = elementDeleter.databaseHelper.getWritableDatabase().rawQuery(selectQuery, new String[]{idUnique});
        try {
            rows.moveToFirst();
            while (!rows.isAfterLast())
            {
                // Stored paths are relative and are joined to the app's storage root before use.
                String fullPath = ((BlinkApp) BlinkApp.appContext).storageRoot + rows.getString(rows.getColumnIndex("fullPath"));

                File file = new File(fullPath);
                if (file.exists())
                {
                    Boolean deletedOK = file.delete();
                    if (!deletedOK)
                    {
                        BridgeUtils.logVerbose("File " + file.getName() + "not deleted");
                    }
                    // Parent pruning runs even if the delete failed, and it removes a directory
                    // only when it is actually empty.
                    elementDeleter.deleteEmptyParents(file.getParent());
                }
                else
                {
                    BridgeUtils.logVerbose("File doesn't exists");
                }
                rows.moveToNext();
            }
        } finally {
            rows.close();
        }

        // Delete from database all the rows with this idUnique
        BridgeUtils.logVerbose("Delete from bbdd the rows with idUnique " + idUnique);
        String[] args = {idUnique};
        // The rows are deleted only after the select, because the select counts these same rows.
        // Shared paths lose this element's row too, which leaves the other element as their only
        // owner.
        elementDeleter.database.delete(FilesDatabaseHelper.NAME_TABLEFILES, FilesDatabaseHelper.COL_IDUNIQUE + " =?", args);
    }

    public static void deleteElementFolders(ElementDeleter elementDeleter, String uniqueId)
    {
        // Each folder is named after the element's uniqueId under the app's downloads or unzip
        // root and ends with a slash.
        final String downloadPath = ContentUpdater.getInstance().app.downloadsPath.concat(uniqueId).concat("/");
        final String unzipPath = ContentUpdater.getInstance().app.unzipPath.concat(uniqueId).concat("/");
        BridgeUtils.logDebug("Deleting element folders: " + downloadPath + " " + unzipPath);
        BridgeUtils.clearFolder(new File(downloadPath), false);
        BridgeUtils.clearFolder(new File(unzipPath), false);
    }
}
