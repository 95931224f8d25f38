/*
 * Checks the database layer and application start-up. The history tests add rows both through
 * HistoryDao and directly through DatabaseHelper, then read them back through the DAO's cursor.
 * The upgrade test builds a version-1 database by hand before any DAO opens it, so that opening it
 * runs the upgrade path. The start-up test inspects the image loader and the per-kind trackers
 * that UILApplication prepares.
 */
package br.com.belvatra.whatsappmediasafe;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import br.com.belvatra.whatsappmediasafe.config.UILApplication;
import br.com.belvatra.whatsappmediasafe.data.HistoryDao;
import br.com.belvatra.whatsappmediasafe.data.UserDao;
import br.com.belvatra.whatsappmediasafe.data.database.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Login history, the version 1 to 2 upgrade and the app's start-up. */
public class DataAndStartupTest extends AppTestBase {

    @Test
    public void historyComesBackInDateOrderAndClears() {
        Application app = RuntimeEnvironment.getApplication();
        HistoryDao history = new HistoryDao(app);
        history.insert("1234", "O");
        ContentValues older = new ContentValues();
        older.put("pin", "0000");
        older.put("status", "F");
        older.put("data", "2020-01-01");
        // This row is written straight into "historico" with an early date, so the order of rows
        // can be checked against the one inserted through the DAO.
        new DatabaseHelper(app).getWritableDatabase().insert("historico", null, older);

        Cursor cursor = history.getHistory();
        // The column order is fixed, so indexes below mean 1 = pin, 3 = tempo and 4 = status.
        assertEquals(Arrays.asList("_id", "pin", "data", "tempo", "status"), Arrays.asList(cursor.getColumnNames()));
        assertEquals(2, cursor.getCount());
        // The 2020 row comes first, so rows are returned from the oldest date to the newest.
        cursor.moveToFirst();
        assertEquals("0000", cursor.getString(1));
        cursor.moveToNext();
        assertEquals("1234", cursor.getString(1));
        assertEquals("O", cursor.getString(4));
        // tempo is stored as two-digit hours, minutes and seconds, such as "14:05:09".
        assertTrue(cursor.getString(3).matches("\\d\\d:\\d\\d:\\d\\d"));

        history.clearHistory();
        assertEquals(0, history.getHistory().getCount());
    }

    @Test
    public void versionOneDatabaseGetsTheHistoryTableAndKeepsTheUser() {
        Application app = RuntimeEnvironment.getApplication();
        // The file is created at version 1 with only the user table, so the first DAO that opens
        // it has to add the history table.
        File path = app.getDatabasePath("db_user");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("create table user(iduser integer primary key, pin text not null, pergunta text not null, resposta text not null)");
        old.execSQL("insert into user values (0, '9999', 'q', 'a')");
        old.setVersion(1);
        old.close();

        HistoryDao history = new HistoryDao(app);
        // SQLite insert returns the new row id, or -1 on failure, so a positive value means the
        // table exists.
        assertTrue(history.insert("9999", "O") > 0);
        assertEquals(1, history.getHistory().getCount());
        UserDao users = new UserDao(app);
        assertTrue(users.hasUser());
        Cursor pin = users.getPin();
        pin.moveToFirst();
        assertEquals("9999", pin.getString(0));
    }

    @Test
    public void startUpSetsTheImageLoaderAndGivesOneTrackerPerKind() {
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        // Robolectric creates the application before the test runs, so the loader has already been
        // configured at start-up.
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(new File(StorageUtils.getCacheDirectory(app, false), ".nomedia").exists());

        // Repeated calls for one kind return the same instance, and different kinds return
        // different instances.
        assertSame(app.getTracker(UILApplication.Tracker.APP_TRACKER), app.getTracker(UILApplication.Tracker.APP_TRACKER));
        assertNotSame(app.getTracker(UILApplication.Tracker.APP_TRACKER), app.getTracker(UILApplication.Tracker.GLOBAL_TRACKER));
        assertNotSame(app.getTracker(UILApplication.Tracker.GLOBAL_TRACKER), app.getTracker(UILApplication.Tracker.ECOMMERCE_TRACKER));
    }
}
