/*
 * Loads the latest terms-of-use URL asynchronously, then shows it in a dialog. If the URL is
 * empty, the user passes straight through, and closing the dialog also counts as agreement. The
 * result listener hears onFailure only when loading the URL fails. Callbacks arrive after
 * showDialog has returned.
 */
package net.talveren.asdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import net.talveren.asdk.core.tou.LatestTermsOfUse;
import net.talveren.asdk.core.tou.TermsOfUseDialog;

/**
 * ユーザに利用規約への同意を促すためのダイアログを表示するクラス。<br>
 */
public class TermsOfUse {
    /**
     * showDialog reports success for an empty URL or when the dialog is dismissed, and failure
     * when loading the URL fails.
     */
    public static interface OnUserAgreementResultListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * 利用規約に関するダイアログを表示します。<br>
     * 
     * @param context 環境を指定します。<br>
     * @param resultListener 利用規約に同意が成功・失敗した時の諸処理のコールバックを指定します。<br>
     * @exception IllegalArgumentException contextまたはlistenerにnullが指定された場合。<br>
     */
    public static void showDialog(final Context context,
            final OnUserAgreementResultListener resultListener)
            throws IllegalArgumentException {
        // The check runs before any asynchronous work, so null arguments fail synchronously in the
        // caller's thread.
        if (context == null || resultListener == null) {
            throw new IllegalArgumentException(
                    "The parameters should not be null.");
        }

        LatestTermsOfUse.loadLatestTosUrl(new LatestTermsOfUse.OnLatestTermsOfUseListener() {
            @Override
            public void onSuccess(LatestTermsOfUse tos) {
                String url = tos.getUrl();

                if (TextUtils.isEmpty(url)) {
                    // Allows the user to pass through this dialog if the url is empty.
                    resultListener.onSuccess();
                    return;
                }

                TermsOfUseDialog dialog = new TermsOfUseDialog(context, url);
                // Every dismissal is reported as success; the listener is not told how the dialog
                // was closed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        resultListener.onSuccess();
                    }
                });
                dialog.show();
            }

            @Override
            public void onFailure() {
                resultListener.onFailure();
            }
        });
    }
}
