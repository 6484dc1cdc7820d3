/*
 * Robolectric tests for the My Profile screen, run in native graphics mode so bitmaps and JPEG
 * files are really encoded and decoded. openProfile logs in, opens the drawer entry and waits for
 * the server's data. The toolbar menu item is clicked once to enter edit mode and again to save.
 * pickFromGallery drives the picture chooser through a fake gallery activity and answers it with a
 * file written to the cache directory. The tests check the displayed data, saving a name and
 * picture, removing the picture, refusing a non-image, rotating by EXIF, a guest save that leads
 * to login, and a recreate.
 */
package com.zenrebex.challenges;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrebex.AppHarness;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import stubserver.Store;

import static com.zenrebex.AppHarness.app;
import static com.zenrebex.AppHarness.logIn;
import static com.zenrebex.AppHarness.openDrawerEntry;
import static com.zenrebex.AppHarness.prefs;
import static com.zenrebex.AppHarness.string;
import static com.zenrebex.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @Rule
    public final AppHarness.Server server = new AppHarness.Server();
    /**
     * Kept so aTurnedScreenShowsOneProfile can recreate the activity.
     */
    private ActivityController<ActivityHome> controller;
    private ActivityHome home;

    private TextView text(int id) {
        return (TextView) home.findViewById(id);
    }

    /** Logs in as asha, opens My Profile from the drawer and waits for the server's profile. */
    private void openProfile() {
        controller = Robolectric.buildActivity(ActivityHome.class).setup();
        home = controller.get();
        logIn(home, "asha", "asha123");
        openDrawerEntry(home, R.id.nav_profile);
        // The activity count is filled only from the server's profile, so a non-empty value marks
        // the load as done.
        waitFor(() -> text(R.id.textview_user_profile_activity) != null
                && !text(R.id.textview_user_profile_activity).getText().toString().isEmpty());
    }

    private void clickMenu() {
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // Fires the profile menu item as a tap would. One call enters edit mode; in these tests
        // the next call saves.
        toolbar.getMenu().performIdentifierAction(R.id.menu_userprofile, 0);
    }

    /** Edit mode, then "change picture" from the gallery, answered with the given file. */
    private void pickFromGallery(byte[] content, String name) throws IOException {
        clickMenu();
        // The bytes are written to a real file so the app can read the picked URI back from disk.
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // Granted in advance so the picture flow does not stop to ask for storage permission.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a fake activity that resolves ACTION_PICK on external images, so the pick
        // intent has a target.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        text(R.id.textview_user_profile_user_pic).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = chooser.getListView();
        // Selects row 1 of the chooser, the gallery option, then confirms with the positive
        // button.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the recorded pick intent with RESULT_OK and the file's URI, as a gallery would.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> true);
    }

    private String snackbarText() {
        TextView snack = (TextView) home.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Returns "" when no snackbar is shown, so callers can compare without a null check.
        return snack == null ? "" : snack.getText().toString();
    }

    @Test
    public void profileShowsTheServersDataSavesNameAndPictureAndRemovesThePicture() throws IOException {
        openProfile();
        assertEquals("Asha Verma", text(R.id.textview_user_profile_name).getText().toString());
        assertEquals("asha@example.org", text(R.id.textview_user_profile_email).getText().toString());
        // The seeded profile has 7 hours and 2 activities, and it has a picture, so the remove
        // action is visible.
        assertEquals("7 " + string(R.string.text_hours), text(R.id.textview_user_profile_hours).getText().toString());
        assertEquals("2", text(R.id.textview_user_profile_activity).getText().toString());
        assertEquals(View.VISIBLE, text(R.id.textview_user_profile_user_pic_remove).getVisibility());
        waitFor(() -> ((ImageView) home.findViewById(R.id.imageview_user_profile_pic)).getDrawable() != null);

        // A 40x30 PNG is picked, yet the stored picture name must end in .jpg after the save.
        pickFromGallery(Store.png(40, 30, 0x3366aa), "photo.png");
        text(R.id.textview_user_profile_name).setText("Asha Rani");
        clickMenu();
        waitFor(() -> snackbarText().equals("Your profile has been updated."));
        synchronized (server.store()) {
            Store.User asha = server.store().users.get("1");
            assertEquals("Asha Rani", asha.realname);
            assertTrue(asha.picture.endsWith(".jpg"));
        }
        // The new name is also written to encrypted preferences and shown in the drawer header.
        assertEquals("Asha Rani", prefs().getEncryptedString(string(R.string.pref_userrealname)));
        NavigationView drawer = (NavigationView) home.findViewById(R.id.navigation_view);
        assertEquals("Asha Rani", ((TextView) drawer.getHeaderView(0).findViewById(R.id.textview_nav_name)).getText().toString());

        // Removing sets the server's picture to "" and hides the remove action.
        text(R.id.textview_user_profile_user_pic_remove).performClick();
        waitFor(() -> text(R.id.textview_user_profile_user_pic_remove).getVisibility() == View.GONE);
        synchronized (server.store()) {
            assertEquals("", server.store().users.get("1").picture);
        }
    }

    @Test
    public void removingThePictureLeavesAnotherCachedProfileItsOwn() {
        openProfile();
        // Opening a participant (the fourth row) caches uid "2"'s profile in the local database.
        // Removing the own picture afterwards must leave that cached image untouched.
        openDrawerEntry(home, R.id.nav_participants);
        RecyclerView people = (RecyclerView) home.findViewById(R.id.recycler_participants);
        waitFor(() -> people.getChildCount() > 3);
        people.getChildAt(3).performClick();
        waitFor(() -> MyApplication.getDatabase().loadUserProfile("2") != null);
        openDrawerEntry(home, R.id.nav_profile);
        waitFor(() -> text(R.id.textview_user_profile_user_pic_remove).getVisibility() == View.VISIBLE);
        text(R.id.textview_user_profile_user_pic_remove).performClick();
        waitFor(() -> text(R.id.textview_user_profile_user_pic_remove).getVisibility() == View.GONE);
        assertTrue(MyApplication.getDatabase().loadUserProfile("2").getImage().endsWith("user-ravi.png"));
    }

    @Test
    public void aFileThatIsNotAnImageIsRefused() throws IOException {
        openProfile();
        // The text file is picked like an image, but the only result is the unable-to-choose
        // snackbar.
        pickFromGallery("not an image".getBytes(), "notes.txt");
        assertEquals(string(R.string.sbchallenge_unabletoChooseImage), snackbarText());
    }

    @Test
    public void aGuestSavingIsAskedToLogInAndThenSeesTheirProfile() {
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        openDrawerEntry(home, R.id.nav_profile);
        // A guest's first click enters edit mode and the second asks to log in. The negative
        // button of that prompt opens the login form, and after logging in the profile loads with
        // the server's data.
        clickMenu();
        clickMenu();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.sbchallenge_logintolike), shadowOf(prompt).getMessage().toString());
        prompt.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> home.findViewById(R.id.edittext_login_username) != null);
        ((TextView) home.findViewById(R.id.edittext_login_username)).setText("asha");
        ((TextView) home.findViewById(R.id.edittext_login_password)).setText("asha123");
        home.findViewById(R.id.button_login).performClick();
        waitFor(() -> text(R.id.textview_user_profile_activity).getText().toString().equals("2"));
        assertEquals("Asha Verma", text(R.id.textview_user_profile_name).getText().toString());
    }

    @Test
    public void aGalleryPhotoTakenSidewaysIsUploadedUpright() throws IOException {
        openProfile();
        File jpeg = new File(app().getCacheDir(), "sideways.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A 40x30 landscape JPEG tagged ROTATE_90. The uploaded file must decode taller than
            // wide, e.g. 30x40, so the app applied the EXIF rotation before uploading.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        pickFromGallery(Files.readAllBytes(jpeg.toPath()), "photo.jpg");
        clickMenu();
        waitFor(() -> snackbarText().equals("Your profile has been updated."));
        synchronized (server.store()) {
            byte[] upload = server.store().fileByName(server.store().users.get("1").picture).data;
            Bitmap sent = BitmapFactory.decodeByteArray(upload, 0, upload.length);
            assertTrue(sent.getHeight() > sent.getWidth());
        }
    }

    @Test
    public void aTurnedScreenShowsOneProfile() {
        openProfile();
        // Recreating rebuilds the activity as on a screen turn; the profile fragment must then
        // hold exactly one child fragment, not a restored one plus a newly added one.
        controller.recreate();
        home = controller.get();
        Fragment profile = home.getSupportFragmentManager().findFragmentByTag(string(R.string.changeprofile_fragment_tag));
        assertEquals(1, profile.getChildFragmentManager().getFragments().size());
    }
}
