package com.alteria.app.manager.cleaner.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rankerstudio.appmaster.R;

public final class LoadingDialog extends Dialog {
	private LoadingDialog(Context context) {
		super(context, R.style.ProgressHUD);
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, gained or lost. The spinner's background must be an
		// AnimationDrawable, or the cast fails.
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);

		// get the background, which has been compiled to an AnimationDrawable
		// object
		AnimationDrawable frameAnimation = (AnimationDrawable) imageView
				.getBackground();

		// start the animation!
		frameAnimation.start();
	}

	public final void setMessage(CharSequence message) {
		// A null or empty message leaves the message view's visibility and text unchanged.
		if (message != null && message.length() > 0) {
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			TextView message_txt = (TextView) findViewById(R.id.message);
			message_txt.setText(message);

			message_txt.invalidate();
		}
	}

	/**
	 * Single dialog shared by all callers; create() replaces it, and showMessage() acts on whichever
	 * dialog create() built last, so create() must run first.
	 */
	static LoadingDialog current;

	public static LoadingDialog create(Context context) {

		current = new LoadingDialog(context);
		current.setContentView(R.layout.progress_hud);

		return current;
	}

	/**
	 * Display Dialog
	 */
	public static void showMessage(CharSequence message) {

		current.setTitle("");

		if (message == null || message.length() == 0) {

			current.findViewById(R.id.message).setVisibility(View.GONE);
		} else

			((TextView) current.findViewById(R.id.message)).setText(message);

		current.setCancelable(true);

		// Clears any cancel listener set on this dialog before.
		current.setOnCancelListener(null);

		
		// Centres the dialog and dims the content behind it to 20%. The edited attributes apply
		// through setAttributes.
		current.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = current.getWindow().getAttributes();

		lp.dimAmount = 0.2f;
		current.getWindow().setAttributes(lp);

		current.show();

	}
}
