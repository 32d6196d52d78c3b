/*
 * Narrows CommonDialog's setters to return MessageTipAlertDialog, so calls chain without casts. It
 * also adapts the confirm listener, so callers receive this dialog's own type and not
 * CommonDialog.
 */
package com.yq.sdk.common.view;

import android.content.Context;

import com.yq.fm.sdk.view.CommonDialog;

/**
 * YQ SDK 的提示对话框，与框架的 CommonDialog 相同，只是回调给出本类。
 */
public class MessageTipAlertDialog extends CommonDialog {

    public MessageTipAlertDialog(Context context) {
        super(context);
    }

    @Override
    public MessageTipAlertDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public MessageTipAlertDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public MessageTipAlertDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    /**
     * A null listener is passed on as null and is not wrapped. Otherwise the wrapper ignores the
     * CommonDialog it is handed and gives the caller's listener MessageTipAlertDialog.this
     * instead.
     */
    public MessageTipAlertDialog setConfirmClickListener(final OnMessageTipClickListener listener) {
        super.setConfirmClickListener(listener == null ? null : new CommonDialog.OnMessageTipClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                listener.onClick(MessageTipAlertDialog.this);
            }
        });
        return this;
    }

    /**
     * Shares its simple name with CommonDialog.OnMessageTipClickListener, so inside this class the
     * unqualified name means this interface; the wrapper above has to qualify the framework one.
     */
    public interface OnMessageTipClickListener {
        void onClick(MessageTipAlertDialog dialog);
    }
}
