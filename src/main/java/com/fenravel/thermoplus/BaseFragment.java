/*
 * Empty subclass of the support Fragment, adding no fields or behaviour.
 */
package com.fenravel.thermoplus;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
