/*
 * Drives IgnoreListActivity against the DataManager ignore list. The list view shows the stored
 * packages; tapping a row removes it, clear empties it, and the recommend button rebuilds it from
 * installed packages. After each action both the adapter and DataManager are checked, so view and
 * storage must stay in step.
 */
package com.task.killer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.mimeren.battery.saver.R;
import com.task.killer.database.DataManager;
import com.task.killer.model.TaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListActivityTest {

    @Test
    public void showsRemovesOnTapClearsAndBuildsRecommendedList() {
        Application app = RuntimeEnvironment.getApplication();
        DataManager dm = DataManager.getInstance(app);
        dm.addIgnorePackage("com.example.one");
        dm.addIgnorePackage("com.example.two");
        // setup() takes the activity through create, start and resume, so the list is filled
        // before it is read.
        IgnoreListActivity activity = Robolectric.buildActivity(IgnoreListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.ignore_list);
        assertEquals(2, list.getAdapter().getCount());

        // Taps position 0, com.example.one, with no view.
        list.performItemClick(null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("com.example.two", ((TaskInfo) list.getAdapter().getItem(0)).getProcessName());
        // The removal reaches storage as well as the adapter.
        assertEquals("[com.example.two]", dm.getIgnoreList().toString());

        activity.findViewById(R.id.clear).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, dm.getIgnoreList().size());

        PackageInfo mms = new PackageInfo();
        mms.packageName = "com.android.mms";
        // Installing com.android.mms makes it the one entry the rebuilt list is expected to hold
        // here.
        shadowOf(app.getPackageManager()).installPackage(mms);
        activity.findViewById(R.id.build_recommend_ignore_list).performClick();
        assertEquals("[com.android.mms]", dm.getIgnoreList().toString());
        assertEquals(1, list.getAdapter().getCount());
        // The title reads as the package name; this PackageInfo carries no ApplicationInfo or
        // label.
        assertEquals("com.android.mms", ((TaskInfo) list.getAdapter().getItem(0)).getTitle());
    }
}
