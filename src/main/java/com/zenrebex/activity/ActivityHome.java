package com.zenrebex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.application.MyApplication;
import com.zenrebex.challenges.ProfileFragment;
import com.zenrebex.challenges.UserChallengesFragment;
import com.zenrebex.pojo.PojoChallengeInvitationNotification;
import com.zenrebex.utils.PrefsHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>The one main activity: a toolbar with the header text and logo, the navigation drawer with
 * the top-level sections, and the content frame where every section fragment is added.</p>
 */
public class ActivityHome extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code of the location-settings resolutions that fragments start with this activity.
     */
    private static final int REQUEST_CHECK_SETTINGS = 35;

    /**
     * Anchor in the toolbar for the fragments' popup menus.
     */
    public ImageView dummyImage;

    private TextView headerText;
    private ImageView logo;
    private View progressLayout;
    private DrawerLayout drawerLayout;
    private MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        app = (MyApplication) getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        headerText = (TextView) findViewById(R.id.textview_header);
        headerText.setTypeface(app.getAppConfig().getTypeface("Lato-Bold.ttf", this));
        logo = (ImageView) findViewById(R.id.imageview_logo);
        dummyImage = (ImageView) findViewById(R.id.imageview_dummy);
        progressLayout = findViewById(R.id.layout_progress);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.navigation_view)).setNavigationItemSelectedListener(this);

        setHeaderText(getString(R.string.app_name));
        showNotificationMessage(getIntent());
        updateChallengeInvitationCount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showNotificationMessage(intent);
    }

    // A tapped push notification opens this activity with its text in the "Message" extra.
    private void showNotificationMessage(Intent intent) {
        String message = intent.getStringExtra("Message");
        if (!TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(message)
                    .setPositiveButton(getString(R.string.msg_btn_ok), null).show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_profile) {
            setHeaderText(getString(R.string.header_user_profile));
            openSection(new ProfileFragment(), getString(R.string.changeprofile_fragment_tag));
        } else if (id == R.id.nav_challenge_invitations) {
            setHeaderText(getString(R.string.header_challenges));
            openSection(new UserChallengesFragment(), getString(R.string.menu_challenge_invitations));
        }
        return true;
    }

    // A drawer section replaces whatever the content frame shows, with an empty back stack.
    private void openSection(Fragment fragment, String tag) {
        clearBackStack();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content_frame, fragment, tag).commit();
    }

    // The drawer's challenge-invitations entry carries the count of invitations not yet taken up,
    // as the server last reported it for the logged-in user (pref_challengeinvitation_notification).
    private void updateChallengeInvitationCount() {
        final PrefsHelper prefs = new PrefsHelper(this);
        if (prefs.getBoolean(getString(R.string.pref_login)) && app.isNetworkAvailable()) {
            String sessionName = prefs.getEncryptedString(getString(R.string.pref_session_name));
            app.getApiInterface().getChallengeInvitationCount(sessionName,
                    prefs.getEncryptedString(getString(R.string.pref_session_token)),
                    sessionName + "=" + prefs.getEncryptedString(getString(R.string.pref_session_id)),
                    prefs.getEncryptedString(getString(R.string.pref_userid))).enqueue(new Callback<PojoChallengeInvitationNotification>() {
                @Override
                public void onResponse(Call<PojoChallengeInvitationNotification> call, Response<PojoChallengeInvitationNotification> response) {
                    PojoChallengeInvitationNotification count = response.body();
                    if (count != null && "1".equals(count.get_resultflag()) && !TextUtils.isEmpty(count.getPendingInvitation())) {
                        prefs.putString2(getString(R.string.pref_challengeinvitation_notification), count.getPendingInvitation());
                    }
                    showChallengeInvitationCount();
                }

                @Override
                public void onFailure(Call<PojoChallengeInvitationNotification> call, Throwable t) {
                    showChallengeInvitationCount();
                }
            });
        } else {
            showChallengeInvitationCount();
        }
    }

    private void showChallengeInvitationCount() {
        String count = new PrefsHelper(this).getString(getString(R.string.pref_challengeinvitation_notification), "0");
        ((NavigationView) findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_challenge_invitations)
                .setTitle(getString(R.string.menu_challenge_invitations) + (TextUtils.isEmpty(count) || count.equals("0") ? "" : " (" + count + ")"));
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // Placeholder until the login prompt lands (issue 3); dropped at the merge.
    public void showLoginPrompt(String backStackName, String fragmentTag, String message, boolean sessionExpired) {
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }

    public void setLogoVisible(boolean visible) {
        logo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void clearBackStack() {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dispatchPermissionsResult(getSupportFragmentManager().getFragments(), requestCode, permissions, grantResults);
    }

    private void dispatchPermissionsResult(List<Fragment> fragments, int requestCode, String[] permissions, int[] grantResults) {
        for (Fragment fragment : fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (fragment.isAdded()) {
                dispatchPermissionsResult(fragment.getChildFragmentManager().getFragments(), requestCode, permissions, grantResults);
            }
        }
    }
}
