package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FileImportActivityTest {
    @Before
    public void forgetFileProviderFolders() throws Exception {
        new DataMaintenanceTest().forgetFileProviderFolders();
    }

    @Test
    public void browsesIntoAFolderAndReturnsTheCsvPicked() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "browse");
        File menus = new File(root, "menus");
        menus.mkdirs();
        new File(root, ".hidden").mkdirs();
        File csv = new File(menus, "menu.csv");
        FileWriter writer = new FileWriter(csv);
        writer.write("ID(BLANK for new)\n");
        writer.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileImportActivity.class).putExtra("path", root.getPath());
        ActivityController<FileImportActivity> controller = Robolectric.buildActivity(FileImportActivity.class, intent).setup();
        FileImportActivity activity = controller.get();
        ListAdapter list = activity.getListAdapter();
        assertEquals(2, list.getCount());
        assertEquals("..", list.getItem(0));
        assertEquals("menus", list.getItem(1));

        Shadows.shadowOf(activity.getListView()).performItemClick(1);
        list = activity.getListAdapter();
        assertEquals("menu.csv", list.getItem(1));
        Shadows.shadowOf(activity.getListView()).performItemClick(1);

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(csv.getPath(), shadow.getResultIntent().getStringExtra("result"));
        assertTrue(activity.isFinishing());
    }
}
