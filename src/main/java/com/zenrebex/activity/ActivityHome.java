package com.zenrebex.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.bumptech.glide.Glide;
import com.zenrebex.R;
import com.zenrebex.application.MyApplication;
import com.zenrebex.challenge.ActivityInviteesFragment;
import com.zenrebex.challenge.ActivityTabsFragment;
import com.zenrebex.challenges.ProfileFragment;
import com.zenrebex.challenges.UserChallengesFragment;
import com.zenrebex.fragments.LoginFragment;
import com.zenrebex.home.HomeFragment;
import com.zenrebex.home.RlbFragment;
import com.zenrebex.home.SettingsFragment;
import com.zenrebex.pakhwada.PakhwadaPagerFragment;
import com.zenrebex.participants.ParticipantsFragment;
import com.zenrebex.pledge.PledgeTabsFragment;
import com.zenrebex.pojo.PojoChallengeInvitationNotification;
import com.zenrebex.pojo.PojoLogout;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;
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
    public static final int REQUEST_CHECK_SETTINGS = 35;

    /**
     * Anchor in the toolbar for the fragments' popup menus.
     */
    public ImageView dummyImage;

    private TextView headerText;
    private ImageView logo;
    private View progressLayout;
    private DrawerLayout drawerLayout;
    private MyApplication app;
    private PrefsHelper prefs;
    private NavigationView navigationView;
    // The header of each screen under the top one; and the header shown before the last change,
    // since a screen opened over another gets its header before it is added.
    private final ArrayList<String> coveredHeaders = new ArrayList<>();
    private String previousHeader;

    // Reloads the drawer's user when the login, the logout or the profile change it.
    private final BroadcastReceiver navDrawerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showDrawerUser();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        app = (MyApplication) getApplicationContext();
        prefs = new PrefsHelper(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        headerText = (TextView) findViewById(R.id.textview_header);
        headerText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Bold.ttf", this));
        logo = (ImageView) findViewById(R.id.imageview_logo);
        dummyImage = (ImageView) findViewById(R.id.imageview_dummy);
        progressLayout = findViewById(R.id.layout_progress);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        showDrawerUser();
        app.getBroadcastManager().registerReceiver(navDrawerReceiver, new IntentFilter(getString(R.string.broadcast_nav_drawer)));

        setHeaderText(getString(R.string.app_name));
        // Back shows again the header and the actions of the screen now on top, and the logo on
        // the home screen.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int count = getSupportFragmentManager().getBackStackEntryCount();
                while (coveredHeaders.size() < count) {
                    coveredHeaders.add(previousHeader);
                }
                if (coveredHeaders.size() > count) {
                    setHeaderText(coveredHeaders.get(count));
                    setLogoVisible(getString(R.string.app_name).equals(coveredHeaders.get(count)));
                    coveredHeaders.subList(count, coveredHeaders.size()).clear();
                    supportInvalidateOptionsMenu();
                }
                previousHeader = headerText.getText().toString();
            }
        });
        if (savedInstanceState == null) {
            openSection(new HomeFragment(), getString(R.string.tag_home));
        }
        showNotificationMessage(getIntent());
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
        if (id == R.id.nav_activities) {
            openSection(new ActivityTabsFragment(), getString(R.string.menu_sb_activity));
        } else if (id == R.id.nav_home) {
            setHeaderText(getString(R.string.app_name));
            openSection(new HomeFragment(), getString(R.string.tag_home));
        } else if (id == R.id.nav_pakhwada) {
            setHeaderText(getString(R.string.header_sb_pakhwada));
            openSection(new PakhwadaPagerFragment(), getString(R.string.tag_sb_pakhwada));
        } else if (id == R.id.nav_pledge && prefs.getBoolean(getString(R.string.pref_login))) {
            setHeaderText(getString(R.string.header_pledge));
            openSection(new PledgeTabsFragment(), getString(R.string.tag_pledge));
        } else if (id == R.id.nav_settings) {
            setHeaderText(getString(R.string.menu_settings));
            openSection(new SettingsFragment(), getString(R.string.tag_settigs));
        } else if (id == R.id.nav_participants) {
            setHeaderText(getString(R.string.menu_participants));
            openSection(new ParticipantsFragment(), getString(R.string.tag_participants));
        } else if (id == R.id.nav_profile) {
            setHeaderText(getString(R.string.header_user_profile));
            openSection(new ProfileFragment(), getString(R.string.changeprofile_fragment_tag));
        } else if (id == R.id.nav_challenge_invitations) {
            setHeaderText(getString(R.string.header_challenges));
            openSection(new UserChallengesFragment(), getString(R.string.menu_challenge_invitations));
        } else if (id == R.id.nav_my_activities) {
            Fragment fragment = new ActivityInviteesFragment();
            Bundle arguments = new Bundle();
            arguments.putString("id", prefs.getEncryptedString(getString(R.string.pref_userid)));
            fragment.setArguments(arguments);
            setHeaderText(getString(R.string.menu_my_activities));
            openSection(fragment, getString(R.string.menu_my_activities));
        } else if (id == R.id.nav_login || id == R.id.nav_pledge) {
            // The pledge needs a login, as on HomeFragment's tile: logged out, it opens the login screen.
            if (prefs.getBoolean(getString(R.string.pref_login))) {
                logout(true);
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_content_frame, new LoginFragment(), getString(R.string.menu_login))
                        .addToBackStack(getString(R.string.menu_login)).commit();
            }
        } else if (id == R.id.nav_rlb) {
            setHeaderText(getString(R.string.header_rlb));
            openSection(new RlbFragment(), getString(R.string.tagRlb));
        }
        return true;
    }

    // The drawer's header shows the logged-in user, and its last entry offers log in or log out.
    private void showDrawerUser() {
        boolean loggedIn = prefs.getBoolean(getString(R.string.pref_login));
        View header = navigationView.getHeaderView(0);
        String name = prefs.getEncryptedString(getString(R.string.pref_userrealname));
        ((TextView) header.findViewById(R.id.textview_nav_name)).setText(
                app.isNotEmptyString(name) ? name : prefs.getEncryptedString(getString(R.string.pref_username)));
        Glide.with(this).load(prefs.getEncryptedString(getString(R.string.pref_userimage)))
                .apply(app.getUserGrayCircleOptions()).into((ImageView) header.findViewById(R.id.imageview_nav_user));
        navigationView.getMenu().findItem(R.id.nav_login).setTitle(getString(loggedIn ? R.string.menu_logout : R.string.menu_login));
        updateChallengeInvitationCount();
    }

    /**
     * Asks the user to log in; "yes" opens the login screen over the current content, with the
     * asking screen's tag. With an expired session the user is logged out first.
     */
    public void showLoginPrompt(final String backStackName, final String fragmentTag, String message, boolean sessionExpired) {
        if (sessionExpired) {
            logout(false);
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.msg_alert));
        alertDialog.setMessage(message);
        alertDialog.setIcon(R.drawable.ic_vector_alert);
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(getString(R.string.msg_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (app.isNetworkAvailable()) {
                    UiUtils.hideKeyboard(ActivityHome.this);
                    Fragment loginFragment = new LoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("fragmentTag", fragmentTag);
                    loginFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_content_frame, loginFragment, getString(R.string.menu_home)).addToBackStack(backStackName).commit();
                } else {
                    UiUtils.showSnackBar(findViewById(R.id.fragment_content_frame), getString(R.string.msg_connection));
                }
            }
        });
        alertDialog.setPositiveButton(getString(R.string.msg_no), null);
        alertDialog.create().show();
    }

    // Online the server ends the session too; offline only this device forgets it.
    private void logout(boolean byUser) {
        if (app.isNetworkAvailable()) {
            logoutUser(byUser);
            logoutSession(byUser);
        } else {
            clearPreferences();
            MyApplication.getDatabase().clearAll();
        }
    }

    /**
     * Ends the stored session on the server; the headers are read now, before logoutSession blanks
     * them. With showMessage the server's reply is shown.
     */
    public void logoutUser(final boolean showMessage) {
        String cookie = prefs.getEncryptedString(getString(R.string.pref_session_name)) + "=" + prefs.getEncryptedString(getString(R.string.pref_session_id));
        app.getApiInterface().logout(prefs.getEncryptedString(getString(R.string.pref_session_name)),
                prefs.getEncryptedString(getString(R.string.pref_session_token)), cookie).enqueue(new Callback<PojoLogout>() {
            @Override
            public void onResponse(Call<PojoLogout> call, Response<PojoLogout> response) {
                if (showMessage && response.body() != null && app.isNotEmptyString(response.body().getMessage())) {
                    app.showToast(response.body().getMessage(), ActivityHome.this);
                }
            }

            @Override
            public void onFailure(Call<PojoLogout> call, Throwable t) {
                app.logError(new Exception(t));
            }
        });
    }

    /**
     * Forgets the session on this device: the stored user and the cached lists. With
     * clearScreens the screens opened so far are closed as well.
     */
    public void logoutSession(boolean clearScreens) {
        clearPreferences();
        MyApplication.getDatabase().clearAll();
        if (clearScreens) {
            clearBackStack();
        }
    }

    /**
     * Blanks the login, the session and the user's values (ActivitySplash.resetPreferences), and
     * tells the drawer to reload.
     */
    public void clearPreferences() {
        ActivitySplash.resetPreferences(this, prefs);
        app.getBroadcastManager().sendBroadcast(new Intent(getString(R.string.broadcast_nav_drawer)));
    }

    // A drawer section replaces whatever the content frame shows, with an empty back stack; the
    // logo shows on the home screen only.
    private void openSection(Fragment fragment, String tag) {
        coveredHeaders.clear();
        clearBackStack();
        setLogoVisible(fragment instanceof HomeFragment);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content_frame, fragment, tag).commit();
    }

    // The drawer's challenge-invitations entry carries the count of invitations not yet taken up,
    // as the server last reported it for the logged-in user (pref_challengeinvitation_notification).
    private void updateChallengeInvitationCount() {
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
                        prefs.putString(getString(R.string.pref_challengeinvitation_notification), count.getPendingInvitation());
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
        String count = prefs.getString(getString(R.string.pref_challengeinvitation_notification), "0");
        navigationView.getMenu().findItem(R.id.nav_challenge_invitations)
                .setTitle(getString(R.string.menu_challenge_invitations) + (TextUtils.isEmpty(count) || count.equals("0") ? "" : " (" + count + ")"));
    }

    @Override
    protected void onDestroy() {
        app.getBroadcastManager().unregisterReceiver(navDrawerReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    public void setHeaderText(String text) {
        if (!headerText.getText().toString().equals(text)) {
            previousHeader = headerText.getText().toString();
        }
        headerText.setText(text);
    }

    public void setHeaderSingleLine(boolean singleLine) {
        headerText.setSingleLine(singleLine);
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
