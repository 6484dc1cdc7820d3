/*
 * Runs the login screen. onAttach reads the requesting screen's tag from the arguments, and
 * onCreateView sets the host's header and wires the button. login then checks the input before
 * sending the request. The reply reaches loginCallback. On success, storeLogin writes the session
 * and profile to preferences, a broadcast tells the drawer to reload, and goBack pops this screen
 * and rebuilds the requester. Failures only show a snackbar and leave the fields as typed. The
 * host must be an ActivityHome, since the view and callback code casts getActivity to it.
 */
package com.zenrebex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoMyAccountUserLoginVerification;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>Logs the user in with a user name (or e-mail) and password. On success the session and the
 * user's values are stored, the navigation drawer is told to reload and the screen goes back; the
 * screen tagged by the optional "fragmentTag" argument, the one that asked for the login, is then
 * rebuilt for the logged-in user.</p>
 */
public class LoginFragment extends Fragment {

    private Context context;
    private MyApplication app;
    private PrefsHelper prefs;
    private View layout;
    private EditText userNameField;
    private EditText passwordField;
    /**
     * Empty means there is no screen to rebuild, and goBack then only pops the back stack.
     */
    private String fragmentTag = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        app = (MyApplication) context.getApplicationContext();
        prefs = new PrefsHelper(context);
        // HomeFragment and the drawer pass no arguments.
        if (getArguments() != null && getArguments().getString("fragmentTag") != null) {
            fragmentTag = getArguments().getString("fragmentTag");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_login, container, false);
        // Whoever opens it, the login screen shows under its own header.
        ((ActivityHome) getActivity()).setHeaderText(getString(R.string.header_login));
        ((ActivityHome) getActivity()).setLogoVisible(false);
        userNameField = (EditText) layout.findViewById(R.id.edittext_login_username);
        passwordField = (EditText) layout.findViewById(R.id.edittext_login_password);
        layout.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        return layout;
    }

    // Both fields are required before any call is made.
    private void login() {
        // The user name is trimmed but the password is sent exactly as typed, so leading or
        // trailing spaces in it are kept.
        String userName = userNameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // Checks run in order and stop at the first failure: user name, then password, then
        // connectivity, so only one error shows at a time.
        if (TextUtils.isEmpty(userName)) {
            userNameField.setError(getString(R.string.login_username_error));
        } else if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.login_password_error));
        } else if (!app.isNetworkAvailable()) {
            UiUtils.showSnackBar(layout, getString(R.string.msg_connection));
        } else {
            // The keyboard is hidden and progress shown before the call; every path through
            // loginCallback hides the progress again.
            UiUtils.hideKeyboard(getActivity());
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().login(userName, password).enqueue(loginCallback);
        }
    }

    /**
     * Held in a field rather than built per call, so repeated taps share one callback; it reads
     * layout and getActivity only when the reply arrives.
     */
    private final Callback<PojoMyAccountUserLoginVerification> loginCallback = new Callback<PojoMyAccountUserLoginVerification>() {
        @Override
        public void onResponse(Call<PojoMyAccountUserLoginVerification> call, Response<PojoMyAccountUserLoginVerification> response) {
            // A reply that arrives after the fragment has left its activity is dropped, since
            // getActivity could then be null.
            if (isAdded()) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                PojoMyAccountUserLoginVerification data = response.body();
                // Success needs an HTTP success, a body, a user object and a result flag equal to
                // "1", ignoring case. Any other body shows the server's message if it has one.
                if (response.isSuccessful() && data != null && data.getUser() != null
                        && !TextUtils.isEmpty(data.get_resultflag()) && data.get_resultflag().equalsIgnoreCase("1")) {
                    storeLogin(data);
                    app.getBroadcastManager().sendBroadcast(new Intent(getString(R.string.broadcast_nav_drawer)));
                    goBack();
                } else if (data != null && !TextUtils.isEmpty(data.getMessage())) {
                    UiUtils.showSnackBar(layout, data.getMessage());
                } else {
                    UiUtils.showSnackBar(layout, getString(R.string.message_something_wrong));
                }
            }
        }

        @Override
        public void onFailure(Call<PojoMyAccountUserLoginVerification> call, Throwable t) {
            if (isAdded()) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                UiUtils.showSnackBar(layout, getString(R.string.message_something_wrong));
            }
        }
    };

    // Writes what ActivitySplash.resetPreferences blanks: the session and the user, encrypted, the
    // pledges, and the settings the reply carries.
    private void storeLogin(PojoMyAccountUserLoginVerification data) {
        PojoMyAccountUserLoginVerification.POJO_MyAccount_UserLogin_Vericfiation_Detail user = data.getUser();
        // Session values use the encrypted setter; updatePNSettings reads them back through
        // getEncryptedString.
        prefs.putEncryptedString(getString(R.string.pref_session_id), data.getSessid());
        prefs.putEncryptedString(getString(R.string.pref_session_name), data.getSession_name());
        prefs.putEncryptedString(getString(R.string.pref_session_token), data.getToken());
        prefs.putEncryptedString(getString(R.string.pref_userid), user.getUid());
        prefs.putEncryptedString(getString(R.string.pref_username), user.getName());
        prefs.putEncryptedString(getString(R.string.pref_userrealname), user.getRealname());
        prefs.putEncryptedString(getString(R.string.pref_useremailid), user.getMail());
        prefs.putEncryptedString(getString(R.string.pref_userphonenumber), user.getMobilenumber());
        prefs.putEncryptedString(getString(R.string.pref_userimage), user.getProfilepicture());
        // Pledges are stored as booleans, where only the exact string "1" gives true and null or
        // any other value gives false.
        prefs.putBoolean(getString(R.string.pref_takepledge), "1".equals(user.getPledge()));
        prefs.putBoolean(getString(R.string.pref_segregatepledge), "1".equals(user.getSg_pledge()));
        // An empty radius leaves any earlier stored radius in place instead of overwriting it.
        if (app.isNotEmptyString(user.getRadius())) {
            prefs.putString(getString(R.string.pref_settings_radius), user.getRadius());
        }
        // Normalised to "1" or "0", the value updatePNSettings sends as the push flag.
        prefs.putString(getString(R.string.pref_settings_notification), "1".equals(user.getPushNotification()) ? "1" : "0");
        // The login flag is written last, after every other value is stored.
        prefs.putBoolean(getString(R.string.pref_login), true);
    }

    // Leaves the login screen and rebuilds the screen that asked for it.
    private void goBack() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // popBackStack is asynchronous, so the requester is looked up while the manager still has
        // its current state.
        fragmentManager.popBackStack();
        Fragment requester = TextUtils.isEmpty(fragmentTag) ? null : fragmentManager.findFragmentByTag(fragmentTag);
        if (requester != null) {
            // Detaching and re-attaching destroys and recreates the requester's view, so its
            // onCreateView runs again and sees the stored login.
            fragmentManager.beginTransaction().detach(requester).attach(requester).commit();
        }
    }
}
