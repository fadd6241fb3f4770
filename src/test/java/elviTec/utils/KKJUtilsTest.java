package elviTec.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.Launcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KKJUtilsTest {

    private static final String STARS = "********************************************************************************";

    private Activity activity;

    @Before
    public void launch() throws Exception {
        activity = Launcher.launch();
        ShadowLog.clear();
    }

    /** The messages logged, each checked for the location column that comes before it. */
    private static List<String> logged() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("android debug info")) {
            assertTrue(item.msg, item.msg.substring(0, 57).matches("##### \\[\\S+ \\d+\\] *"));
            messages.add(item.msg.substring(57));
        }
        return messages;
    }

    @Test
    public void loggingWritesOnlyWhenEnabled() {
        KKJUtils.log("hidden");
        KKJSystemUtils.sharePost("facebook", "hi");
        assertTrue(logged().isEmpty());

        KKJSystemUtils.setEnableLog();
        KKJUtils.log("hello");
        KKJUtils.logD("title: ", "message");
        KKJSystemUtils.sharePost("facebook", "hi");
        assertEquals(Arrays.asList("hello", "title: message", "*** [KKJSystemUtils] sharePost ~ ### Not Support !!!"), logged());
    }

    @Test
    public void bannersAreDrawnAroundTheirLines() {
        KKJSystemUtils.setEnableLog();
        KKJUtils.logTitle("Title");
        assertEquals(Arrays.asList("", STARS, "***", "*** Title", "***", STARS, ""), logged());

        ShadowLog.clear();
        KKJUtils.logListTitle("List");
        KKJUtils.logList("item");
        KKJUtils.logListEnd();
        assertEquals(Arrays.asList("", STARS, "***", "*** List", "***", STARS, "***", "*** item", "***", STARS, ""), logged());
    }

    @Test
    public void resourcesFilesAndPermissions() throws Exception {
        assertEquals("OK", KKJUtils.getResourceString("btn_OK", "string"));
        assertEquals("", KKJUtils.getResourceString("no_such_name", "string"));

        File file = new File(activity.getFilesDir(), "save.dat");
        byte[] contents = new byte[20000];
        Arrays.fill(contents, (byte) 7);
        Files.write(file.toPath(), contents);
        assertArrayEquals(contents, KKJUtils.getByteArrayFromFile(file));
        assertNull(KKJUtils.getByteArrayFromFile(new File(activity.getFilesDir(), "missing.dat")));
        // Each read closes its file: the process holds no more open files than before.
        int openFiles = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 10; i++) {
            KKJUtils.getByteArrayFromFile(file);
        }
        assertEquals(openFiles, new File("/proc/self/fd").list().length);

        assertFalse(KKJUtils.getIsPermission(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(KKJUtils.getIsPermission(Manifest.permission.CAMERA));
    }
}
