package com.zenrebex.challenge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenrebex.R;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoStartTheChallengeInviteesDetail;
import com.zenrebex.utils.AppConfig;
import com.zenrebex.utils.ExifUtils;
import com.zenrebex.utils.Logger;
import com.zenrebex.utils.ResultListener;
import com.zenrebex.utils.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

// Challenge start screen fragment. This part covers the camera, gallery and permission flow
// for challenge images, the image slot state, the JSON builders for the challenge payload
// and the timestamp formatter.
public class StartChallengeFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultListener {

    private static final int REQUEST_CODE_CAMERA = 10;
    private static final int REQUEST_CODE_GALLERY = 11;
    private static final int REQUEST_CODE_CAMERA_ONLY = 31;
    private static final int REQUEST_CODE_STORAGE_CAMERA = 32;

    public static ArrayList<PojoStartTheChallengeInviteesDetail> inviteeList;

    private RadioGroup mpmlaRadioGroup;
    private String imageKey;
    private GoogleApiClient googleApiClient;
    private TextView counterText;
    private EditText durationInput;
    private View rootView;
    private Uri cameraImageUri;
    private TextView image1Label;
    private TextView image2Label;
    private TextView image3Label;
    private TextView image4Label;
    private boolean campaignRequired;
    private Activity activity;
    private MyApplication app;
    private Context context;
    private ScrollView scrollView;
    private EditText titleInput;
    private EditText descriptionInput;
    private EditText activityHoursInput;
    private EditText emailEdit;
    private EditText constituencyInput;
    private EditText beneficiaryNameEdit;
    private EditText beneficiaryMobileInput;
    private ImageView cameraIcon;
    private ImageView galleryIcon;
    private ImageView fileIcon;
    private ImageView image4View;
    private String encodedImage1 = "";
    private String districtId = "";
    private String image1Key = "";
    private String image1Path = "";
    private String cityId = "";
    private String emailText = "";
    private String challengeId = "";
    private String categoryId = "";
    private String encodedImage3 = "";
    private String image3Fid = "";
    private String image3Key = "";
    private String image3Path = "";
    private String encodedImage4 = "";
    private String image4Fid = "";
    private String image4Key = "";
    private String image4Path = "";
    private ArrayList<String> attachmentIds = new ArrayList<>();
    private boolean hasPendingChanges = false;
    private String corganizationType = "";
    private String cactivityUnder = "";
    private int imageSlot = 0;
    private int mpMlaMode = 0;
    private boolean defaultSlotActive = true;
    private boolean cameraPermissionGranted = false;
    private boolean pendingCameraPick = false;
    private boolean isImage1Pending = false;
    private boolean isImage2Pending = false;
    private boolean isImage3Pending = false;

    /**
     * Opens the image gallery by intents
     */
    private void pickImageFromGallery() {
        // The gallery is opened only once storage permission is held; otherwise the two flags are
        // set before the request and no picker is started here.
        if (ActivityCompat
                .checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionGranted = true;
            pendingCameraPick = false;
            requestStoragePermission(getResources().getString
                    (R.string.permission_externalstorage_photogallery));
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (photoPickerIntent.resolveActivity(context.getPackageManager()) != null) {
                // Start an activity for the intent
                startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
            }
        }
    }

    /**
     * Requests permission for storage and camera
     */
    private void requestStorageAndCameraPermissions() {
        // The explanation dialog is shown only when both permissions call for a rationale; in
        // every other case both are requested directly under the same request code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA)) {
            showPermissionAlert(getResources().getString(R.string.permission_camera_external), REQUEST_CODE_STORAGE_CAMERA);
        } else {
            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_CODE_STORAGE_CAMERA);
        }
    }

    /**
     * Requests permission for  camera
     */
    private void requestCameraPermission() {
        // A rationale dialog goes first when the user has already declined the camera permission
        // once; otherwise the system prompt is shown straight away.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CAMERA)) {
            showPermissionAlert(getResources().getString(R.string.permission_camera),
                    REQUEST_CODE_CAMERA_ONLY);

        } else {
            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA_ONLY);
        }
    }


    /**
     * Calls the device camera applicaion and and fetches device camera activity
     */
    private void openCamera() {
        try {
// check for a camera on the device
            if (UiUtils.hasCamera(context.getPackageManager())) {
                // An empty media row is inserted first so the camera app writes the full-size
                // photo to its Uri through EXTRA_OUTPUT, instead of returning only a small bitmap.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "picture_" + System.currentTimeMillis() + ".png");
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The Uri is kept in a field because the captured image is read back from it in
                // processSelectedImage after the camera returns.
                cameraImageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
            } else {
                UiUtils.showSnackBar(scrollView, getResources()
                        .getString(R.string.message_camera_absent));
            }
        } catch (Resources.NotFoundException exception) {
            Logger.logError(this.getClass().getSimpleName() + " openCamera", exception.toString());
        }
    }

    /**
     * Clears the image fields of the active image slot
     */
    private void clearImageFields() {
        // The pending flags are checked in the order 1, 2, 3, and the first one set wins. When
        // none is set, slot 4 is cleared.
        if (isImage1Pending) {
            encodedImage1 = "";
            districtId = "";
            image1Key = "";
            image1Path = "";
        } else if (isImage2Pending) {
            // Slot 2 keeps its image data in cityId, emailText, challengeId and categoryId, the
            // same fields processSelectedImage fills for that slot.
            cityId = "";
            emailText = "";
            challengeId = "";
            categoryId = "";
        } else if (isImage3Pending) {
            encodedImage3 = "";
            image3Fid = "";
            image3Key = "";
            image3Path = "";
        } else {
            encodedImage4 = "";
            image4Fid = "";
            image4Key = "";
            image4Path = "";
        }
    }

    /**
     * Checks that the active image slot holds an image and uploads it,
     * otherwise shows an error message
     */
    private void checkImageSelected() {
        // imageSlot changes only when the slot holds both a file name and encoded data; if the
        // check fails, it keeps its earlier value and nothing is uploaded.
        boolean valid = false;
        if (isImage1Pending) {
            if (!TextUtils.isEmpty(image1Key) && !TextUtils.isEmpty(encodedImage1)) {
                imageSlot = 1;
                valid = true;
            }
        } else if (isImage2Pending) {
            // For slot 2 the file name is in challengeId and the Base64 data in cityId.
            if (!TextUtils.isEmpty(challengeId) && !TextUtils.isEmpty(cityId)) {
                valid = true;
                imageSlot = 2;
            }
        } else if (isImage3Pending) {
            if (!TextUtils.isEmpty(image3Key) && !TextUtils.isEmpty(encodedImage3)) {
                valid = true;
                imageSlot = 3;
            }
        } else {
            if (!TextUtils.isEmpty(image4Key) && !TextUtils.isEmpty(encodedImage4)) {
                valid = true;
                imageSlot = 4;
            }
        }

        if (valid) {
            uploadImage();
        } else {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbactivity_imagenotavailable_error));
        }
    }

    /**
     * Processes the image selected before uplaod to server
     */
    private void processSelectedImage() {
        Matrix matrix = new Matrix();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID};
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // The active slot is emptied before decoding, so it stays empty whenever a later step
        // fails.
        clearImageFields();

        // Only a camera capture is handled here. Without a camera Uri the method just shows the
        // error message.
        if (cameraImageUri != null) {// Image captured by the camera
            Cursor curse = context.getContentResolver().query(cameraImageUri, projection, null, null, null);
            if (curse != null && curse.getCount() > 0) {
                curse.moveToFirst();
                String imagePath = curse.getString(curse.getColumnIndex(projection[0]));
                if (!TextUtils.isEmpty(imagePath)) {
                    if (UiUtils.isSmallFile(imagePath)) {
                        bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                        // A sample size of 2 halves each side at decode time, e.g. a 4000x3000
                        // photo decodes as 2000x1500.
                        bmpFactoryOptions.inSampleSize = 2;
                        Bitmap bmpSelected = BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);
                        // The EXIF rotation is applied before any size check, so width and height
                        // are measured on the upright image.
                        float rotation = ExifUtils.getExifRotation(imagePath);
                        matrix.postRotate(rotation);
                        bmpSelected = Bitmap.createBitmap(bmpSelected, 0, 0,
                                bmpSelected.getWidth(), bmpSelected.getHeight(), matrix, true);
                        // Scaling happens only when either side is over 1000 pixels.
                        if (bmpSelected.getWidth() > 1000 || bmpSelected.getHeight() > 1000) {
                            bmpSelected = app.scaleBitmap(bmpSelected);
                        }
                        File fl = app.saveBitmap(bmpSelected);
                        // The media row inserted by openCamera is deleted by its _ID, read from
                        // column 2 of the projection. The bitmap saved by saveBitmap is the copy
                        // used from here on.
                        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media._ID + "=" + curse.getString(2), null);
                        curse.close();

                        File flDimension = fl;
                        // PNG is lossless, so the quality value of 100 does not change the output.
                        bmpSelected.compress(Bitmap.CompressFormat.PNG, 100, bytes);

                        if (flDimension != null) {
                            String newPhotoPath = flDimension.getAbsolutePath();
                            String newFileName = newPhotoPath.substring(newPhotoPath.lastIndexOf("/") + 1);
                            byte[] imageData = bytes.toByteArray();
                            // The preview is a square of widthBucket on each side, so a non-square
                            // photo is stretched in the thumbnail. Only the uploaded bytes keep
                            // the real proportions.
                            Bitmap newBitMap = Bitmap.createScaledBitmap(bmpSelected, AppConfig.widthBucket, AppConfig.widthBucket, true);
                            if (isImage1Pending) {
                                image1Key = newFileName;
                                image1Path = app.getFileSize(newPhotoPath);
                                // Base64.DEFAULT adds line breaks to the encoded text.
                                encodedImage1 = Base64.encodeToString(imageData, Base64.DEFAULT);
                                cameraIcon.setImageBitmap(newBitMap);
                                image1Label.setVisibility(View.GONE);
                            } else if (isImage2Pending) {
                                // Slot 2 stores the file name in challengeId, the size in
                                // categoryId and the Base64 data in cityId.
                                challengeId = newFileName;
                                categoryId = app.getFileSize(newPhotoPath);
                                cityId = Base64.encodeToString(imageData, Base64.DEFAULT);
                                galleryIcon.setImageBitmap(newBitMap);
                                image2Label.setVisibility(View.GONE);
                            } else if (isImage3Pending) {
                                image3Key = newFileName;
                                image3Path = app.getFileSize(newPhotoPath);
                                encodedImage3 = Base64.encodeToString(imageData, Base64.DEFAULT);
                                fileIcon.setImageBitmap(newBitMap);
                                image3Label.setVisibility(View.GONE);
                            } else {
                                image4Key = newFileName;
                                image4Path = app.getFileSize(newPhotoPath);
                                encodedImage4 = Base64.encodeToString(imageData, Base64.DEFAULT);
                                image4View.setImageBitmap(newBitMap);
                                image4Label.setVisibility(View.GONE);
                            }
                            // The upload check runs while the encoded bytes are still held in the
                            // fields. The temporary file is deleted after that.
                            checkImageSelected();
                            fl.delete();
                        } else {
                            UiUtils.showSnackBar(scrollView, getString(R.string.sbchallenge_unabletoChooseImage));
                        }
                    } else {
                        UiUtils.showSnackBar(scrollView, getString(R.string.changeprofile_filesize_exceed_error));
                    }
                } else {
                    UiUtils.showSnackBar(scrollView, getString(R.string.sbchallenge_unabletoChooseImage));
                }

            } else {
                UiUtils.showSnackBar(scrollView, getString(R.string.sbchallenge_unabletoChooseImage));
            }
        } else {
            UiUtils.showSnackBar(scrollView, getString(R.string.sbchallenge_unabletoChooseImage));
        }
    }

    /**
     * Builds a one-element array holding an object that maps each index to the invitee id
     */
    private JsonArray buildInviteesJson(ArrayList<PojoStartTheChallengeInviteesDetail> invitees) {
        // The result is always a one-element array. A null or empty list gives [{}], and two
        // invitees give [{"0": id0, "1": id1}].
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        if (invitees != null && invitees.size() > 0) {
            for (int index = 0; index < invitees.size(); index++) {
                object.addProperty("" + index, invitees.get(index).getInvitee_id());
            }
        }
        array.add(object);
        return array;
    }

    /**
     * Builds a term reference, preferring the child term id when it is not empty
     */
    private JsonObject buildTermJson(String parentTid, String childTid) {
        JsonObject object = new JsonObject();
        JsonArray array = new JsonArray();
        JsonObject term = new JsonObject();
        // childTid must not be null, since its length is read. An empty child id falls back to the
        // parent, and both cases give {"und":[{"tid": id}]}.
        if (childTid.length() > 0) {
            term.addProperty("tid", childTid);
        } else {
            term.addProperty("tid", parentTid);
        }
        array.add(term);
        object.add("und", array);
        return object;
    }

    /**
     * Builds a term reference from the last term id of the list, or the default one when the list is empty
     */
    private JsonObject buildTermListJson(String defaultTid, ArrayList<String> tids) {
        JsonObject object = new JsonObject();
        JsonArray array = new JsonArray();
        JsonObject term = new JsonObject();
        // Only the last id of the list is sent, e.g. ["5","9"] gives tid "9". A null or empty list
        // uses defaultTid.
        if (tids != null && tids.size() > 0) {
            term.addProperty("tid", tids.get(tids.size() - 1));
        } else {
            term.addProperty("tid", defaultTid);
        }
        array.add(term);
        object.add("und", array);
        return object;
    }

    /**
     * Builds the request body for creating a challenge
     */
    private JsonObject buildChallengeJson(String title, ArrayList<String> images, String youtubeUrl, String activityHours,
            String body, String latitude, String longitude, String locationName, String organizationType,
            String institutionName, String stateTid, String districtTid, String ministryTid,
            ArrayList<String> departmentTids, String parentChallengeId) {
        JsonObject object = new JsonObject();
        object.addProperty("token", "YOUR_API_TOKEN");
        object.addProperty("title", title);
        object.addProperty("type", "challenge");
        object.add("field_challenge_duration", buildDateRangeField());
        object.add("field_challenge_image", buildImageJson(images));
        object.add("field_youtube_video", buildInputJson(youtubeUrl));
        object.add("field_activities_no_of_hours", buildSafeValueJson(activityHours));
        object.add("body", buildValueJson(body));
        object.add("field_challenge_invitees", buildInviteesJson(inviteeList));
        object.add("field_organization_type", buildTextJson(organizationType));
        // organizationType must not be null. The match ignores case, and a value matching none of
        // the four types adds no organization-specific field.
        if (organizationType.equalsIgnoreCase("Central Government")) {
            object.add("field_ministry_department", buildTermListJson(ministryTid, departmentTids));
        } else if (organizationType.equalsIgnoreCase("State Government")) {
            object.add("field_state_district", buildTermJson(stateTid, districtTid));
        } else if (organizationType.equalsIgnoreCase("Others")) {
            object.add("field_name_of_the_institution", buildPlainJson(institutionName));
        } else if (organizationType.equalsIgnoreCase("RLB")) {
            object.add("field_state_parliament", buildTidJson());
        }
        object.add("field_geo_location", buildAddressJson(latitude, longitude, locationName));
        object.add("field_activity_under_compaign", buildYesNoField());
        object.add("field_corganization_type", buildValueField(corganizationType));
        // The beneficiary name and mobile number are sent only when they are non-blank after
        // trimming.
        if (campaignRequired) {
            object.add("field_compaign_list", buildTargetField());
            if (!TextUtils.isEmpty(beneficiaryNameEdit.getText().toString().trim())) {
                object.add("field_beneficiary_name", buildValueField(beneficiaryNameEdit.getText().toString().trim()));
            }
            if (!TextUtils.isEmpty(beneficiaryMobileInput.getText().toString().trim())) {
                object.add("field_beneficiary_mobile_number", buildValueField(beneficiaryMobileInput.getText().toString().trim()));
            }
        } else {
            // Gson stores a null value as JSON null, so the key is still present with a null
            // value.
            object.add("field_compaign_list", null);
        }
        object.add("field_cactivity_under", buildValueField(cactivityUnder));
        // Any non-zero mpMlaMode sends both the role and the constituency text. When it is zero,
        // only a null role field is sent.
        if (mpMlaMode != 0) {
            object.add("field_are_you_a_mp_mla", buildValueField(getRoleType()));
            object.add("field_name_of_your_constituency_", buildValueField(constituencyInput.getText().toString().trim()));
        } else {
            object.add("field_are_you_a_mp_mla", null);
        }
        object.add("field_parent_challenge", buildTargetIdJson(parentChallengeId));
        return object;
    }

    /**
     * Formats a timestamp as yyyy-MM-dd hh:mm:ss
     * * @param timeValue
     *
     * @return String of the formated date, or an empty string on failure
     */
    private String formatTimestamp(long timeValue) {
        Calendar selected_date = Calendar.getInstance(Locale.ENGLISH);
        String formated_date;
        try {
            selected_date.setTimeInMillis(timeValue);
            // The "hh" pattern is a 12-hour clock with no AM/PM marker, so 13:05:00 and 01:05:00
            // both give "01:05:00".
            formated_date = DateFormat.format("yyyy-MM-dd hh:mm:ss", selected_date).toString();
        } catch (Exception e) {
            ((MyApplication) activity.getApplicationContext()).logError(e);
            formated_date = "";
        }
        return formated_date;
    }

}
