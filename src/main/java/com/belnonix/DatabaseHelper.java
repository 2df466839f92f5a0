/*
 * Copies a prebuilt SQLite file from the app's assets into the app's database folder, and
 * SQLiteOpenHelper then opens that file. updateDataBase() skips the copy when a file already
 * exists whose stored user version reaches DB_VERSION. versionOf() reads that number through its
 * own read-only connection, which it closes again. MainActivity calls updateDataBase() before
 * getWritableDatabase().
 */
package com.belnonix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the guide's database, a ready copy of which ships in the assets: updateDataBase() brings
 * it into the app's database folder when the file there is missing or older than DB_VERSION.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "belnonix.db";
    private static final int DB_VERSION = 1;

    private final Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    public void updateDataBase() throws IOException {
        File dbFile = mContext.getDatabasePath(DB_NAME);
        if (dbFile.exists() && versionOf(dbFile) >= DB_VERSION) {
            return;
        }
        // Closes any connection this helper holds, so the file is not overwritten while it is
        // open.
        close();
        // On first launch the databases folder may not exist yet, and FileOutputStream throws when
        // the parent folder is missing.
        dbFile.getParentFile().mkdirs();
        try (InputStream in = mContext.getAssets().open(DB_NAME);
             OutputStream out = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    private static int versionOf(File dbFile) {
        // A file that SQLite has just created, or one never given a version, reports 0 here. That
        // is below DB_VERSION, so such a file is replaced.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return db.getVersion();
        } finally {
            db.close();
        }
    }

    /**
     * Left empty because the tables arrive with the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
