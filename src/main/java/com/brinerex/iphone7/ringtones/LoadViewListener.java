/*
 * Single-method callback that is handed a View through setListener.
 */
package com.brinerex.iphone7.ringtones;

import android.view.View;

public interface LoadViewListener {

    void setListener(View view);
}
