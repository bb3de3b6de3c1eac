/*
 * Checks that StationDatabase copies its bundled database into place on first open, and hands it
 * out read-only even from openWritableDatabase. It also checks that an existing copy is left alone
 * on later opens.
 */
package app.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationDatabaseTest {
    @Test
    public void copiesTheAssetOnceAndOpensItReadOnly() {
        StationDatabase stations = new StationDatabase(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = stations.openWritableDatabase();
        assertTrue(db.isReadOnly());
        assertEquals(8, count(db));
        // Closed before the file is opened directly for writing below.
        stations.close();

        // A row added to the copy survives the next open: the asset is not copied again.
        SQLiteDatabase writable = SQLiteDatabase.openDatabase(stations.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        writable.execSQL("INSERT INTO station_name VALUES (?, ?, ?)", new Object[] {9, "品川", "しながわ"});
        writable.close();
        // 9 rows, the asset's 8 plus the one inserted, show the copy was kept rather than
        // replaced.
        assertEquals(9, count(new StationDatabase(RuntimeEnvironment.getApplication()).openWritableDatabase()));
    }

    private static int count(SQLiteDatabase db) {
        // try-with-resources closes the cursor, and count(*) always yields exactly one row.
        try (Cursor c = db.rawQuery("SELECT count(*) FROM station_name", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
