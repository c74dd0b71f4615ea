/*
 * Displays the fixed logging_success layout; it binds no views, so unlike the other logging
 * fragments it needs no Unbinder and no onDestroyView override.
 */
package com.fenravel.thermoplus.logger;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenravel.thermoplus.R;

public class LoggingSuccessFragment extends BaseLoggingFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.logging_success, container, false);
    }
}
