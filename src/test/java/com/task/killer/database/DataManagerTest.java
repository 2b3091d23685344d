package com.task.killer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;

import com.mimeren.battery.saver.BatterySaverStub;
import com.task.killer.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestDevice.newProcess();
    }

    @Test
    public void ignoreListAddsOnceRemovesAndClears() throws Exception {
        BatterySaverStub service = new BatterySaverStub(app);
        service.addToIgnoreAppsList("com.example.mail");
        service.addToIgnoreAppsList("com.example.mail");
        service.addToIgnoreAppsList("com.example.game");
        assertEquals(Arrays.asList("com.example.mail", "com.example.game"), service.getIgnoreAppsList());

        service.removeFromIgnoreAppsList("com.example.mail");
        assertEquals(Collections.singletonList("com.example.game"), service.getIgnoreAppsList());

        DataManager.getInstance(app).clearIgnoreList();
        assertTrue(service.getIgnoreAppsList().isEmpty());
    }

    @Test
    public void recommendedIgnoreListHoldsInstalledListedAndPersistentSystemApps() {
        TestDevice.install("com.android.mms", "Messaging", ApplicationInfo.FLAG_SYSTEM, true);
        TestDevice.install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_PERSISTENT, false);
        TestDevice.install("com.android.calculator2", "Calculator", ApplicationInfo.FLAG_SYSTEM, true);
        DataManager dataManager = DataManager.getInstance(app);
        dataManager.addIgnorePackage("com.example.mail");

        dataManager.buildRecommendIgnoreList();

        assertEquals(Arrays.asList("com.android.phone", "com.android.mms"), dataManager.getIgnoreList());
    }

    @Test
    public void providerQueriesInsertsUpdatesAndDeletesEachTable() {
        ContentResolver resolver = app.getContentResolver();
        String[][] tables = { { "uncheck_list", "packageName" }, { "ignore_list", "packageName" }, { "wot", "host" } };
        for (String[] table : tables) {
            Uri uri = Uri.parse("content://BatterySaver/" + table[0]);
            ContentValues values = new ContentValues();
            values.put(table[1], "a");
            assertTrue(resolver.insert(uri, values) != null);
            values.put(table[1], "b");
            assertEquals(1, resolver.update(uri, values, table[1] + "=?", new String[] { "a" }));
            Cursor cursor = resolver.query(uri, new String[] { table[1] }, null, null, null);
            assertTrue(cursor.moveToFirst());
            assertEquals("b", cursor.getString(0));
            assertEquals(1, cursor.getCount());
            cursor.close();
            assertEquals(1, resolver.delete(uri, table[1] + "=?", new String[] { "b" }));
        }
    }
}
