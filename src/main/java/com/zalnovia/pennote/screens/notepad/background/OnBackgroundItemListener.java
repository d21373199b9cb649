/*
 * Callbacks the background chooser uses to ask whether a custom background is set and to report
 * removal, selection or purchase requests.
 */
package com.zalnovia.pennote.screens.notepad.background;

import com.zalnovia.pennote.model.BackgroundImage;

public interface OnBackgroundItemListener {

    public boolean isCustomBackground();

    public void onInstallDefault();

    public void onBackgroundSelected(BackgroundImage backgroundImage);

    public void onPurchasePressed(BackgroundImage item);
}
