/*
 * Fragment with no behavior beyond the base class's creation handling.
 */
package com.melvenex.ischool.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class SchoolFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
