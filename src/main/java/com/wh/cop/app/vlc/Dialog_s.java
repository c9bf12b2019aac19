/*
 * Keeps at most one loading dialog in a static field. Process dismisses any earlier dialog, then
 * shows a new untitled one that outside taps cannot close; dismiss clears the field.
 */
package com.wh.cop.app.vlc;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.pellavo.activity.R;

/**
 * The one modal "加载中..." dialog shown while a screen loads its list.
 */
public class Dialog_s {

	private static Dialog dialog;

	/** Shows the loading dialog over context, replacing one still shown. */
	public static void Process(Context context) {
		dismiss();
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loading_process_dialog_anim);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog is not showing, so a second dismiss does nothing and the
		// dialog and its context are no longer referenced.
		dialog = null;
	}
}
