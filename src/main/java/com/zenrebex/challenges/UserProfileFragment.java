/*
 * Shows the signed-in user's profile and lets them edit it. The views are first filled from stored
 * preferences, then the profile is loaded from the server, or from the local database when
 * offline. The options-menu title acts as an edit/save mode flag. In save mode the change-picture
 * link opens a camera-or-gallery chooser, which goes through storage and camera permission
 * requests, with pendingCamera and pendingGallery recording which action to resume. A picked or
 * captured image is down-sampled, rotated, size-checked and staged in fileName, fileSize and
 * encodedImage, and saving sends those fields with the name in one JSON request. Every Retrofit
 * callback acts only while the fragment is added, and writes its results to preferences or the
 * local database.
 */
package com.zenrebex.challenges;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoDeleteUserPicture;
import com.zenrebex.pojo.PojoUserProfChange;
import com.zenrebex.pojo.PojoUserProfile;
import com.zenrebex.utils.ExifUtils;
import com.zenrebex.utils.Logger;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Displays the user's own profile with name, email, profile pic, Swachh hours, activity count,
 * and address. Allows saving the profile and changing/removing the profile picture.
 */
public class UserProfileFragment extends Fragment {

    /**
     * Activity request codes that onActivityResult matches on to tell a camera capture from a
     * gallery pick.
     */
    private static final int CAMERA_INTENT = 10;
    private static final int GALLERY_INTENT = 11;
    /**
     * Permission request codes. Code 32 asks for storage and camera together, in that order, and
     * onRequestPermissionsResult reads grantResults by that position. Codes 30 and 31 each ask for
     * one permission.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 30;
    private static final int REQUEST_CAMERA_PERMISSION = 31;
    private static final int REQUEST_CAMERA_AND__STORAGEPEMISSION = 32;

    private TextView nameView, emailView, hoursView, activityView, changePicView, removePicView;
    private TextView headerName, addressView;
    private ImageView profileImage;
    private RelativeLayout rootLayout, addressLayout;
    private ProgressBar progressBar;
    /**
     * Staged upload state. fileName, encodedImage and fileSize stay empty until a pick passes
     * every check, and buildUploadBody sends whatever they hold on save, so empty values mean no
     * new picture. userId comes from preferences and names the user in the fetch, the cache
     * lookups and the upload body.
     */
    private String userId = "", encodedImage = "", fileName = "", fileSize = "";
    /**
     * Read once from preferences in populateFromPrefs and only displayed. An empty location also
     * hides the address row.
     */
    private String email = "", location = "";
    private MyApplication app;
    private PrefsHelper prefs;
    private Context context;
    private View rootView;
    /**
     * Last profile taken from the server or the offline cache. It is set to null whenever a fetch
     * fails or the server returns a non-success flag.
     */
    private PojoUserProfile profile;
    /**
     * Choice made in the image source dialog: true for camera (list item 0), false for gallery.
     */
    private boolean useCamera = true;
    /**
     * Media store entry created by openCamera for the camera to write into. handleCameraResult
     * queries it once the capture returns.
     */
    private Uri cameraImageUri;
    /**
     * The single options item whose title doubles as the edit/save mode flag. It is assigned in
     * onPrepareOptionsMenu, and every place that reads its title expects that method to have run.
     */
    private MenuItem profileMenuItem;
    /**
     * Records which action asked for storage permission, so a storage grant in
     * onRequestPermissionsResult resumes the camera or the gallery. The request paths set one flag
     * and clear the other.
     */
    private boolean pendingGallery = false;
    private boolean pendingCamera = false;

    // -----------------------------------------------------------------------
    // Lifecycle methods
    // -----------------------------------------------------------------------
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no onPrepareOptionsMenu or onOptionsItemSelected
        // calls, and the edit/save item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // app, context and prefs are set here because onViewCreated runs next and every helper it
        // calls depends on them.
        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        app = (MyApplication) getActivity().getApplicationContext();
        context = getActivity();
        prefs = new PrefsHelper(context);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. Views must be bound before populateFromPrefs writes to them, and
        // populateFromPrefs loads userId, email and location, which showUserDetails and the
        // profile fetch then use.
        bindViews();
        populateFromPrefs();
        setClickListeners();
        showUserDetails();
        app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_menuprofile),
                context.getResources().getString(R.string.ga_action_onload),
                context.getResources().getString(R.string.ga_label_create));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is inflated again on every prepare, so clearing first keeps the item from being
        // added twice.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        profileMenuItem = menu.findItem(R.id.menu_userprofile);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_userprofile) {
            // The title is the mode. While it shows edit, a tap switches to save mode, which
            // enables the change-picture link. While it shows save, a tap submits the profile. The
            // title goes back to edit only after a successful save in updateCallback.
            if (profileMenuItem.getTitle().toString().equals(context.getResources().getString(R.string.user_profile_edit))) {
                app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_menuprofile),
                        context.getResources().getString(R.string.ga_action_edit),
                        context.getResources().getString(R.string.ga_action_edit));
                profileMenuItem.setTitle(context.getResources().getString(R.string.user_profile_save));
            } else {
                checkLoginAndSave();
            }
        }
        // Returns the superclass result whether or not the item matched.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For the combined request, grantResults[0] is storage and grantResults[1] is camera,
        // matching the array order in requestCameraAndStoragePermissions and showPermissionDialog.
        // Only a double grant opens the camera. A single denial asks again for just the missing
        // one: for example, storage granted and camera denied re-asks camera under code 31.
        if (requestCode == REQUEST_CAMERA_AND__STORAGEPEMISSION) {
            // Any other length, such as an empty array, is handled like a double denial.
            if (grantResults.length == 2) {
                boolean storagePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean cameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (storagePermission && cameraPermission) {
                    openCamera();
                } else if (storagePermission) {
                    showPermissionDialog(getResources().getString(R.string.permission_camera), REQUEST_CAMERA_PERMISSION);
                } else if (cameraPermission) {
                    showPermissionDialog(getResources().getString(R.string.permission_externalstorage_camera), REQUEST_STORAGE_PERMISSION);
                } else {
                    showPermissionDialog(getResources().getString(R.string.permission_camera_external), REQUEST_CAMERA_AND__STORAGEPEMISSION);
                }
            } else {
                showPermissionDialog(getResources().getString(R.string.permission_camera_external), REQUEST_CAMERA_AND__STORAGEPEMISSION);
            }
        } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Storage alone is requested only when the pending action's other permission is
            // already granted (camera) or not needed (gallery), so a grant here can start that
            // action at once. The flag is cleared so a later storage result does not start it
            // again.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingCamera) {
                    pendingCamera = false;
                    openCamera();
                } else if (pendingGallery) {
                    pendingGallery = false;
                    startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_INTENT);
                }
            } else {
                // On denial the pending flag stays set, so a grant after the rationale dialog's
                // re-request still resumes the same action.
                if (pendingCamera) {
                    showPermissionDialog(getResources().getString(R.string.permission_externalstorage_camera), REQUEST_STORAGE_PERMISSION);
                } else if (pendingGallery) {
                    showPermissionDialog(getResources().getString(R.string.permission_externalstorage_photogallery), REQUEST_STORAGE_PERMISSION);
                }
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Camera alone is requested only once storage is already granted, so this grant is
            // enough to open the camera.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showPermissionDialog(getResources().getString(R.string.permission_camera), REQUEST_CAMERA_PERMISSION);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes to cameraImageUri, which was passed as EXTRA_OUTPUT, so its result is
        // read from there and data is not used. A gallery pick returns the chosen image's URI in
        // data. Results other than RESULT_OK, such as a cancel, leave the staged upload as it was.
        if (requestCode == CAMERA_INTENT && resultCode == Activity.RESULT_OK) {
            handleCameraResult();
        } else if (requestCode == GALLERY_INTENT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                handleGalleryResult(data.getData());
            } else {
                UiUtils.showSnackBar(rootLayout, getString(R.string.sbchallenge_unabletoChooseImage));
            }
        }
    }

    // -----------------------------------------------------------------------
    // Data
    // -----------------------------------------------------------------------
    private void populateFromPrefs() {
        String name = prefs.getEncryptedString(context.getResources().getString(R.string.pref_username));
        String realName = prefs.getEncryptedString(context.getResources().getString(R.string.pref_userrealname));
        String image = prefs.getEncryptedString(context.getResources().getString(R.string.pref_userimage));
        userId = prefs.getEncryptedString(context.getResources().getString(R.string.pref_userid));
        email = prefs.getEncryptedString(context.getResources().getString(R.string.pref_useremailid));
        location = prefs.getStringOrEmpty(context.getResources().getString(R.string.pref_settings_location));

        // The display name prefers the real name and falls back to the username, then to an empty
        // string. For example, an empty real name and username "user42" show "user42". The same
        // value goes to the header and to the name field.
        headerName.setText(TextUtils.isEmpty(realName) ? (TextUtils.isEmpty(name) ? "" : name) : realName);
        nameView.setText(TextUtils.isEmpty(realName) ? (TextUtils.isEmpty(name) ? "" : name) : realName);
        // Shows the stored image at once. profileCallback replaces it when the server responds.
        Glide.with(context).load(image).apply(app.getUserGreenCircleOptions()).into(profileImage);
    }

    /**
     * Clears the staged upload first, so a failed or rejected pick cannot leave an earlier pick to
     * be sent on save. The image is decoded twice. The first decode is full size and is written to
     * a local copy, whose path gives the extension. The second decode reads the URI again at half
     * size and produces the upload, turned by the rotation of the picked file.
     */
    private void handleGalleryResult(Uri uri) {
        fileName = "";
        fileSize = "";
        encodedImage = "";
        try {
            // First, full-size decode. A URI that cannot be read throws here and lands in the
            // catch below, which shows the unable-to-choose message.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            File file = app.saveBitmap(bitmap);
            String imagePath = file.getAbsolutePath();
            // Both values come from the local copy's path: ".../img_1.jpg" gives extension ".jpg"
            // and upload name "img_1.jpg". A path with no dot makes substring throw, which the
            // catch turns into the same message.
            String extension = imagePath.substring(imagePath.lastIndexOf("."));
            String imageForUpload = imagePath.substring(imagePath.lastIndexOf("/") + 1);

            if (app.isImageFile(extension)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Matrix matrix = new Matrix();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // inSampleSize 2 halves each side, so a 4000 x 3000 pick decodes to 2000 x 1500
                // and uses a quarter of the memory.
                options.inSampleSize = 2;
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                Bitmap sampledBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                // The local copy holds no EXIF data, so the rotation is read from the picked file.
                int angle = ExifUtils.getExifRotation(context, uri);
                matrix.postRotate(angle);
                // The matrix applies the EXIF angle. For 90 or 270 degrees, width and height swap,
                // so 2000 x 1500 becomes 1500 x 2000.
                Bitmap rotatedBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0, sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);
                // If either side is above 1000 pixels, the bitmap goes through app.scaleBitmap;
                // the 1500 x 2000 example qualifies.
                if (rotatedBitmap.getWidth() > 1000 || rotatedBitmap.getHeight() > 1000) {
                    rotatedBitmap = app.scaleBitmap(rotatedBitmap);
                }
                // The rotated bitmap is saved so its size on disk can be checked. If this returns
                // null, the branches below fall back to the full-size copy's path.
                File rotatedFile = app.saveBitmap(rotatedBitmap);
                // PNG picks keep the PNG format. JPEG, and any other extension that isImageFile
                // accepts, are encoded as JPEG, all at quality 100.
                if (extension.contains(".png") || extension.contains(".PNG")) {
                    rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                } else if (extension.contains(".jpg") || extension.contains(".JPG")
                        || extension.contains(".jpeg") || extension.contains(".JPEG")) {
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                } else {
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }

                // First size gate, through UiUtils.isSmallFile. prepareUpload then applies its own
                // 2 MB check to the same path, so both must pass before anything is staged.
                boolean isFileSizeValid = rotatedFile != null ? UiUtils.isSmallFile(rotatedFile.getAbsolutePath()) : UiUtils.isSmallFile(imagePath);
                if (isFileSizeValid) {
                    byte[] data = bos.toByteArray();
                    if (rotatedFile != null) {
                        prepareUpload(rotatedFile.getAbsolutePath(), imageForUpload, rotatedBitmap, data);
                        // Deleted only after prepareUpload has read this file's size. File.length
                        // of a missing file is 0, which isFileSizeValid rejects.
                        rotatedFile.delete();
                    } else {
                        prepareUpload(imagePath, imageForUpload, rotatedBitmap, data);
                    }
                } else {
                    UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.changeprofile_filesize_exceed_error));
                }
            } else {
                UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.change_profile_filetype_errormsg));
            }
            // The full-size copy is removed on both the accepted and the rejected path, but not
            // when an exception skips this line.
            file.delete();
        } catch (Exception e) {
            Logger.logError(getClass().getSimpleName() + " onActivityResult", e.toString());
            UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.sbchallenge_unabletoChooseImage));
        }
    }

    /**
     * Request body for the save call. When no picture is staged, filename, file and filesize go as
     * empty strings and target_uri is just the prefix. full_name is read from the name field at
     * save time, so it carries whatever that view shows.
     */
    private JsonObject buildUploadBody(String fileName, String encodedImage, String fileSize) {
        JsonObject body = new JsonObject();
        body.addProperty("filename", fileName);
        body.addProperty("target_uri", "storage-field-user-picture://" + fileName);
        body.addProperty("filemime", "image/jpeg");
        body.addProperty("file", encodedImage);
        body.addProperty("filesize", fileSize);
        body.addProperty("userid", userId);
        body.addProperty("full_name", nameView.getText().toString().trim());
        body.addProperty("token", "YOUR_API_TOKEN");
        return body;
    }

    // -----------------------------------------------------------------------
    // Click listeners
    // -----------------------------------------------------------------------
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The change-picture link works only in save mode, so a picture can be picked only
            // after edit is tapped. Remove-picture has no such check and calls the server straight
            // away.
            switch (v.getId()) {
                case R.id.textview_user_profile_user_pic:
                    if (profileMenuItem.getTitle().toString().equals(context.getResources().getString(R.string.user_profile_save)))
                    {
                        app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_menuprofile),
                                context.getResources().getString(R.string.ga_action_changeprofile),
                                context.getResources().getString(R.string.ga_label_click));
                        showImageSourceDialog();
                    }
                    break;
                case R.id.textview_user_profile_user_pic_remove:
                    removePicture();
                    break;
            }
        }
    };

    // -----------------------------------------------------------------------
    // UI
    // -----------------------------------------------------------------------
    private void showProfile(PojoUserProfile profile) {
        headerName.setText(profile.getName());
        nameView.setText(profile.getName());
        headerName.setText(profile.getName());
        Glide.with(context).load(profile.getImage()).apply(app.getUserGreenCircleOptions()).into(profileImage);

        // The remove link shows only when isimage equals "true" in any letter case. An empty
        // value, or any other value, hides it.
        if (!TextUtils.isEmpty(profile.getIsimage())) {
            if (profile.getIsimage().equalsIgnoreCase("true"))
                removePicView.setVisibility(View.VISIBLE);
            else
                removePicView.setVisibility(View.GONE);
        } else {
            removePicView.setVisibility(View.GONE);
        }

        // Hours show the server value only when it parses to a positive number. For example, "12"
        // shows 12 followed by the hours label, while an empty value, "0" or "-3" all show 0.
        if (!TextUtils.isEmpty(profile.getEfort()) && Integer.parseInt(profile.getEfort()) > 0)
            hoursView.setText(profile.getEfort() + " " + context.getResources().getString(R.string.text_hours));
        else
            hoursView.setText("0 " + context.getResources().getString(R.string.text_hours));

        activityView.setText(profile.get_totalcount());
    }

    /**
     * Rationale dialog. Its positive button re-requests the permission set that matches code,
     * under that same code, and any other code just closes the dialog. Back cancels the dialog,
     * but a touch outside does not.
     */
    private void showPermissionDialog(final String msg, final int code) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle(getResources().getString(R.string.msg_alert));
        alertDialogBuilder.setMessage(msg).setCancelable(true);
        alertDialogBuilder.setIcon(R.drawable.ic_vector_alert);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.text_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (code == REQUEST_CAMERA_PERMISSION) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                } else if (code == REQUEST_STORAGE_PERMISSION) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                } else if (code == REQUEST_CAMERA_AND__STORAGEPEMISSION) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            REQUEST_CAMERA_AND__STORAGEPEMISSION);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Stages the upload only if the file on disk passes isFileSizeValid. That check writes
     * this.fileSize, and app.getFileSize then overwrites it, so on this path the staged size comes
     * from getFileSize. Base64.DEFAULT wraps the encoded text with line breaks. The preview is
     * re-encoded as PNG from the bitmap and shown through Glide, leaving the upload bytes in data
     * as they were.
     */
    private void prepareUpload(String imagePath, String imageForUpload, Bitmap bitmap, byte[] data) {
        if (isFileSizeValid(imagePath)) {
            this.fileName = imageForUpload;
            this.fileSize = app.getFileSize(imagePath);
            encodedImage = Base64.encodeToString(data, Base64.DEFAULT);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            Glide.with(context).asBitmap().load(bos.toByteArray()).apply(app.getUserGreenCircleOptions()).into(profileImage);
        } else {
            UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.changeprofile_filesize_exceed_error));
        }
    }

    /**
     * Accepts files above 0 and up to 2 MB (2,097,152 bytes). For example, 1,572,864 bytes is 1.5
     * MB and passes, setting this.fileSize to "1572864.0" because String.valueOf of a float keeps
     * the decimal. A missing or empty file has length 0, fails, and leaves "0".
     */
    private boolean isFileSizeValid(String imgFileName) {
        File file = new File(imgFileName);
        float lengthInMBs, fileSize = file.length();
        lengthInMBs = fileSize / 1024 / 1024;
        // Going through Float.toString turns the float into the double its decimal text shows, so
        // 1.5f becomes exactly 1.5.
        double value = Double.parseDouble(Float.toString(lengthInMBs));
        boolean isUpload;
        if (value > 0 && value <= 2) {
            isUpload = true;
            if (fileSize > 0.0f)
                this.fileSize = String.valueOf(fileSize);
            else
                this.fileSize = "0";
        } else {
            isUpload = false;
            this.fileSize = "0";
        }
        return isUpload;
    }

    // -----------------------------------------------------------------------
    // Initialization
    // -----------------------------------------------------------------------
    private void bindViews() {
        // The header labels and the pledge image are local because only their typeface or
        // visibility is set here.
        TextView nameHeader = (TextView) rootView.findViewById(R.id.textview_user_profile_name_header);
        TextView emailHeader = (TextView) rootView.findViewById(R.id.textview_user_profile_email_header);
        TextView picHeader = (TextView) rootView.findViewById(R.id.textview_user_profile_user_pic_header);
        TextView hoursHeader = (TextView) rootView.findViewById(R.id.textview_user_profile_hours_header);
        TextView activityHeader = (TextView) rootView.findViewById(R.id.textview_user_profile_activity_header);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.relative_userprofile);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_user_profile);
        profileImage = (ImageView) rootView.findViewById(R.id.imageview_user_profile_pic);
        headerName = (TextView) rootView.findViewById(R.id.textview_user_profile_username);
        nameView = (TextView) rootView.findViewById(R.id.textview_user_profile_name);
        emailView = (TextView) rootView.findViewById(R.id.textview_user_profile_email);
        hoursView = (TextView) rootView.findViewById(R.id.textview_user_profile_hours);
        changePicView = (TextView) rootView.findViewById(R.id.textview_user_profile_user_pic);
        removePicView = (TextView) rootView.findViewById(R.id.textview_user_profile_user_pic_remove);
        addressView = (TextView) rootView.findViewById(R.id.textview_user_profile_address);
        activityView = (TextView) rootView.findViewById(R.id.textview_user_profile_activity);
        addressLayout = (RelativeLayout) rootView.findViewById(R.id.relative_user_profile_address);
        ImageView pledgeImage = (ImageView) rootView.findViewById(R.id.imageview_user_profile_pledge);

        // Each text view on the screen gets the same font from the app's typeface cache.
        nameView.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        headerName.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        addressView.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        nameHeader.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        emailHeader.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        emailView.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        picHeader.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        changePicView.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        removePicView.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        hoursHeader.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        hoursView.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        activityHeader.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        activityView.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));

        // The pledge image shows only for a logged-in user whose pledge flag is set. Every other
        // case hides it.
        if (prefs.getBoolean(getString(R.string.pref_login))) {
            if (prefs.getBoolean(context.getResources().getString(R.string.pref_takepledge))) {
                pledgeImage.setVisibility(View.VISIBLE);
            } else {
                pledgeImage.setVisibility(View.GONE);
            }
        } else {
            pledgeImage.setVisibility(View.GONE);
        }
    }

    /**
     * When the platform says a rationale should be shown, which follows an earlier denial, the
     * dialog explains first and its button asks again. Otherwise the request goes out directly, as
     * on the first ask.
     */
    private void requestStoragePermission(String error_message) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog(error_message, REQUEST_STORAGE_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    /**
     * Both links share clickListener, which tells them apart by view id.
     */
    private void setClickListeners() {
        changePicView.setOnClickListener(clickListener);
        removePicView.setOnClickListener(clickListener);
    }

    /**
     * Hides the address row when no location is stored. The link texts are wrapped in an anchor so
     * they render as links, but taps go to clickListener. The method ends by loading the profile,
     * so it must run after populateFromPrefs has set userId.
     */
    private void showUserDetails() {
        emailView.setText(email);
        if (TextUtils.isEmpty(location)) {
            addressLayout.setVisibility(View.GONE);
            addressView.setText("");
        } else {
            addressLayout.setVisibility(View.VISIBLE);
            addressView.setText(location);
        }
        changePicView.setText(Html.fromHtml("<a href=\"\">" + context.getResources().getString(R.string.myprofile_chnge_pic) + "</a> "));
        removePicView.setText(Html.fromHtml("<a href=\"\">" + context.getResources().getString(R.string.myprofile_remove_pic) + "</a> "));
        loadProfile();
    }

    /**
     * Online, the profile comes from the server. Offline, a message is shown and the cached
     * profile for userId is displayed if one exists; if not, the views keep the values taken from
     * preferences.
     */
    private void loadProfile() {
        if (app.isNetworkAvailable()) {
            fetchProfile();
        } else {
            UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.msg_connection));
            // offline: fall back to the locally cached profile
            profile = MyApplication.getDatabase().loadUserProfile(userId);
            if (profile != null)
                showProfile(profile);
        }
    }

    // -----------------------------------------------------------------------
    // Actions
    // -----------------------------------------------------------------------
    private void checkLoginAndSave() {
        // Saving needs a logged-in user. Otherwise the host activity, which must be an
        // ActivityHome, shows its login prompt.
        if (!prefs.getBoolean(context.getResources().getString(R.string.pref_login))) {
            ((ActivityHome) context).showLoginPrompt(context.getResources().getString(R.string.backstack_login_changeprofile),
                    context.getResources().getString(R.string.changeprofile_fragment_tag),
                    context.getResources().getString(R.string.sbchallenge_logintolike), false);
        } else {
            uploadProfile();
        }
    }

    /**
     * Checks the network again because updateCallback also calls this directly. profileCallback
     * hides the progress bar on every outcome while the fragment is added.
     */
    private void fetchProfile() {
        if (app.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            app.getApiInterface().getUserTimeline(userId, "", "", "", "YOUR_API_TOKEN")
                    .enqueue(profileCallback);
        } else {
            UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * The session cookie is built as name=id from the stored session values, and the session name
     * and token are also passed as separate arguments. The body is built at this moment, so it
     * holds whatever picture is staged then. The host's progress indicator stays on until
     * updateCallback turns it off.
     */
    private void uploadProfile() {
        if (app.isNetworkAvailable()) {
            app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_menuprofile),
                    context.getResources().getString(R.string.ga_action_save),
                    context.getResources().getString(R.string.ga_action_save));
            ((ActivityHome) getActivity()).setProgressVisible(true);
            JsonObject body = buildUploadBody(fileName, encodedImage, fileSize);
            String cookie = prefs.getEncryptedString(context.getResources().getString(R.string.pref_session_name)) + "="
                    + prefs.getEncryptedString(context.getResources().getString(R.string.pref_session_id));
            app.getApiInterface().postImageUser(prefs.getEncryptedString(context.getResources().getString(R.string.pref_session_name)),
                    prefs.getEncryptedString(context.getResources().getString(R.string.pref_session_token)),
                    cookie, body).enqueue(updateCallback);
        } else {
            UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.msg_connection));
        }
    }

    // -----------------------------------------------------------------------
    // Image source
    // -----------------------------------------------------------------------
    private void showImageSourceDialog() {
        // Single-choice list with camera preselected at index 0.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setIcon(R.mipmap.ic_launcher_round);
        alertDialog.setCancelable(false);
        final ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(context.getResources().getString(R.string.camera));
        arrayList.add(context.getResources().getString(R.string.gallery));
        alertDialog.setTitle(getString(R.string.selectImageFrom));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice, arrayList);
        alertDialog.setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is camera and index 1 is gallery.
                useCamera = which == 0;
            }
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton(context.getResources().getString(R.string.msg_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (useCamera)
                    ensureCameraPermissions();
                else
                    openGallery();
            }
        });
        // Reset before showing because item 0 is preselected. Without it, a gallery choice from an
        // earlier dialog would carry over while the list shows camera selected.
        useCamera = true;
        alertDialog.show();
    }

    /**
     * Four cases. If both permissions are missing, both are asked for at once. If only storage or
     * only camera is missing, just that one is asked for. If both are granted, the camera opens.
     * Each request path marks the camera as the pending action, so a storage grant resumes it.
     */
    private void ensureCameraPermissions() {
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            pendingGallery = false;
            pendingCamera = true;
            requestCameraAndStoragePermissions();
        } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingGallery = false;
            pendingCamera = true;
            requestStoragePermission(getResources().getString(R.string.permission_externalstorage_camera));
        } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingGallery = false;
            pendingCamera = true;
            requestCameraPermission();
        } else {
            openCamera();
        }
    }

    /**
     * The gallery needs only storage permission here. Once granted, the pick intent starts only if
     * some app can handle it; otherwise nothing happens.
     */
    private void openGallery() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingGallery = true;
            pendingCamera = false;
            requestStoragePermission(getResources().getString(R.string.permission_externalstorage_photogallery));
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (galleryIntent.resolveActivity(context.getPackageManager()) != null) {
                startActivityForResult(galleryIntent, GALLERY_INTENT);
            }
        }
    }

    /**
     * The rationale dialog is shown only when both permissions call for one. If just one does,
     * both are requested directly.
     */
    private void requestCameraAndStoragePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            showPermissionDialog(getResources().getString(R.string.permission_camera_external), REQUEST_CAMERA_AND__STORAGEPEMISSION);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    REQUEST_CAMERA_AND__STORAGEPEMISSION);
        }
    }

    private void requestCameraPermission() {
        // Same pattern as requestStoragePermission, for the camera alone.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            showPermissionDialog(getResources().getString(R.string.permission_camera), REQUEST_CAMERA_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * Inserts a new media store row first and passes its URI as EXTRA_OUTPUT, so the camera app
     * writes the photo there and handleCameraResult can find it through cameraImageUri. The title
     * carries the current time in milliseconds. Only Resources.NotFoundException is caught.
     */
    private void openCamera() {
        try {
            if (UiUtils.hasCamera(context.getPackageManager())) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "picture_" + System.currentTimeMillis() + ".png");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraImageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent, CAMERA_INTENT);
            } else {
                UiUtils.showSnackBar(rootLayout, getResources().getString(R.string.message_camera_absent));
            }
        } catch (Resources.NotFoundException e) {
            Logger.logError(getClass().getSimpleName() + " openCamera", e.toString());
        }
    }

    /**
     * Reads the captured photo's file path from the DATA column of the entry at cameraImageUri. A
     * missing URI, a null cursor, an empty cursor or an empty path each end in the
     * unable-to-choose message.
     */
    private void handleCameraResult() {
        Matrix matrix = new Matrix();
        BitmapFactory.Options options;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String imagePath = null;
        // Column order matters. Index 0 (DATA) gives the path, and index 2 (_ID) names the row
        // deleted after processing.
        final String[] imageColumns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID};
        Cursor imageCursor;
        options = new BitmapFactory.Options();
        if (cameraImageUri != null) {
            imageCursor = context.getContentResolver().query(cameraImageUri, imageColumns, null, null, null);
            if (imageCursor != null) {
                if (imageCursor.getCount() > 0) {
                    imageCursor.moveToFirst();
                    final int columnIndex = imageCursor.getColumnIndex(imageColumns[0]);
                    imagePath = imageCursor.getString(columnIndex);
                    if (!TextUtils.isEmpty(imagePath)) {
                        // Size gate on the camera's own file, before any decode.
                        boolean isFileSizeValid = UiUtils.isSmallFile(imagePath);
                        if (isFileSizeValid) {
                            // RGB_565 uses two bytes per pixel, against four for ARGB_8888. With
                            // inSampleSize 2, a 4000 x 3000 photo decodes to 2000 x 1500 at about
                            // 6 MB, instead of 48 MB at full size in ARGB_8888.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inSampleSize = 2;
                            Bitmap sampledBitmap = BitmapFactory.decodeFile(imagePath, options);
                            // The rotation comes from the EXIF data of the camera's file at
                            // imagePath.
                            int angle = ExifUtils.getExifRotation(imagePath);
                            matrix.postRotate(angle);
                            Bitmap rotatedBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0, sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);
                            if (rotatedBitmap.getWidth() > 1000 || rotatedBitmap.getHeight() > 1000) {
                                rotatedBitmap = app.scaleBitmap(rotatedBitmap);
                            }
                            // Saved before the original entry is deleted, so this processed copy
                            // is the one measured and uploaded.
                            File rotatedFile = app.saveBitmap(rotatedBitmap);
                            // remove the camera's original entry from the media store
                            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + imageCursor.getString(2), null);
                            imageCursor.close();
                            // Camera uploads are always encoded as PNG, unlike gallery picks,
                            // which follow the file extension.
                            rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            byte[] data = bos.toByteArray();
                            if (rotatedFile != null) {
                                // The upload name is the saved copy's file name. The copy is
                                // deleted after prepareUpload has read its size, and if saving
                                // failed nothing is staged.
                                imagePath = rotatedFile.getAbsolutePath();
                                String imageForUpload = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                                prepareUpload(imagePath, imageForUpload, rotatedBitmap, data);
                                rotatedFile.delete();
                            } else {
                                UiUtils.showSnackBar(rootLayout, getString(R.string.sbchallenge_unabletoChooseImage));
                            }
                        } else {
                            UiUtils.showSnackBar(rootLayout, getString(R.string.changeprofile_filesize_exceed_error));
                        }
                    } else {
                        UiUtils.showSnackBar(rootLayout, getString(R.string.sbchallenge_unabletoChooseImage));
                    }
                } else {
                    UiUtils.showSnackBar(rootLayout, getString(R.string.sbchallenge_unabletoChooseImage));
                }
            } else {
                UiUtils.showSnackBar(rootLayout, getString(R.string.sbchallenge_unabletoChooseImage));
            }
        } else {
            UiUtils.showSnackBar(rootLayout, getString(R.string.sbchallenge_unabletoChooseImage));
        }
    }

    /**
     * Asks the server to delete the picture at once, without the edit/save mode check and without
     * any confirmation. The session cookie is built the same way as in uploadProfile.
     */
    private void removePicture() {
        if (app.isNetworkAvailable()) {
            app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_menuprofile),
                    context.getResources().getString(R.string.ga_action_removeprofile),
                    context.getResources().getString(R.string.ga_label_click));
            ((ActivityHome) getActivity()).setProgressVisible(true);
            String cookie = prefs.getEncryptedString(context.getResources().getString(R.string.pref_session_name)) + "="
                    + prefs.getEncryptedString(context.getResources().getString(R.string.pref_session_id));
            app.getApiInterface().deleteProfilePic(prefs.getEncryptedString(context.getResources().getString(R.string.pref_session_name)),
                    prefs.getEncryptedString(context.getResources().getString(R.string.pref_session_token)),
                    cookie, "YOUR_API_TOKEN").enqueue(deleteCallback);
        } else {
            UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.msg_connection));
        }
    }

    // -----------------------------------------------------------------------
    // Retrofit callbacks
    // -----------------------------------------------------------------------
    private Callback<PojoUserProfile> profileCallback = new Callback<PojoUserProfile>() {
        @Override
        public void onResponse(Call<PojoUserProfile> call, Response<PojoUserProfile> response) {
            // The views, the context and getString all need an attached fragment, so nothing runs
            // once it has been removed.
            if (UserProfileFragment.this.isAdded()) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoUserProfile data = response.body();
                    // A result flag of "1" marks success. On success the cached profile row for
                    // userId is replaced, so the offline fallback in loadProfile shows this
                    // response next time.
                    if (!TextUtils.isEmpty(data.get_resultflag())
                            && data.get_resultflag().equalsIgnoreCase("1")) {
                        profile = data;
                        MyApplication.getDatabase().deleteUserProfile(userId);
                        MyApplication.saveUserProfile(profile);

                        // A missing image becomes an empty string, which is both loaded into the
                        // view and written to preferences, replacing the stored image.
                        String userImage = !TextUtils.isEmpty(data.getImage()) ? data.getImage() : "";
                        if (!TextUtils.isEmpty(data.getIsimage())) {
                            if (data.getIsimage().equalsIgnoreCase("true")) {
                                removePicView.setVisibility(View.VISIBLE);
                            } else {
                                removePicView.setVisibility(View.GONE);
                            }
                        } else {
                            removePicView.setVisibility(View.GONE);
                        }
                        Glide.with(context).load(userImage).apply(app.getUserGreenCircleOptions()).into(profileImage);
                        prefs.putEncryptedString(context.getResources().getString(R.string.pref_userimage), userImage);
                        if (!TextUtils.isEmpty(data.getName()))
                            prefs.putEncryptedString(context.getResources().getString(R.string.pref_username), data.getName());
                        headerName.setText(data.getName());
                        nameView.setText(data.getName());
                        // Unlike showProfile, this shows hours as sent, with no positive-number
                        // check.
                        hoursView.setText(data.getEfort() + " " + context.getResources().getString(R.string.text_hours));
                        activityView.setText(data.get_totalcount());
                        addressView.setText(location);
                        // The nav-drawer action is broadcast after preferences are written, so any
                        // receiver reads the new values.
                        app.getBroadcastManager().sendBroadcast(new Intent(context.getResources().getString(R.string.broadcast_nav_drawer)));
                    } else {
                        profile = null;
                        if (!TextUtils.isEmpty(data.getMessage())) {
                            UiUtils.showSnackBar(rootLayout, data.getMessage());
                        } else {
                            UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                        }
                    }
                } else {
                    profile = null;
                    UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                }
                // Hidden on every response path, whether success or error.
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Call<PojoUserProfile> call, Throwable t) {
            if (UserProfileFragment.this.isAdded()) {
                UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                progressBar.setVisibility(View.GONE);
                profile = null;
            }
        }
    };

    private Callback<PojoUserProfChange> updateCallback = new Callback<PojoUserProfChange>() {
        @Override
        public void onResponse(Call<PojoUserProfChange> call, Response<PojoUserProfChange> response) {
            if (UserProfileFragment.this.isAdded()) {
                if (response != null) {
                    // A 403 is treated as an expired session: the login prompt opens with the
                    // session-expired message and no success handling runs.
                    if (response.code() == 403) {
                        ((ActivityHome) context).showLoginPrompt(context.getResources().getString(R.string.backstack_login_changeprofile),
                                context.getResources().getString(R.string.changeprofile_fragment_tag),
                                context.getResources().getString(R.string.session_expired), true);
                    } else if (response.isSuccessful() && response.body() != null) {
                        PojoUserProfChange pojo = response.body();
                        if (!TextUtils.isEmpty(pojo.get_resultflag())
                                && pojo.get_resultflag().equalsIgnoreCase("1")) {
                            // Each user detail is written to preferences only when it is
                            // non-empty, so a blank field keeps the stored value.
                            if (!TextUtils.isEmpty(pojo.getUserdetail().getUserid()))
                                prefs.putEncryptedString(context.getResources().getString(R.string.pref_userid),
                                        pojo.getUserdetail().getUserid());
                            if (!TextUtils.isEmpty(pojo.getUserdetail().getUsername()))
                                prefs.putEncryptedString(context.getResources().getString(R.string.pref_username),
                                        pojo.getUserdetail().getUsername());
                            if (!TextUtils.isEmpty(pojo.getUserdetail().getFullname()))
                                prefs.putEncryptedString(context.getResources().getString(R.string.pref_userrealname),
                                        pojo.getUserdetail().getFullname());
                            if (!TextUtils.isEmpty(pojo.getUserdetail().getImageurl()))
                                prefs.putEncryptedString(context.getResources().getString(R.string.pref_userimage),
                                        pojo.getUserdetail().getImageurl());
                            app.getBroadcastManager().sendBroadcast(new Intent(context.getResources().getString(R.string.broadcast_nav_drawer)));
                            // Order of steps: the menu returns to edit (view mode), the back stack
                            // is popped, the message is shown, then the profile is fetched again.
                            profileMenuItem.setTitle(context.getResources().getString(R.string.user_profile_edit));
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                            UiUtils.showSnackBar(rootLayout, pojo.getSuccess());
                            fetchProfile();
                        } else {
                            UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                        }
                    } else {
                        UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                    }
                } else {
                    UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                }
                ((ActivityHome) getActivity()).setProgressVisible(false);
            }
        }

        @Override
        public void onFailure(Call<PojoUserProfChange> call, Throwable t) {
            if (UserProfileFragment.this.isAdded() && getActivity() != null) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            }
        }
    };

    private Callback<PojoDeleteUserPicture> deleteCallback = new Callback<PojoDeleteUserPicture>() {
        @Override
        public void onResponse(Call<PojoDeleteUserPicture> call, Response<PojoDeleteUserPicture> response) {
            if (UserProfileFragment.this.isAdded()) {
                if (response != null) {
                    if (response.code() == 403) {
                        ((ActivityHome) context).showLoginPrompt(context.getResources().getString(R.string.backstack_login_changeprofile),
                                context.getResources().getString(R.string.changeprofile_fragment_tag),
                                context.getResources().getString(R.string.session_expired), true);
                    } else if (response.isSuccessful() && response.body() != null) {
                        PojoDeleteUserPicture data = response.body();
                        if (!TextUtils.isEmpty(data.get_resultflag())
                                && data.get_resultflag().equalsIgnoreCase("1")) {
                            // The local database row for userId gets the image from the response,
                            // or an empty string when none is given.
                            String image = !TextUtils.isEmpty(data.getImage()) ? data.getImage() : "";
                            MyApplication.getDatabase().updateUserImage(userId, image);
                            if (!TextUtils.isEmpty(data.getMessage())) {
                                UiUtils.showSnackBar(rootLayout, data.getMessage());
                            } else {
                                UiUtils.showSnackBar(rootLayout, getString(R.string.message_successfully_removed));
                            }
                            // Clears the staged upload so a picture picked before the removal is
                            // not sent on the next save. loadProfile then reloads from the server
                            // or the cache, which also resets the remove link's visibility.
                            fileName = "";
                            encodedImage = "";
                            fileSize = "";
                            loadProfile();
                        } else {
                            UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                        }
                    } else {
                        UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                    }
                } else {
                    UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                }
                ((ActivityHome) getActivity()).setProgressVisible(false);
            }
        }

        @Override
        public void onFailure(Call<PojoDeleteUserPicture> call, Throwable t) {
            if (UserProfileFragment.this.isAdded() && getActivity() != null) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            }
        }
    };

}
