/*
 * Builds and shows the app's dialogs from static methods: message, option, titled and custom-view
 * dialogs through NiftyDialogBuilder, and a blocking progress dialog through CustomProgressDialog.
 * Each show call stores what it opened in a static field and replaces any earlier reference. Most
 * dialogs go in dialogBuilder, the cancelable view dialog in secondaryDialogBuilder and progress
 * in progressDialog, so dismissAllDialogs or dismissProgressDialog can only close the latest of
 * each kind. Most show methods do nothing when their Activity is already finishing, and colours
 * come from theme attributes with app colours as fallback.
 */
package com.quamevia.galbs2.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.View;
import android.view.View.OnClickListener;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.effects.dialog.CustomProgressDialog;
import com.quamevia.galbs2.effects.dialog.DialogAnimation;
import com.quamevia.galbs2.effects.dialog.NiftyDialogBuilder;
import com.quamevia.galbs2.view.activity.PositionActivity;
import com.quamevia.galbs2.view.gmap.PositionGMapActivity;

public class DialogHelper {
	/**
	 * Entrance animation shared by every NiftyDialogBuilder dialog built here; each of those calls
	 * also fixes its duration at 700 ms.
	 */
	private static DialogAnimation dialogEffect = DialogAnimation.Fall;
	/**
	 * Builder behind the most recent dialog taken from NiftyDialogBuilder.getInstance; each such
	 * show method overwrites it, and dismissAllDialogs dismisses and clears it.
	 */
	private static NiftyDialogBuilder dialogBuilder = null;
	/**
	 * Kept apart from dialogBuilder because showCancelableViewDialog constructs its own builder
	 * object, which dismissAllDialogs then closes separately.
	 */
	private static NiftyDialogBuilder secondaryDialogBuilder = null;
	private static Dialog dialog = null;

    /**
     * Latest progress dialog, set by showProgressDialog and showProgressDialogFull, read by
     * updateProgressMessage and cleared only by dismissProgressDialog.
     */
    static CustomProgressDialog progressDialog;
	
	/**
	 * Unlike the other show methods this one skips the finishing-Activity check and returns the
	 * builder, so the caller keeps a handle on the open dialog.
	 */
	public static final NiftyDialogBuilder showViewDialog(Context context, String title, View view, OnClickListener sureButtonListener) {
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
        dialogBuilder
                .setCustomView(view)
                .setTitleText(title)
                .setDismissOnTouchOutside(false)
                .setEffectDuration(700)
                .setEffect(dialogEffect)
                .setSureText(R.string.sure)
                .setSureButtonListener(sureButtonListener)
                .show();
        return dialogBuilder;
	}

    public static void dismissProgressDialog() {
        // The null check makes repeated calls harmless; detaching the callback and clearing the
        // field mean the closed dialog no longer holds the caller's callback and
        // updateProgressMessage stops touching it.
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog.setCancelCallback(null);
            progressDialog = null;
        }
    }

	public static final void showActivityViewDialog(Activity activity, View view) {
		// A finishing Activity can no longer host a dialog window, and a null view leaves nothing
		// to show.
		if (activity.isFinishing() || view == null) {
			return;
		}
		
		dialogBuilder = NiftyDialogBuilder.getInstance(activity);
        dialogBuilder
                .setCustomView(view)
                .setHeaderHidden(true)
                .setDismissOnTouchOutside(false)
                .setEffectDuration(700)
                .setEffect(dialogEffect)
                .setSureText(R.string.sure)
                .setSureButtonListener(null)
                .show();
	}
	
	public static final void showOptionsDialog(Activity activity, String title, int messageResId, OnClickListener sureButtonListener, OnClickListener cancelButtonListener) {
		if (activity.isFinishing()) {
			return;
		}
		
		dialogBuilder = NiftyDialogBuilder.getInstance(activity);
		// Attribute order fixes the indices: 0 text, 1 background, 2 divider; getColor falls back
		// to the given app colour when the theme defines none.
		TypedArray ta = activity.obtainStyledAttributes(new int[]{R.attr.dialog_text_color, R.attr.dialog_background_color, R.attr.dialog_divider_background_color});
        int dialogTextColorId = ta.getColor(0, activity.getResources().getColor(R.color.app_main_color));
        int dialogBackgroundColorId = ta.getColor(1, activity.getResources().getColor(R.color.little_white));
        int dialogDividerBackgroundColorId = ta.getColor(2, activity.getResources().getColor(R.color.app_main_color));
        // TypedArray instances are pooled, so it is recycled as soon as the colours are read.
        ta.recycle();
        // Unlike the titled and cancelable message dialogs, this one closes on an outside touch
        // and offers cancel next to sure.
        dialogBuilder
                .setTitleText(title)
                .setTitleColor(dialogTextColorId)
                .setHeaderHidden(false)
                .setDividerColor(dialogDividerBackgroundColorId)
                .setMessageRes(messageResId)
                .setMessageColor(dialogTextColorId)
                .setBackgroundTint(dialogBackgroundColorId)
                .setDismissOnTouchOutside(true)
                .setEffectDuration(700)
                .setEffect(dialogEffect)
                .setCancelText(R.string.cancel)
                .setSureText(R.string.sure)
                .setCancelButtonListener(cancelButtonListener)
                .setSureButtonListener(sureButtonListener)
                .show();
	}

    public static void showProgressDialog(Context context, String msg) {
        if (context instanceof Activity && ((Activity)context).isFinishing()){
            return;
        }
        // With no callback and both cancel paths off, this dialog stays until
        // dismissProgressDialog; a second call replaces the field, and only the newer dialog is
        // tracked.
        progressDialog = CustomProgressDialog.createDialog(context, null);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static final void showTitledDialog(Context context, String title, int messageResId, OnClickListener sureButtonListener) {
		if (context instanceof Activity && ((Activity)context).isFinishing()){
			return;
		}
		
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.dialog_text_color, R.attr.dialog_background_color});
        int dialogTextColorId = ta.getColor(0, context.getResources().getColor(R.color.app_main_color));
        int dialogBackgroundColorId = ta.getColor(1, context.getResources().getColor(R.color.little_white));
        ta.recycle();
        // Outside-touch dismissal and the dismissable flag are both off here, whereas
        // showMessageDialogCancelable lets the caller choose the flag; the message is a string
        // resource id.
        dialogBuilder
                .setTitleText(title)
                .setTitleColor(dialogTextColorId)
                .setHeaderHidden(false)
                .setMessageRes(messageResId)
                .setBackgroundTint(dialogBackgroundColorId)
                .setDismissOnTouchOutside(false)
                .setEffectDuration(700)
                .setDismissable(false)
                .setEffect(dialogEffect)
                .setSureText(R.string.sure)
                .setSureButtonListener(sureButtonListener)
                .show();
	}

    /**
     * Same as showProgressDialogFull with both cancel paths turned off. The callback is told
     * when the time-out ends the dialog.
     */
    public static void showProgressDialogWithCallback(Context context, String msg, int timeoutMillis, CustomProgressDialog.CancelCallback callback) {
        showProgressDialogFull(context, msg, timeoutMillis, false, false, callback);
    }

    /**
     * timeoutMillis is how long the dialog waits before it closes and tells the callback. The two
     * flags map directly onto back-key and outside-touch cancelling.
     */
    public static void showProgressDialogFull(Context context, String msg, int timeoutMillis, boolean cancelable, boolean canceledOnTouchOutside, CustomProgressDialog.CancelCallback callback) {
        if (context instanceof Activity && ((Activity)context).isFinishing()){
            return;
        }
        // The callback is handed to the dialog itself; dismissProgressDialog detaches it again
        // before dropping the reference.
        progressDialog = CustomProgressDialog.createDialog(context, callback);
        progressDialog.setMessage(msg);
        progressDialog.setTimeout(timeoutMillis);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDialog.show();
    }

	public static final void showViewDialogWithButtons(Context context, String title, View contentView, OnClickListener sureButtonListener, OnClickListener cancelButtonListener) {
		if (context instanceof Activity && ((Activity)context).isFinishing()){
			return;
		}
		
		// Only the text colour is read; no background tint or divider colour is set for this
		// dialog.
		TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.dialog_text_color});
        int dialogTextColorId = ta.getColor(0, context.getResources().getColor(R.color.app_main_color));
        ta.recycle();
		
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
        dialogBuilder
                .setCustomView(contentView)
                .setTitleText(title)
                .setTitleColor(dialogTextColorId)
                .setDismissOnTouchOutside(false)
                .setEffectDuration(700)
                .setEffect(dialogEffect)
                .setCancelText(R.string.cancel)
                .setCancelButtonListener(cancelButtonListener)
                .setSureText(R.string.sure)
                .setCancelButtonListener(cancelButtonListener)
                .setSureButtonListener(sureButtonListener)
                .show();
	}
	
	public static final void showMessageDialog(Context context, String title, String message, OnClickListener sureButtonListener) {
		// Passes cancelable true, so the dismissable flag is on while outside touches still do not
		// close the dialog.
		showMessageDialogCancelable(context, title, message, sureButtonListener, true);
	}
	
	public static final void showMessageDialogWithButtons(Context context, String title, String message, OnClickListener sureButtonListener, OnClickListener cancelButtonListener) {
		if (context instanceof Activity && ((Activity)context).isFinishing()){
			return;
		}
		
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.dialog_text_color, R.attr.dialog_background_color});
        int dialogTextColorId = ta.getColor(0, context.getResources().getColor(R.color.app_main_color));
        int dialogBackgroundColorId = ta.getColor(1, context.getResources().getColor(R.color.little_white));
        ta.recycle();
        // The divider takes the text colour here, while showOptionsDialog reads a separate divider
        // attribute; the message is a plain string, not a resource id.
        dialogBuilder
                .setTitleText(title)
                .setTitleColor(dialogTextColorId)
                .setHeaderHidden(false)
                .setDividerColor(dialogTextColorId)
                .setMessage(message)
                .setMessageColor(dialogTextColorId)
                .setBackgroundTint(dialogBackgroundColorId)
                .setDismissOnTouchOutside(true)
                .setEffectDuration(700)
                .setEffect(dialogEffect)
                .setCancelText(R.string.cancel)
                .setSureText(R.string.sure)
                .setCancelButtonListener(cancelButtonListener)
                .setSureButtonListener(sureButtonListener)
                .show();
	}

	public static final void showMessageDialogCancelable(Context context, String title, String message,
			OnClickListener sureButtonListener, boolean cancelable) {
		if (context instanceof Activity && ((Activity)context).isFinishing()){
			return;
		}
		
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.dialog_text_color, R.attr.dialog_background_color});
        int dialogTextColorId = ta.getColor(0, context.getResources().getColor(R.color.app_main_color));
        int dialogBackgroundColorId = ta.getColor(1, context.getResources().getColor(R.color.little_white));
        ta.recycle();
        // cancelable only drives setDismissable; outside-touch dismissal stays off whatever the
        // caller passes.
        dialogBuilder
                .setTitleText(title)
                .setTitleColor(dialogTextColorId)
                .setHeaderHidden(false)
                .setMessage(message)
                .setBackgroundTint(dialogBackgroundColorId)
                .setDismissOnTouchOutside(false)
                .setEffectDuration(700)
                .setDismissable(cancelable)
                .setEffect(dialogEffect)
                .setSureText(R.string.sure)
                .setSureButtonListener(sureButtonListener)
                .show();
	}

    public static void updateProgressMessage(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }
	
	/**
	 * Nulling each field after dismissing makes a second call a no-op; the progress dialog is not
	 * touched, which is why the cancel handler below calls dismissProgressDialog first.
	 */
	public static final void dismissAllDialogs() {
		if (dialogBuilder != null) {
			dialogBuilder.dismiss();
			dialogBuilder = null;
		}
		if (secondaryDialogBuilder != null) {
			secondaryDialogBuilder.dismiss();
            secondaryDialogBuilder = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public static final void showCancelableViewDialog(final Context context, String title, View contentView, OnClickListener sureButtonListener, OnClickListener cancelButtonListener) {
		if (context instanceof Activity && ((Activity)context).isFinishing()){
			return;
		}
		
		// A fresh builder with the dialog_untran style, not the getInstance one, so
		// dismissAllDialogs reaches it through secondaryDialogBuilder.
		secondaryDialogBuilder = new NiftyDialogBuilder(context, R.style.dialog_untran);
        secondaryDialogBuilder
                .setCustomView(contentView)
                .setTitleText(title)
                .setDismissOnTouchOutside(false)
                .setEffectDuration(700)
                .setEffect(dialogEffect)
                .setCancelText(R.string.cancel)
                .setCancelButtonListener(cancelButtonListener)
                .setSureText(R.string.sure)
                .setCancelButtonListener(cancelButtonListener)
                .setSureButtonListener(sureButtonListener);
        // Only the two position screens get a cancel listener; cancelling there also closes the
        // screen, while other contexts get no extra handling.
        if ((context instanceof PositionActivity) || (context instanceof PositionGMapActivity)) {
            secondaryDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Dialogs are closed before finish() so none stays attached to the closing
                    // Activity; the cast needs both position activities to extend
                    // BaseSwipeBackActivity.
                    DialogHelper.dismissProgressDialog();
                    DialogHelper.dismissAllDialogs();
                    ((BaseSwipeBackActivity) context).finish();
                }

            });
        }
        secondaryDialogBuilder.show();
	}
}
