/*
 * Builds a styled dialog from the dialog_normal_layout resource with an optional title, a message
 * or custom view, and up to two bottom buttons. Builder collects options through its constructors
 * and chainable setters. create inflates the layout, shows or hides each part according to those
 * options, and wires the button clicks to the supplied listeners. Each create call produces a new
 * dialog.
 */
package com.fenteria.fenteria.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenteria.fenteria.R;

import java.util.List;

public class MDialog extends Dialog {
	public MDialog(Context context) {
		super(context);
	}

	public MDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters return the builder for chaining; nothing is applied to views until create runs.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private TextView mText;
		private String message;
		/**
		 * Negative button label used unless setNegativeButton or setNegativeButtonText replaces
		 * it.
		 */
		private String negativeButtonText = "取消";
		private String positiveButtonText;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		/**
		 * When false, create hides the negative button and gives the dialog_bottom background to
		 * the positive one.
		 */
		private boolean isNegative = true;
		private boolean isCancelable = true;
		private boolean isConLeft = false;
		private boolean dismissDialogOnClickPositive = true;
		private View contentView;
		/**
		 * Type 1 hides the whole bottom button row and its divider line.
		 */
		private int type = 0;
		private List<String> msgs;
		public Builder(Context context) {
			this.context = context;
		}
		public Builder(Context context,String message) {
			this.context = context;
			this.message = message;
		}

		public Builder(Context context, String title, String message) {
			this.context = context;
			this.title = title;
			this.message = message;
		}

		public Builder(Context context, String title, String message, boolean isConLeft) {
			this.context = context;
			this.title = title;
			this.message = message;
			this.isConLeft = isConLeft;
		}
		public Builder(Context context, String title, List<String> msgs) {
			this.context = context;
			this.title = title;
			this.msgs = msgs;
		}

		public Builder setCancelable(boolean isCancelable) {
			this.isCancelable = isCancelable;
			return this;
		}

		public Builder setType(int type) {
			this.type = type;
			return this;
		}

		public Builder isNega(boolean isNegative) {
			this.isNegative = isNegative;
			return this;
		}

		public Builder isConLeft(boolean isConLeft) {
			this.isConLeft = isConLeft;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeButtonText(String text) {
			this.negativeButtonText = text;
			return this;
		}

		public Builder setPositiveButton(String text, OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public MDialog create() {
			final MDialog dialog = new MDialog(context, R.style.Dialog);
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
			dialog.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			LinearLayout ll_message = layout.findViewById(R.id.ll_message);
			TextView message_title = layout.findViewById(R.id.message);
			TextView positive = layout.findViewById(R.id.positiveButton);
			TextView negative = layout.findViewById(R.id.negativeButton);

			// The title row is made visible only for a non-empty title; otherwise it keeps the
			// visibility the layout gives it.
			if (!MStringUtils.isNullOrEmpty(title)) {
				mText = layout.findViewById(R.id.title);
				mText.setText(title);
				layout.findViewById(R.id.llTitle).setVisibility(View.VISIBLE);
			}
			// set the positive button
			if (positiveButtonText != null) {
				positive.setText(positiveButtonText);
				// A positive label without a listener gives a button that shows its text but does
				// nothing when clicked.
				if (positiveButtonClickListener != null) {
					positive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							// 点击按钮后是否关闭dialog
							if (dismissDialogOnClickPositive) {
								dialog.dismiss();
							}
						}
					});
				}
			} else {
				// With no positive label the positive button is hidden and the negative one takes
				// the dialog_bottom background.
				positive.setVisibility(View.GONE);
				negative.setBackgroundResource(R.drawable.dialog_bottom);
			}

			// Without a listener, the negative button simply dismisses the dialog.
			if (negativeButtonClickListener == null) {
				negativeButtonClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			}
			// If the positive label is null and isNegative is false, both buttons end up hidden.
			if (!isNegative) {
				negative.setVisibility(View.GONE);
				positive.setBackgroundResource(R.drawable.dialog_bottom);
			}
			if (negativeButtonClickListener != null) {
				negative.setText(negativeButtonText);
				negative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});

			}

			if (type == 1) {
				MViewUtils.setVisibiGONE(layout.findViewById(R.id.ll_bottom_btn));
				MViewUtils.setVisibiGONE(layout.findViewById(R.id.v_bottom_line));
			}
			// Message area precedence: a custom view replaces its children; otherwise a non-empty
			// message is shown, aligned left or centred by isConLeft; otherwise the area and the
			// bottom divider are hidden.
			if (contentView != null) {
				// 如果有自定义的view，使用该contentView
				ll_message.removeAllViews();
				ll_message.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}else if (!MStringUtils.isNullOrEmpty(message)){
				// 使用message
				MViewUtils.setText(message_title, message);
				if (isConLeft) {
					message_title.setGravity(Gravity.LEFT);
				} else {
					message_title.setGravity(Gravity.CENTER);
				}
			}else{
				MViewUtils.setVisibiGONE(ll_message);
				MViewUtils.setVisibiGONE(layout.findViewById(R.id.v_bottom_line));
			}
			dialog.setContentView(layout);
			// A non-cancelable dialog ignores the back key.
			dialog.setCancelable(isCancelable);
			return dialog;
		}
	}
}
