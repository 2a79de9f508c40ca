/*
 * Builds a full-screen dialog from one inflated layout, with a title, a message or custom view,
 * two optional buttons and an entry animation. Chainable setters fill the views and switch panels
 * between GONE and VISIBLE before show. When the dialog is shown, the chosen animation runs on the
 * main layout, defaulting to Slidetop. One static instance is shared per Context: getInstance
 * reuses it while the context stays the same and builds a new one when the context changes.
 * dismiss hides both buttons, so setCancelText and setSureText must be called again before each
 * later show.
 */
package com.quamevia.galbs2.effects.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.effects.AnimatorHelper;

public class NiftyDialogBuilder extends Dialog implements DialogInterface {
	private final String defTextColor;
	private final String DIVIDER_COLOR;
	private final String defDividerColor;
	private final String defMsgColor;

	private DialogAnimation effectType;
	private LinearLayout contentPanel, topPanel, bottomLayout;
	private FrameLayout customPanel;
	private LinearLayout parentPanel;
	private RelativeLayout mainLayout;
	private View rootView;
	private View titleDivider;
	private TextView titleView;
	private TextView messageView;
	private ImageView iconView;

	private Button cancelButton,sureButton;
	/**
	 * -1 keeps the animator's own duration. Any other value is applied as its absolute value, so
	 * -300 and 300 both give 300.
	 */
	private int duration = -1;
	/**
	 * Read by the click listener on mainLayout, and kept in step with the Dialog's own cancel
	 * flags by setDismissOnTouchOutside and setDismissable.
	 */
	private boolean dismissOnTouch = true;

	/**
	 * Shared across callers and guarded by the synchronized getInstance. lastContext is set on
	 * every call, so it is non-null whenever instance is.
	 */
	private static NiftyDialogBuilder instance;
	private static Context lastContext;
	
	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		this.DIVIDER_COLOR = "#FFFFFFFF";
		this.defTextColor = "#11000000";
		this.defDividerColor = "#FFFFFFFF";
		this.defMsgColor = "#FFE74C3C";
		initViews(context);
	}

	/**
	 * On the first call it creates the dialog. Later calls with an equal context return the same
	 * object, with its earlier settings still applied.
	 */
	public static synchronized NiftyDialogBuilder getInstance(Context context) {
		if (instance == null) {
			instance = new NiftyDialogBuilder(context, R.style.dialog_untran);
		} else {
			// When the context changes, the old instance's custom panel is emptied and a new
			// dialog with a fresh layout replaces it.
			if (!lastContext.equals(context)) {
				instance.customPanel.removeAllViews();
				instance = new NiftyDialogBuilder(context, R.style.dialog_untran);
			}
		}
		lastContext = context;
		return instance;
	}

	/**
	 * A null value hides the view and any other value shows it. Callers pass the text or view
	 * being set, so an empty setter hides its panel.
	 */
	private void updateVisibility(View paramView, Object paramObject) {
		if (paramView == null)
			return;
		if (paramObject == null) {
			paramView.setVisibility(View.GONE);
		} else {
			paramView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates dialog_layout, finds every child view it uses, and sets the layout as the content
	 * before the listeners are attached. The view ids must exist in that layout, or the later
	 * setters will hit null views.
	 */
	private void initViews(Context context) {
		this.rootView = View.inflate(context, R.layout.dialog_layout, null);

		this.parentPanel = (LinearLayout) this.rootView.findViewById(R.id.parentPanel);

		this.mainLayout = (RelativeLayout) this.rootView.findViewById(R.id.main);
		this.topPanel = (LinearLayout) this.rootView.findViewById(R.id.topPanel);
		this.contentPanel = (LinearLayout) this.rootView.findViewById(R.id.contentPanel);
		this.customPanel = (FrameLayout) this.rootView.findViewById(R.id.customPanel);
		this.bottomLayout = (LinearLayout) this.rootView.findViewById(R.id.bottom_layout);

		this.titleView = (TextView) this.rootView.findViewById(R.id.alertTitle);
		this.messageView = (TextView) this.rootView.findViewById(R.id.message);
		this.iconView = (ImageView) this.rootView.findViewById(R.id.icon);

		this.titleDivider = this.rootView.findViewById(R.id.titleDivider);

		this.cancelButton = (Button) this.rootView.findViewById(R.id.dialog_button_cancel);
		this.sureButton = (Button) this.rootView.findViewById(R.id.dialog_button_sure);

		setContentView(this.rootView);

		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface paramDialogInterface) {
				parentPanel.setVisibility(View.VISIBLE);
				// If setEffect was never called, the show path uses Slidetop.
				if (effectType == null) {
					effectType = DialogAnimation.Slidetop;
				}
				applyEffect(effectType);
			}
		});

		// Clicks landing on mainLayout itself close the dialog only while dismissOnTouch is true.
		this.mainLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				if (dismissOnTouch) {
					dismiss();
				}
			}
		});
	}

	/**
	 * Takes the animator from the effect, overrides its duration only when one was set, and
	 * animates mainLayout.
	 */
	private void applyEffect(DialogAnimation paramEffects) {
		AnimatorHelper localBaseEffects = paramEffects.getAnimator();
		if (this.duration != -1) {
			localBaseEffects.setDuration(Math.abs(this.duration));
		}
		localBaseEffects.start(this.mainLayout);
	}

	public NiftyDialogBuilder setDividerColor(int paramInt) {
		this.titleDivider.setBackgroundColor(paramInt);
		return this;
	}

	public NiftyDialogBuilder setCancelButtonListener(
			View.OnClickListener paramOnClickListener) {
		this.cancelButton.setOnClickListener(paramOnClickListener);
		return this;
	}

	/**
	 * Keeps at most one custom child by clearing earlier ones. The custom panel and the message
	 * panel are exclusive: showing one hides the other.
	 */
	public NiftyDialogBuilder setCustomView(View paramView) {
		if (this.customPanel.getChildCount() > 0) {
			this.customPanel.removeAllViews();
		}
		this.customPanel.addView(paramView);
		updateVisibility(this.customPanel, paramView);
		updateVisibility(this.contentPanel, null);
		return this;
	}

	public NiftyDialogBuilder setEffect(DialogAnimation paramEffects) {
		this.effectType = paramEffects;
		return this;
	}

	/**
	 * A null title hides the whole top panel, but setText still runs.
	 */
	public NiftyDialogBuilder setTitleText(CharSequence paramCharSequence) {
		updateVisibility(this.topPanel, paramCharSequence);
		this.titleView.setText(paramCharSequence);
		return this;
	}

	/**
	 * Hiding the header also hides the divider and the bottom button layout, not only the title
	 * panel.
	 */
	public NiftyDialogBuilder setHeaderHidden(boolean isHidden) {
		if(isHidden) {
			this.topPanel.setVisibility(View.GONE);
			this.titleDivider.setVisibility(View.GONE);
			this.bottomLayout.setVisibility(View.GONE);
		} else {
			this.topPanel.setVisibility(View.VISIBLE);
			this.titleDivider.setVisibility(View.VISIBLE);
			this.bottomLayout.setVisibility(View.VISIBLE);
		}
		
		return this;
	}
	
	public NiftyDialogBuilder setTitleColor(int paramInt) {
		this.titleView.setTextColor(paramInt);
		return this;
	}

	public NiftyDialogBuilder setSureButtonListener(View.OnClickListener paramOnClickListener) {
		this.sureButton.setOnClickListener(paramOnClickListener);
		return this;
	}

	/**
	 * Shows the message panel unless the text is null, and always hides the custom panel.
	 */
	public NiftyDialogBuilder setMessage(CharSequence paramCharSequence) {
		this.messageView.setText(paramCharSequence);
		updateVisibility(this.contentPanel, paramCharSequence);
		updateVisibility(this.customPanel, null);
		return this;
	}

	/**
	 * Sets both the custom mainLayout tap rule and the Dialog's own touch-outside cancel.
	 */
	public NiftyDialogBuilder setDismissOnTouchOutside(boolean paramBoolean) {
		this.dismissOnTouch = paramBoolean;
		setCanceledOnTouchOutside(paramBoolean);
		return this;
	}

	/**
	 * Only a positive resource id is shown. Zero or a negative id hides the message panel and
	 * leaves the custom panel as it was.
	 */
	public NiftyDialogBuilder setMessageRes(int paramInt) {
		if (paramInt > 0) {
			updateVisibility(this.contentPanel, Integer.valueOf(paramInt));
			this.messageView.setText(paramInt);
			updateVisibility(this.customPanel, null);
		} else {
			updateVisibility(this.contentPanel, null);
		}
		return this;
	}

	/**
	 * Sets the tap rule and whether the back key can cancel, so false blocks both ways of closing.
	 */
	public NiftyDialogBuilder setDismissable(boolean paramBoolean) {
		this.dismissOnTouch = paramBoolean;
		setCancelable(paramBoolean);
		return this;
	}

	public NiftyDialogBuilder setMessageColor(int paramInt) {
		this.messageView.setTextColor(paramInt);
		return this;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		cancelButton.setVisibility(View.GONE);
		sureButton.setVisibility(View.GONE);
	}
	
	/**
	 * Tints the background drawable of parentPanel with the filter built by ColorUtils.
	 */
	public NiftyDialogBuilder setBackgroundTint(int paramInt) {
		this.parentPanel.getBackground().setColorFilter(
				ColorUtils.getColorFilter(paramInt));
		return this;
	}

	public NiftyDialogBuilder setEffectDuration(int paramInt) {
		this.duration = paramInt;
		return this;
	}

	/**
	 * Setting the text is also what makes the button visible.
	 */
	public NiftyDialogBuilder setCancelText(int paramInt) {
		this.cancelButton.setVisibility(View.VISIBLE);
		this.cancelButton.setText(paramInt);
		return this;
	}

	public NiftyDialogBuilder setSureText(int paramInt) {
		this.sureButton.setVisibility(View.VISIBLE);
		this.sureButton.setText(paramInt);
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams localLayoutParams = getWindow()
				.getAttributes();
		localLayoutParams.height = -1;
		localLayoutParams.width = -1;
		getWindow().setAttributes(localLayoutParams);
	}

	@Override
	public void show() {
		super.show();
	}
}
