/*
 * Empty platform android.app.Fragment with only a no-argument constructor and no view.
 */
package com.d6.lib.fragments;

import android.app.Fragment;

public class ProfileFragment extends Fragment {

    public ProfileFragment() {
    }

}
