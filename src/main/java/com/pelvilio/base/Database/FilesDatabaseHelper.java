package com.pelvilio.base.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for the database that stores the files table
 */
public class FilesDatabaseHelper extends SQLiteOpenHelper {
  public static final String NAME_TABLEFILES = "files_table";
  public static final String COL_IDUNIQUE = "idUnique";
  public static final String COL_FULLPATH = "fullPath";

  /**
   * FilesDatabaseHelper constructor
   * @param context Context from which this constructor is called
   */
  public FilesDatabaseHelper(Context context) {
    // The database file is named "emda" at version 1. Raising the version number runs onUpgrade,
    // which throws away every stored row.
    super(context, "emda", null, 1);
  }

  /**
   * Used when creating the database in the onCreate method of SQLiteOpenHelper
   * @param db Database where the table must be created
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    // The unique constraint covers the pair. The same idUnique may appear with different paths,
    // but inserting the same pair twice fails.
    String filesTable = "CREATE TABLE files_table(" +
            "idUnique TEXT NOT NULL," +
            "fullPath TEXT NOT NULL," +
            "unique (idUnique, fullPath)" +
            ")";

    //files table created
    db.execSQL(filesTable);
  }

  /**
   * Used when upgrading the database in the onUpgrade method of SQLiteOpenHelper
   * @param db Database that must be upgraded
   * @param oldVersion Older version of the database
   * @param newVersion Newer version of the database
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Every version change rebuilds the table from scratch, so old rows are never migrated.
    String dropFilesTable = "DROP TABLE IF EXISTS files_table";
    String createFilesTable = "CREATE TABLE files_table(" +
            "idUnique TEXT NOT NULL," +
            "fullPath TEXT NOT NULL," +
            "unique (idUnique, fullPath)" +
            ")";
    //files table dropped if it exists
    db.execSQL(dropFilesTable);
    //files table created again
    db.execSQL(createFilesTable);
  }
}
