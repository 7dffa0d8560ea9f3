/*
 * Builds the update dialog from dialog_update and routes its three buttons to an onDlgClikLisener.
 * Before the dialog is shown, the listener receives the content view and the Dialog itself. This
 * lets it fill in version text, then later update or dismiss the dialog while the download runs.
 * Forced mode hides the two closing buttons and blocks the back key from the start; pressing
 * update does the same for the rest of the dialog's life.
 */
package com.dordator.android.spsp.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.widget.views.ProgressButton;

/**
 * 版本更新对话框：立即更新（进度按钮）、以后再说、忽略此版本；强制更新时只能更新。
 */
public class DialogUtils {

    /**
     * @param isForce 强制更新：不显示以后再说、忽略此版本，也不能返回关闭
     * @param isClose 关闭后调用方是否接着往下走（由调用方在回调里处理）
     */
    public void showCustomDialog(Context context, boolean isForce, boolean isClose, final onDlgClikLisener lisener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        final ProgressButton btnUpdate = (ProgressButton) view.findViewById(R.id.btn_update);
        final View btnCancel = view.findViewById(R.id.btn_cancel);
        final View btnIgnore = view.findViewById(R.id.btn_ignore);
        if (isForce) {
            btnCancel.setVisibility(View.GONE);
            btnIgnore.setVisibility(View.GONE);
        }
        dialog.setCancelable(!isForce);
        // Touches outside never close it, even in optional mode, so the dialog closes only through
        // a button or the back key.
        dialog.setCanceledOnTouchOutside(false);
        // 返回键关闭同以后再说
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                lisener.cancelClik(btnCancel);
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下载中不能再点，也不能关闭
                btnUpdate.setEnabled(false);
                btnCancel.setVisibility(View.GONE);
                btnIgnore.setVisibility(View.GONE);
                dialog.setCancelable(false);
                // The dialog stays open after update is pressed, so the listener has to dismiss it
                // itself, using the Dialog handed over in getDlg.
                lisener.okClik(btnUpdate);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                lisener.cancelClik(v);
            }
        });
        btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                lisener.ignoreClik(v);
            }
        });
        dialog.setContentView(view);
        // Both callbacks run before show, so text filled in there is already visible when the
        // dialog first appears.
        lisener.getContentView(view);
        lisener.getDlg(dialog);
        dialog.show();
    }

    public interface onDlgClikLisener {
        /** 立即更新，v 为进度按钮 */
        void okClik(View v);

        void cancelClik(View v);

        void ignoreClik(View v);

        /** 对话框内容（tv_version、tv_content），供填写版本和说明 */
        void getContentView(View v);

        void getDlg(Dialog dlg);
    }
}
