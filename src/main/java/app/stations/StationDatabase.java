package app.stations;

import android.content.Context;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper for the prepackaged stations database.
 */
public class StationDatabase extends SQLiteOpenHelper {
    public final Context context;
    public final String databasePath;
    public SQLiteDatabase database;

    public static final String[] tableNames = new String[] {
        "area", "line", "station", "company_name", "line_name", "station_name"
    };

    /**
     * Initializes the database context and the location of the database file.
     * @param context The context in which the database is used.
     */
    public StationDatabase(final Context context) {
        super(context, "stations.db", null, 1);
        this.context = context;
        databasePath = context.getDatabasePath("stations.db").getAbsolutePath();
    }

    /**
     * Copies database from local assets-folder to the just created empty
     * database in the system folder, from where it can be accessed and
     * handled. This is done by transferring a ByteStream.
     * @throws IOException Database was missing in Assets or transfer to internal
     * storage was unsuccessful for any other reason.
     */
    public final void copyDatabase() throws IOException {
        final InputStream src = context.getAssets().open("stations.db");
        final OutputStream dst = new FileOutputStream(databasePath);
        try {
            final byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, so the loop stops there.
            while ((len = src.read(buffer)) > 0)
                dst.write(buffer, 0, len);
            } finally {
            // Runs whether or not the copy throws, so both streams are closed on failure too.
            dst.flush();
            dst.close();
            src.close();
        }
    }

    /**
     * The schema and data come from the copied asset, so there is nothing to create.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) { }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) { }

    @Override
    public synchronized void close () {
        // The helper's own close does not know about the instance opened by openWritableDatabase,
        // so it is closed here.
        if (database != null)
            database.close();
        super.close();
    }

    /**
     * Prepares the local station database by copying the prepackaged sqlite
     * database file into the app package's internal database space, if it
     * does not exist there yet.
     */
    public void prepareDatabase () {
        if(!databaseExists()) {
            // Opening through the helper first creates the database directory and an empty file,
            // so the FileOutputStream in copyDatabase has a folder to write into.
            getReadableDatabase();
            try {
                copyDatabase();
            } catch (IOException e) {
                // Turned into an unchecked Error so callers need not handle IOException.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Deletes the stations database.
     */
    public void deleteDatabase () {
        context.deleteDatabase("stations.db");
    }

    /**
     * Checks the file system to see if stations.db exists.
     * @return <code>true</code> if the stations.db file exists, false if not.
     */
    public final boolean databaseExists () {
        SQLiteDatabase checkDatabase = null;
        try {
            // Any open failure, whether the file is missing or unreadable as SQLite, counts as
            // absent.
            checkDatabase = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException ignored) {}
        if (checkDatabase != null)
            checkDatabase.close();
        return checkDatabase != null;
    }

    /**
     * Prepares the database and opens it read-only without localized collators.
     * @return The opened database instance.
     */
    public SQLiteDatabase openWritableDatabase () {
        prepareDatabase();
        // NO_LOCALIZED_COLLATORS keeps SQLite from needing the android_metadata table, which a
        // read-only file cannot get.
        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        return database;
    }
}
