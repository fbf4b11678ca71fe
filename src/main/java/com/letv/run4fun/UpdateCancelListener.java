/*
 * Dialog button listener that only dismisses the dialog; the activity argument is ignored.
 */
package com.letv.run4fun;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener {
	UpdateCancelListener(HomeActivity activity) {
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
