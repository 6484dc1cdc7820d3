/*
 * Fills and submits the add-activity form as a logged-in user and checks what reaches the server's
 * store: title, organisation choices, uploaded image, place, target date and invitees. setUp logs
 * in, opens the Activities section, taps the add button and keeps the form's root view; helpers
 * then type, click, pick spinner items and answer radio groups on that view, idling the main
 * looper after each and waiting for the shared progress layout to hide where a server call
 * follows. pickGalleryImage registers an activity for the pick intent, walks the image-source
 * dialog and returns a file URI as the pick result. Snackbar texts are found by walking the
 * window's view tree.
 */
package com.zenrebex.challenge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrebex.AppHarness;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.Store;

import static com.zenrebex.AppHarness.app;
import static com.zenrebex.AppHarness.deviceAt;
import static com.zenrebex.AppHarness.logIn;
import static com.zenrebex.AppHarness.openDrawerEntry;
import static com.zenrebex.AppHarness.string;
import static com.zenrebex.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding an activity: the form's fields, server choices, image, place and invitees, then submit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class StartChallengeTest {

    /**
     * One server per test; submitted, files, invitees and pushes in its store are read under its
     * monitor.
     */
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();
    private ActivityHome home;
    private View form;

    @Before
    public void setUp() {
        deviceAt(28.6129, 77.2295);
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        logIn(home, "asha", "asha123");
        openDrawerEntry(home, R.id.nav_activities);
        home.findViewById(R.id.fab_addactivity).performClick();
        idle();
        form = home.getSupportFragmentManager().findFragmentByTag(string(R.string.tag_sb_activity)).getView();
        // The form loads its choices behind the progress layout; tests start only after it hides.
        waitFor(() -> home.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private void click(int id) {
        form.findViewById(id).performClick();
        idle();
    }

    private void choose(int spinnerId, String item) {
        Spinner spinner = form.findViewById(spinnerId);
        // Items come from the server, so the helper waits for more than the first entry.
        waitFor(() -> spinner.getCount() > 1);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matching is by equals on the item; with no match the selection is left as it was,
            // and false turns off the selection animation.
            if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i, false);
        }
        idle();
        // A choice can start a dependent load, so the helper waits for the progress layout to hide
        // again.
        waitFor(() -> home.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
    }

    private void answer(int radioGroupId, int child) {
        ((RadioGroup) form.findViewById(radioGroupId)).getChildAt(child).performClick();
        idle();
    }

    private List<String> snackbars() {
        List<String> texts = new ArrayList<>();
        collect(home.getWindow().getDecorView(), texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        // Collects every view with the design library's snackbar text id, in tree order, including
        // snackbars still on screen from earlier steps.
        if (view.getId() == android.support.design.R.id.snackbar_text) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private ListView invitees() {
        return form.findViewById(R.id.lst_fragment_start_challenge_next_invitees);
    }

    private void invitee(String name, String email) {
        type(R.id.edt_fragment_start_challenge_next_name, name);
        type(R.id.edt_fragment_start_challenge_next_email, email);
        // Add-more turns the typed name and email into an invitee row, or replaces the row being
        // edited, as the main test shows.
        click(R.id.txt_fragment_start_challenge_next_addmore);
        waitFor(() -> home.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
    }

    private void inviteeRowButton(int row, int id) {
        // Rows are list child views, so the helper waits until the wanted row has been laid out.
        waitFor(() -> invitees().getChildCount() > row);
        invitees().getChildAt(row).findViewById(id).performClick();
        idle();
    }

    /** Picks a photo in the gallery for the first image slot. */
    private void pickGalleryImage() throws Exception {
        // A 64x48 PNG, wider than tall, written to a temp file.
        File photo = File.createTempFile("park", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickGalleryImage(photo);
    }

    private void pickGalleryImage(File photo) throws Exception {
        // Storage permission is granted up front so the gallery path needs no request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        // The resolve info gives the ACTION_PICK intent an activity to resolve to.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(pick, gallery);

        click(R.id.imgUpload1);
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the source dialog, confirmed with the positive button, leads to the
        // ACTION_PICK asserted below.
        shadowOf(source).clickOnItem(1);
        source.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, started.getAction());
        // The file URI is returned as if the gallery had picked it.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Done once the slot's progress bar hides and a snackbar has appeared.
        waitFor(() -> form.findViewById(R.id.progressBar1).getVisibility() == View.GONE && !snackbars().isEmpty());
    }

    @Test
    public void aLoggedInUserAddsAnActivityWithImagePlaceAndInviteesAndTheListShowsIt() throws Exception {
        type(R.id.edtAddTitle, "Park clean-up at Nehru Park");
        // Central government type, then a ministry from the list loaded for it; the value it maps
        // to is asserted after submit.
        choose(R.id.spn_fragment_submit_activity_next_organizationinfo_type, string(R.string.spn_central_gov));
        choose(R.id.spn_fragment_submit_activity_next_organizationinfo_ministry, "Ministry of Railways");
        pickGalleryImage();
        // The current-location button fills the location field with the address for the device's
        // coordinates.
        click(R.id.btnCurLocation);
        waitFor(() -> ((EditText) form.findViewById(R.id.edtLocation)).getText().toString()
                .equals("Rajpath, India Gate, New Delhi, Delhi 110001, India"));

        // Child 1 of the campaign group, then child 0 of the invitees group, which the invitee
        // entries below rely on.
        answer(R.id.rgCompaign, 1);
        answer(R.id.rgChallengeInvitees, 0);
        invitee("Ravi", "ravi@example.org");
        invitee("Meena Iyer", "meena@example.org");
        // Editing row 0 and adding again replaces the first name with the full one; removing row 1
        // and pressing the dialog's negative button leaves one invitee.
        inviteeRowButton(0, R.id.imageview_start_the_challenge_invitee_edit);
        invitee("Ravi Kumar", "ravi@example.org");
        inviteeRowButton(1, R.id.imageview_start_the_challenge_invitee_remove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> invitees().getAdapter().getCount() == 1);
        assertEquals("Ravi Kumar", ((TextView) invitees().getChildAt(0).findViewById(R.id.textview_start_the_challenge_invitee_name)).getText().toString());

        shadowOf(home).clickMenuItem(R.id.action_save);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && string(R.string.message_addactivity_success).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        synchronized (server.store()) {
            // submitted holds the ids of added activities in order; index 0 is this one.
            Store.Activity added = server.store().activities.get(server.store().submitted.get(0));
            assertEquals("Park clean-up at Nehru Park", added.title);
            assertEquals("720", added.ministry);
            assertEquals(28.6129, added.lat, 1e-6);
            assertEquals(1, added.images.size());
            assertEquals("1", server.store().fileByName(added.images.get(0)).owner);
            assertEquals(1, added.invitees.size());
            assertEquals("Ravi Kumar", server.store().invitees.get(added.invitees.get(0)).name);
            // The added activity must appear exactly once among challengesFor the store's user
            // keyed "2".
            assertEquals(1, server.store().challengesFor(server.store().users.get("2")).stream().filter(a -> a == added).count());
        }

        // Dismissing the success dialog returns to the list, whose first row must be the new
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        RecyclerView list = home.findViewById(R.id.recyclerview_all_activity);
        waitFor(() -> list.getChildCount() > 0 && ((TextView) list.getChildAt(0).findViewById(R.id.textview_sb_activity_raw_title))
                .getText().toString().equals("Park clean-up at Nehru Park"));
        synchronized (server.store()) {
            // The first push the server recorded went to the invitee's email.
            assertEquals("ravi@example.org", server.store().pushes.get(0).email);
        }
    }

    @Test
    public void aMissingTitleOrImageIsRefusedBeforeAnyCall() {
        // An empty form is refused with the title message; with a title but no image, with the
        // image message; submitted stays empty either way.
        shadowOf(home).clickMenuItem(R.id.action_save);
        idle();
        assertTrue(snackbars().contains(string(R.string.sbactivity_errormsg_titleblank)));
        type(R.id.edtAddTitle, "Park clean-up");
        shadowOf(home).clickMenuItem(R.id.action_save);
        idle();
        assertTrue(snackbars().contains(string(R.string.sbactivity_errormsg_imageblank)));
        synchronized (server.store()) {
            assertTrue(server.store().submitted.isEmpty());
        }
    }

    @Test
    public void anActivityAddedAfterNoonIsSentWithItsTwentyFourHourTime() throws Exception {
        // The device's clock is in a zone where it is now afternoon (15 h or later).
        TimeZone zone = TimeZone.getDefault();
        // Hours to add to UTC so the local hour is 15: at 09 UTC, floorMod(6, 24) = 6 gives UTC+6;
        // at 20 UTC, floorMod(-5, 24) = 19.
        int offset = Math.floorMod(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // Offsets above 11 are folded into negative ones, so 19 becomes 19 - 24 = -5 and 20 UTC
        // reads as 15:00 locally.
        TimeZone.setDefault(new SimpleTimeZone((offset > 11 ? offset - 24 : offset) * 3600000, "afternoon"));
        try {
            type(R.id.edtAddTitle, "Evening clean-up");
            pickGalleryImage();
            answer(R.id.rgCompaign, 1);
            // The expected target date is one week after now; parsing with HH means a 12-hour
            // value sent in the afternoon would be off by 12 hours and fail the one-minute
            // tolerance.
            long end = System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS;
            shadowOf(home).clickMenuItem(R.id.action_save);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && string(R.string.message_addactivity_success).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
            synchronized (server.store()) {
                String sent = server.store().activities.get(server.store().submitted.get(0)).targetDate;
                assertEquals(end, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(sent).getTime(), 60000);
            }
        } finally {
            // The default zone is restored even when the test fails, so later tests keep the real
            // one.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anotherParliamentaryConstituencyReplacesTheAssemblySpinner() {
        // Local body type, then a state, then two constituencies in turn; the second must replace
        // the assembly spinner instead of adding another.
        choose(R.id.spn_fragment_submit_activity_next_organizationinfo_type, string(R.string.spn_rlb));
        choose(R.id.spinner_addactivity_orgcat_rlb_one, "Delhi");
        choose(R.id.spinner_addactivity_orgcat_rlb_two, "New Delhi");
        choose(R.id.spinner_addactivity_orgcat_rlb_two, "Chandni Chowk");
        ViewGroup assemblies = form.findViewById(R.id.linear_addactivity_orgcat_rlb_three);
        assertEquals(1, assemblies.getChildCount());
        Spinner spinner = assemblies.getChildAt(0).findViewById(R.id.spn_fragment_submit_activity_next_organizationinfo_type_extended);
        // Position 2 holds an assembly of the later constituency, showing the list was reloaded
        // for it.
        assertEquals("Matia Mahal", spinner.getItemAtPosition(2));
    }

    @Test
    public void anotherDepartmentIsSentInPlaceOfTheOneChosenBefore() throws Exception {
        type(R.id.edtAddTitle, "Office clean-up");
        choose(R.id.spn_fragment_submit_activity_next_organizationinfo_type, string(R.string.spn_central_gov));
        choose(R.id.spn_fragment_submit_activity_next_organizationinfo_ministry, "Ministry of Housing and Urban Affairs");
        choose(R.id.spn_fragment_submit_activity_next_organizationinfo_ministry_subcategory, "Swachh Bharat Mission (Urban)");
        // The second subcategory replaces the first, and the submitted value must follow the later
        // choice.
        choose(R.id.spn_fragment_submit_activity_next_organizationinfo_ministry_subcategory, "Central Public Works Department");
        pickGalleryImage();
        answer(R.id.rgCompaign, 1);
        shadowOf(home).clickMenuItem(R.id.action_save);
        waitFor(() -> home.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
        synchronized (server.store()) {
            assertEquals("702", server.store().activities.get(server.store().submitted.get(0)).ministry);
        }
    }

    @Test
    public void aPhotoReplacedInItsSlotIsNotSentWithTheActivity() throws Exception {
        type(R.id.edtAddTitle, "Park clean-up");
        pickGalleryImage();
        // A second pick into the same first slot; only one image may be sent.
        pickGalleryImage();
        answer(R.id.rgCompaign, 1);
        shadowOf(home).clickMenuItem(R.id.action_save);
        waitFor(() -> home.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
        synchronized (server.store()) {
            assertEquals(1, server.store().activities.get(server.store().submitted.get(0)).images.size());
        }
    }

    @Test
    public void aGalleryPhotoTakenSidewaysIsUploadedUpright() throws Exception {
        File jpeg = File.createTempFile("sideways", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        // EXIF marks the 64x48 JPEG as rotated by 90 degrees while its pixels stay wider than
        // tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        pickGalleryImage(jpeg);
        synchronized (server.store()) {
            // The last entry of the store's files is taken as the upload just made.
            byte[] upload = new ArrayList<>(server.store().files.values()).get(server.store().files.size() - 1).data;
            Bitmap sent = BitmapFactory.decodeByteArray(upload, 0, upload.length);
            // Upright means the image arrives taller than wide, 48 by 64.
            assertTrue(sent.getHeight() > sent.getWidth());
        }
    }

    @Test
    public void leavingTheFormBeforeTheMinistriesArriveLeavesTheListUsable() {
        Spinner types = form.findViewById(R.id.spn_fragment_submit_activity_next_organizationinfo_type);
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).equals(string(R.string.spn_central_gov))) types.setSelection(i, false);
        }
        View progress = home.findViewById(R.id.layout_progress);
        while (progress.getVisibility() != View.VISIBLE) shadowOf(Looper.getMainLooper()).runOneTask();
        home.onBackPressed();
        waitFor(() -> progress.getVisibility() == View.GONE);
        // The list must be visible after back even though that request finishes later.
        assertTrue(home.findViewById(R.id.recyclerview_all_activity).isShown());
    }

    @Test
    public void grantingOnlyTheCameraAsksForStorageNext() {
        // Confirming the source dialog without choosing an item leads to a permission request.
        click(R.id.imgUpload1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Request code 32 answered by hand with storage denied and camera granted.
        home.onRequestPermissionsResult(32, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // With only the camera granted, an explanation of the storage need is shown.
        assertEquals(string(R.string.permission_externalstorage_camera), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the explanation asks for storage as the first requested permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }
}
