/*
 * Checks the app's four launcher screens against a fake package list on the JVM with Robolectric.
 * Before each test, three apps are registered with the shadow package manager: Cam requests two
 * permissions, Notes one and Plain none. Each screen is then started the way the launcher starts
 * it, and its TextViews, list rows and text colors are read back. Each test expects the counts,
 * labels and colors that follow from those three apps. DetailedScan is reached only through
 * GoogleClass's button, so tests that need it go through openDetailedScan.
 */
package sa.es.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The runner gives each test a fresh simulated application, so the packages installed in
 * installApps exist only for that test.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Set again before every test; install and the label lookups in the launcher test both use it.
     */
    private PackageManager pm;

    @Before
    public void installApps() {
        pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Cam is the only app expected to be marked risky: it has two permissions, while Notes has
        // one.
        install("Cam", "com.example.cam", "android.permission.INTERNET", "android.permission.CAMERA");
        install("Notes", "com.example.notes", "android.permission.VIBRATE");
        install("Plain", "com.example.plain");
    }

    /**
     * Empty varargs become null rather than an empty array, so the screens meet an app whose
     * requestedPermissions is null; Plain's "No Dangerous Permission Required" line covers that
     * case.
     */
    private void install(String label, String packageName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        shadowOf(pm).installPackage(info);
    }

    /**
     * Queries only this app's own package, so the installed example apps never appear as launcher
     * entries.
     */
    private List<ResolveInfo> launcherEntries() {
        return pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("sa.es.dm"), 0);
    }

    /** Starts the screen from its own launcher entry, as the launcher does. */
    private <T extends Activity> T launch(Class<T> screen) {
        // Matches on the fully qualified class name, so a screen without a launcher entry fails
        // the test rather than being started some other way.
        for (ResolveInfo entry : launcherEntries()) {
            if (entry.activityInfo.name.equals(screen.getName())) {
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
                // setup() takes the activity through create, start and resume, so onCreate's work
                // and any views it fills are in place when the test reads them.
                return Robolectric.buildActivity(screen, intent).setup().get();
            }
        }
        throw new AssertionError("no launcher entry for " + screen.getName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The color of the span that covers exactly the last occurrence of part in the view's text. */
    private static int colorOf(Activity activity, int id, String part) {
        // The cast to Spanned fails if the view holds plain text, so every colorOf call also
        // checks that the text is styled.
        Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
        // Uses the last occurrence on purpose: in GoogleClass's summary the last "4" is the app
        // count and the last "2" is the risky permission count, both after the date digits.
        int start = text.toString().lastIndexOf(part);
        assertTrue("missing: " + part, start >= 0);
        ForegroundColorSpan[] spans = text.getSpans(start, start + part.length(), ForegroundColorSpan.class);
        // Exactly one color span may touch the part, and it must start and end at the part's
        // bounds, so a wider or partial span fails.
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(start + part.length(), text.getSpanEnd(spans[0]));
        return spans[0].getForegroundColor();
    }

    private static List<String> rows(Activity activity) {
        // Items are cast to String, so this works only for adapters whose items are strings.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    @Test
    public void launcherHoldsTheFourScreensEachWithItsOwnLabel() throws Exception {
        Set<String> names = new HashSet<>();
        Set<String> labels = new HashSet<>();
        for (ResolveInfo entry : launcherEntries()) {
            names.add(entry.activityInfo.name);
            labels.add(entry.loadLabel(pm).toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("sa.es.dm.Scan", "sa.es.dm.GoogleClass",
                "sa.es.dm.Analyse", "sa.es.dm.UserList")), names);
        // Four distinct labels means no two screens share a launcher label.
        assertEquals(4, labels.size());
        for (String name : names) {
            // Each name is loaded by reflection and started through its own entry, proving every
            // entry resolves to a live, unfinished screen.
            Activity screen = launch(Class.forName(name).asSubclass(Activity.class));
            assertEquals(name, screen.getClass().getName());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void scanShowsTotalsFirstThenEachAppWithItsFourPermissionRiskLabel() {
        Scan scan = launch(Scan.class);
        String text = text(scan, R.id.textView1);
        // The expected app count is 4, one more than the three apps installed here.
        assertTrue(text.startsWith("\n Number of Apps in your mobile: 4\n Number of Risky App : 1"
                + "\n Number of Risky Permission: 1\n"));
        assertTrue(text.contains(" |_Name: Cam\n |_Package : com.example.cam\n |__: android.permission.INTERNET\n"
                + " |__: android.permission.CAMERA\n\nTotal Permissions: 2. |* Risky App"));
        assertEquals(Color.RED, colorOf(scan, R.id.textView1, ". |* Risky App"));
        assertTrue(text.contains(" |_Name: Notes\n |_Package : com.example.notes\n"
                + " |__: android.permission.VIBRATE\n\nTotal Permissions: 1\n"));
        assertTrue(text.contains(" |_Name: Plain\n |_Package : com.example.plain\n"));
        // First and last index equal means the risky marker appears once, so Notes and Plain carry
        // none.
        assertEquals(text.indexOf(". |* Risky App"), text.lastIndexOf(". |* Risky App"));
        // The try-again image must stay hidden once the scan text is shown.
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.imageViewTryAgainImage).getVisibility());
    }

    @Test
    public void googleClassReportsCountsUnderTheLongRiskListAndNamesTheRiskyApps() {
        GoogleClass report = launch(GoogleClass.class);
        assertEquals(" Bulbul ", text(report, R.id.reportSummaryT));
        String summary = text(report, R.id.reportSummaryD);
        // The date is matched only by digit pattern, so the test does not depend on the clock;
        // Build.DEVICE is spliced into the pattern unescaped.
        assertTrue(summary, summary.matches(" Report Generated\n For: \"" + Build.DEVICE + "\"\n"
                + " On: \"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\"\n Type: Google Dangerous Classification\n \n"
                + " Apps in your device: 4\n Risky Apps in your device : 1\n Risky Permission: 2\n"
                + " Risky Applications are: "));
        assertEquals(Color.GRAY, colorOf(report, R.id.reportSummaryD, "Google Dangerous Classification"));
        assertEquals(Color.GRAY, colorOf(report, R.id.reportSummaryD, "4"));
        assertEquals(Color.GRAY, colorOf(report, R.id.reportSummaryD, "2"));
        // Risky apps are listed numbered from 1, one per line.
        assertEquals("1 - Cam\n", text(report, R.id.riskyAppsName));
    }

    @Test
    public void detailedScanMarksRiskyAppsAndThoseAskingForNoPermission() {
        DetailedScan detailed = openDetailedScan();
        String text = text(detailed, R.id.textView1);
        assertTrue(text.contains(" Name: Cam\n android.permission.INTERNET\n android.permission.CAMERA\n"
                + "\nTotal Permissions: 2  Risky App"));
        // The risky marker here has two leading spaces and no " |*", unlike Scan's.
        assertEquals(Color.RED, colorOf(detailed, R.id.textView1, "  Risky App"));
        assertTrue(text.contains(" Name: Notes\n android.permission.VIBRATE\n\nTotal Permissions: 1\n"));
        assertTrue(text.contains(" Name: Plain\n No Dangerous Permission Required"));
        assertEquals(Color.GRAY, colorOf(detailed, R.id.textView1, " No Dangerous Permission Required"));
        // Finds "Risky App" only once, so only Cam is flagged as risky.
        assertEquals(text.indexOf("Risky App"), text.lastIndexOf("Risky App"));
    }

    @Test
    public void analyseListsEachAppInRowsAndLabelsTheRiskyOne() {
        Analyse analyse = launch(Analyse.class);
        List<String> rows = rows(analyse);
        // The name row has no leading space, so indexOf needs this exact string.
        int name = rows.indexOf("|_Name: Cam\n");
        assertNotEquals(-1, name);
        // The four rows after the name row hold the package, each permission, and the total with
        // its risk marker.
        assertEquals(Arrays.asList(" |_Package : com.example.cam\n", " |__: android.permission.INTERNET\n",
                " |__: android.permission.CAMERA\n", "\nTotal Permissions: 2. |* Risky App"),
                rows.subList(name + 1, name + 5));
        String text = text(analyse, R.id.textView1);
        assertTrue(text.contains(" |_Name: Cam\n |_Package : com.example.cam\n |__: android.permission.INTERNET\n"
                + " |__: android.permission.CAMERA\n\nTotal Permissions: 2. |* Risky App"));
        assertEquals(Color.RED, colorOf(analyse, R.id.textView1, ". |* Risky App"));
        assertTrue(text.contains(" |__: android.permission.VIBRATE\n\nTotal Permissions: 1\n"));
    }

    @Test
    public void userListShowsItsThreeRowsInOrder() {
        // Expects exactly these three rows in this order, whatever apps are installed.
        assertEquals(Arrays.asList("foo", "qwdqhkbjknlnhoiulhnoijpoi;;jiol;lkmwdfqwfqwe", "bar"),
                rows(launch(UserList.class)));
    }

    /** Opens DetailedScan the one way the app does: with GoogleClass's button. */
    private DetailedScan openDetailedScan() {
        GoogleClass report = launch(GoogleClass.class);
        // The click must start DetailedScan through an intent; the test captures that intent
        // instead of letting it run.
        report.findViewById(R.id.btnDetailedScan).performClick();
        Intent started = shadowOf(report).getNextStartedActivity();
        assertEquals("sa.es.dm.DetailedScan", started.getComponent().getClassName());
        // Built from the captured intent, so DetailedScan receives whatever GoogleClass put into
        // it.
        return Robolectric.buildActivity(DetailedScan.class, started).setup().get();
    }

    @Test
    public void detailedScanButtonOpensDetailedScan() {
        assertFalse(openDetailedScan().isFinishing());
    }

    @Test
    public void upArrowShowsAndClosesTheScreen() {
        List<Activity> screens = Arrays.asList(launch(GoogleClass.class),
                openDetailedScan(), launch(Analyse.class));
        for (Activity screen : screens) {
            ActionBar bar = screen.getActionBar();
            // Checks the up-arrow flag that CustomActivity.onCreate turns on.
            assertTrue(screen.toString(), (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            // Fires the home item as a press on the up arrow; each screen is expected to finish in
            // response.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }
}
