/*
 * A bare Fragment with no view or fields of its own. Its one override turns on retention after the
 * superclass onCreate.
 */
package com.example.jinhaigang.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class RetainFragment extends Fragment
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes such as rotation, so its
        // fields outlive the recreated activity.
        setRetainInstance(true);
    }
}
