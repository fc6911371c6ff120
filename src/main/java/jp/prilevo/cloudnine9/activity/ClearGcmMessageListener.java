/*
 * Dialog button handler that clears the push message stored in the application singleton, so the
 * message dialog in ScreenFragment stops appearing once the user presses its button.
 */
package jp.prilevo.cloudnine9.activity;

import android.content.DialogInterface;

import jp.prilevo.cloudnine9.application.AppApplication;

class ClearGcmMessageListener implements DialogInterface.OnClickListener {
    final ScreenFragment fragment;
    ClearGcmMessageListener(ScreenFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppApplication.getInstance().setGcmMessage("");
    }
}
