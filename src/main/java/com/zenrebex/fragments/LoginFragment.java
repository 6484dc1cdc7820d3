package com.zenrebex.fragments;

import android.support.v4.app.Fragment;

// TEMP placeholder until the login issue (3) lands; reverted before merging main.
public class LoginFragment extends Fragment {
}
