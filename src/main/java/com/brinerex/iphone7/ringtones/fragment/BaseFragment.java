/*
 * Common base for fragments, typed by their host activity. The host is cached in onAttach and
 * preferred by getContext. Small helpers hide the keyboard, merge arguments, toggle menu items and
 * show toasts.
 */
package com.brinerex.iphone7.ringtones.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

public abstract class BaseFragment<T extends Activity> extends Fragment {
    protected T activity;
    /**
     * Holds the runtime subclass name, not BaseFragment.
     */
    protected String TAG = getClass().getName();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity context) {
        // The cast is unchecked because T is erased, so a host of the wrong type fails only where
        // activity is later used as the concrete type.
        this.activity = (T) context;
        super.onAttach(context);
    }

    protected T getMainActivity() {
        return this.activity;
    }

    @Override
    public Context getContext() {
        // The cached host wins whenever onAttach has run; before that, the framework context is
        // used.
        if (activity != null) {
            return activity;
        }

        return super.getContext();
    }

    public void updateArguments(Bundle arguments) {
        Bundle oldArguments = getArguments();
        // Merges only into arguments that were already set; if none are set, or a null bundle is
        // passed, nothing changes.
        if (oldArguments != null && arguments != null) {
            oldArguments.putAll(arguments);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void hideSoftkey() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void hideKeyboard(EditText etFeedback) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the field's window token, so the EditText must be attached to a window.
        imm.hideSoftInputFromWindow(etFeedback.getWindowToken(), 0);
    }

    /**
     * Every item is set to the given visibility.
     */
    public void setMenuItemsVisible(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setVisible(visible);
    }

    public void showToast(final int toast) {
        // Posting to the UI thread lets background threads call this; getActivity must not be null
        // at call time.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
