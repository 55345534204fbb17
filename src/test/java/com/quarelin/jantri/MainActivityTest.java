/*
 * Robolectric tests that drive MainActivity through its category radio buttons, pick dialogs and
 * download button against the local data server, which Host starts once and reaches through the
 * JVM proxy settings. Each test first sets the shared activity field, mostly through start or
 * startWithTaluka, and then the pick, write, read and assertOpens helpers work on that instance.
 * Server answers arrive asynchronously, so every step that loads data is followed by Host.waitFor
 * or Host.settle before the lists are checked. Before each test the Jantri folder under
 * target/storage is emptied, so PDFs from one test never reach another.
 */
package com.quarelin.jantri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Served folder whose PDFs the download tests compare bytes with; its path matches the
     * corporation category, Ahmedabad and Ahmedabad City, which startWithTaluka picks.
     */
    private static final File SAMPLE = new File("stubs/jantri-data/District/Corporation/Ahmedabad/Ahmedabad City");
    /**
     * Set by each test before any helper runs, because check, pick and assertOpens all read it.
     */
    private MainActivity activity;

    @BeforeClass
    public static void startDataServer() throws Exception {
        // Host keeps the server in a static field, so later test classes reuse the same server and
        // proxy settings.
        Host.startDataServer();
    }

    @Before
    public void useOneStorage() {
        // FileProvider keeps the external storage root it first sees for the whole process: give each test the same
        File storage = new File("target/storage").getAbsoluteFile();
        // A file left by an earlier test would make a fresh row look downloaded or let a download
        // be skipped.
        File[] pdfs = new File(storage, "Jantri").listFiles();
        // listFiles gives null while the Jantri folder does not exist yet, as on a first run.
        for (int i = 0; pdfs != null && i < pdfs.length; i++) {
            pdfs[i].delete();
        }
        // The same absolute root each time, so the path FileProvider saw first stays valid.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    @Test
    public void startShowsCorporationLoadsItsDistrictsAndAsksForStorage() {
        // Built directly rather than through start, because start waits for the load, and this
        // test checks the dialog and the permission request while the district answer is still
        // pending.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.corporation.isChecked());
        assertEquals("Select District", activity.dist.getText());
        assertEquals("Select Taluka", activity.talu.getText());
        assertEquals("Select Area/TP", activity.area.getText());
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading Data.. Please wait...", shadowOf(loading).getMessage());
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The list always begins with its "Select District" prompt, so more than one entry means
        // the server's answer has landed.
        Host.waitFor(() -> activity.districtList.size() > 1);
        assertEquals("[Select District, Ahmedabad, Surat]", activity.districtList.toString());
        assertFalse(loading.isShowing());
    }

    @Test
    public void eachCategorySetsItsPromptsAndLoadsItsDistricts() {
        start();
        // The order begins with a category other than corporation, which start leaves checked, so
        // every click changes the category.
        check(activity.rularagri, "Village", "Select Village", "[Select District, Ahmedabad]");
        check(activity.nagarpalika, "Nagarpalika", "Select Nagarpalika", "[Select District, Ahmedabad, Vadodara]");
        check(activity.rularna, "Village", "Select Village", "[Select District, Ahmedabad]");
        check(activity.corporation, "Area/Tp", "Select Area/TP", "[Select District, Ahmedabad, Surat]");
        // Checking corporation again unchecks the others, as one radio group.
        assertFalse(activity.rularna.isChecked());
    }

    private void check(RadioButton category, String label, String prompt, String districts) {
        // Without clearing, the districts of the previous category would already give a size above
        // one and waitFor would return at once.
        activity.districtList.clear();
        category.performClick();
        assertTrue(category.isChecked());
        // Label, prompt and district reset are checked right after the click, before the server
        // answers.
        assertEquals(label, activity.areaLabel.getText());
        assertEquals(prompt, activity.area.getText());
        assertEquals("Select District", activity.dist.getText());
        Host.waitFor(() -> activity.districtList.size() > 1);
        assertEquals(districts, activity.districtList.toString());
    }

    @Test
    public void corporationIsSavedAndComesBackAtTheNextStart() {
        start();
        // Switching away and back makes the saved value come from a click on corporation, not from
        // the state it starts in.
        activity.nagarpalika.performClick();
        activity.corporation.performClick();
        // A default of 0 makes a missing entry fail the assertion, since resource ids are never 0.
        assertEquals(R.id.corporation, activity.getSharedPreferences("mypref", Context.MODE_PRIVATE)
                .getInt(activity.KEY_SAVED_RADIO, 0));
        // A second activity in the same test reads the same shared preferences, so it should come
        // back with corporation checked.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(next.corporation.isChecked());
        assertFalse(next.nagarpalika.isChecked());
    }

    @Test
    public void pickingADistrictLoadsItsTalukasAndSelectDistrictResetsWhatLiesBelow() {
        start();
        activity.nagarpalika.performClick();
        // Waits for Vadodara itself, because the corporation districts loaded by start already
        // give a size above one.
        Host.waitFor(() -> activity.districtList.toString().contains("Vadodara"));
        pick(activity.dist, "Vadodara");
        Host.waitFor(() -> activity.talukalist.size() > 1);
        assertEquals("Vadodara", activity.dist.getText());
        assertEquals("[Select Taluka, Padra]", activity.talukalist.toString());
        pick(activity.talu, "Padra");
        Host.waitFor(() -> activity.nagraplikalist.size() > 1);

        // Picking the prompt row clears the levels below it.
        pick(activity.dist, "Select District");
        // Nothing is awaited here; settling lets any late taluka or area answer land, and such an
        // answer would refill the lists and fail the checks.
        Host.settle();
        assertEquals("Select Taluka", activity.talu.getText());
        assertEquals("Select Nagarpalika", activity.area.getText());
        assertEquals("[Select Taluka]", activity.talukalist.toString());
        assertEquals("[Select Nagarpalika]", activity.nagraplikalist.toString());
    }

    @Test
    public void pickingATalukaLoadsItsAreasAndSelectTalukaResetsTheArea() {
        startWithTaluka();
        assertEquals("Ahmedabad City", activity.talu.getText());
        // The server lists the folder's PDFs sorted and without ".pdf", after the prompt row, so
        // only 1 and 3 appear.
        assertEquals("[Select Area/TP, TP 1 Jamalpur, TP 3 Shahpur]", activity.nagraplikalist.toString());

        pick(activity.talu, "Select Taluka");
        Host.settle();
        assertEquals("Select Area/TP", activity.area.getText());
        assertEquals("[Select Area/TP]", activity.nagraplikalist.toString());
    }

    @Test
    public void areaSearchNarrowsTheRowsAndADownloadedRowShowsItsIcons() throws Exception {
        startWithTaluka();
        // Written before the dialog opens so the Shahpur row is built with its file already there.
        write("TP 3 Shahpur.pdf", "old");
        activity.area.performClick();
        ListView list = activity.list;
        // Position 0 is the prompt, 1 is Jamalpur with no file and 2 is Shahpur with the file
        // written above.
        View fresh = list.getAdapter().getView(1, null, list);
        View downloaded = list.getAdapter().getView(2, null, list);
        // The refresh icon in imageView2 shows only on rows whose PDF is stored, and a stored
        // row's download icon turns green.
        assertEquals(View.GONE, fresh.findViewById(R.id.imageView2).getVisibility());
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.imageView2).getVisibility());
        assertEquals(R.drawable.ic_greendownload, drawableOf(downloaded, R.id.imageView));
        assertEquals(R.drawable.ic_refresh, drawableOf(downloaded, R.id.imageView2));

        // The search box sits in the pick dialog that the click on area opened.
        SearchView search = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.search);
        // Lower-case "shah" is expected to match "TP 3 Shahpur" and to drop every other row, the
        // prompt included.
        search.setQuery("shah", false);
        // The filtered rows arrive after setQuery returns, so the count is awaited.
        Host.waitFor(() -> list.getAdapter().getCount() == 1);
        // After filtering, position 0 is the only row left.
        list.performItemClick(null, 0, 0);
        assertEquals("TP 3 Shahpur", activity.area.getText());
    }

    @Test
    public void downloadStoresTheAreasPdfAndOpensItThroughTheProvider() throws Exception {
        startWithTaluka();
        pick(activity.area, "TP 1 Jamalpur");
        activity.findViewById(R.id.dnld).performClick();
        // The progress message is checked before the wait, while the download is still running.
        assertEquals("Downloading file. Please wait...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // The chooser is started only after the file is saved, so its arrival marks the end of the
        // download.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertArrayEquals(Files.readAllBytes(new File(SAMPLE, "TP 1 Jamalpur.pdf").toPath()), read("TP 1 Jamalpur.pdf"));
        // The spaces in the file name are percent-encoded in the content URI.
        assertOpens("TP%201%20Jamalpur.pdf");

        // an area whose PDF the server lacks: nothing is kept or opened, and a toast tells
        activity.nagarpalikatext = "TP 2 Gone";
        activity.findViewById(R.id.dnld).performClick();
        // No activity is started on failure, so the progress dialog closing marks the end.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // No partial file may stay behind, because a stored file would later open without a new
        // download.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Jantri/TP 2 Gone.pdf").exists());
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPdfAlreadyThereOpensWithoutDownloading() throws Exception {
        startWithTaluka();
        pick(activity.area, "TP 3 Shahpur");
        // Written after the pick and before the click; its content "old" shows later whether the
        // file was overwritten.
        write("TP 3 Shahpur.pdf", "old");
        activity.findViewById(R.id.dnld).performClick();
        assertOpens("TP%203%20Shahpur.pdf");
        // Gives a download started by mistake time to land and overwrite the file before the
        // content check.
        Host.settle();
        assertEquals("old", new String(read("TP 3 Shahpur.pdf"), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadWithAMissingChoiceOrNoNetworkShowsWhy() {
        start();
        View download = activity.findViewById(R.id.dnld);
        download.performClick();
        assertEquals("Select District", ShadowToast.getTextOfLatestToast());
        // Texts are set directly rather than through dialogs, so the checks depend only on the
        // text shown.
        activity.dist.setText("Ahmedabad");
        download.performClick();
        assertEquals("Select Taluka", ShadowToast.getTextOfLatestToast());
        activity.talu.setText("Ahmedabad City");
        download.performClick();
        // The area field still shows "Select Area/TP" here, and the toast is expected to read
        // "Select Area/Tp".
        assertEquals("Select Area/Tp", ShadowToast.getTextOfLatestToast());
        // The nagarpalika and village prompts also count as no area chosen, and each toast repeats
        // its prompt.
        activity.area.setText("Select Nagarpalika");
        download.performClick();
        assertEquals("Select Nagarpalika", ShadowToast.getTextOfLatestToast());
        activity.area.setText("Select Village");
        download.performClick();
        assertEquals("Select Village", ShadowToast.getTextOfLatestToast());

        // The area still shows the "Select Village" prompt, yet the network toast is expected, so
        // a missing connection is reported ahead of that field.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        download.performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void refreshOfADownloadedRowDownloadsItAgain() throws Exception {
        startWithTaluka();
        write("TP 1 Jamalpur.pdf", "old");
        activity.area.performClick();
        View row = activity.list.getAdapter().getView(1, null, activity.list);
        // The refresh icon of the downloaded Jamalpur row asks for confirmation instead of opening
        // the stored file.
        row.findViewById(R.id.imageView2).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("You are downloding again. Would you like to continue?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The bytes now match the server's file, so "old" was overwritten.
        assertArrayEquals(Files.readAllBytes(new File(SAMPLE, "TP 1 Jamalpur.pdf").toPath()), read("TP 1 Jamalpur.pdf"));
        assertOpens("TP%201%20Jamalpur.pdf");
    }

    @Test
    public void shareSendsTheAppsNameAndStoreLink() {
        start();
        activity.Share.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Jantri", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Jantri"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.quarelin.jantri"));
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting here means each test starts after the district list has loaded.
        Host.waitFor(() -> activity.districtList.size() > 1);
        // Drops intents started during setup, so later peeks and getNextStartedActivity calls see
        // only what the test's own steps start.
        shadowOf(activity).clearNextStartedActivities();
    }

    private void startWithTaluka() {
        start();
        // Each pick waits for the next list, because that list comes from the server and pick
        // fails on a row that is not there yet.
        pick(activity.dist, "Ahmedabad");
        Host.waitFor(() -> activity.talukalist.size() > 1);
        pick(activity.talu, "Ahmedabad City");
        Host.waitFor(() -> activity.nagraplikalist.size() > 1);
    }

    /** Opens the dialog of a field and clicks the row with that name. */
    private void pick(TextView field, String name) {
        // The click opens the field's pick dialog, which fills activity.list.
        field.performClick();
        ListView list = activity.list;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // District, Taluka and Nagarpalika return their bare names from toString, so the row
            // is matched on its shown name.
            if (list.getItemAtPosition(i).toString().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached also when the list has not loaded the name yet, which usually means a missing
        // wait.
        throw new AssertionError(name + " is not in the list");
    }

    private void assertOpens(String fileName) {
        // Takes the next started intent off the queue, so a second call checks the following
        // start.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The provider authority is the package name plus ".provider", and files live under the
        // "jantri" path.
        assertEquals("content://com.quarelin.jantri.provider/jantri/" + fileName, view.getData().toString());
    }

    private static int drawableOf(View row, int id) {
        // The id of the resource the icon was loaded from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void write(String name, String text) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Jantri");
        // useOneStorage only empties the folder, and on a first run it may not exist at all.
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Jantri/" + name).toPath());
    }
}
