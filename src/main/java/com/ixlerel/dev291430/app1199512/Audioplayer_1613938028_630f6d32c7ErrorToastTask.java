/*
 * Runnable that removes dialog 3 from the outer activity and then shows a long toast saying the
 * track info could not be obtained.
 */
package com.ixlerel.dev291430.app1199512;

import android.widget.Toast;

final class Audioplayer_1613938028_630f6d32c7ErrorToastTask implements Runnable {

		final Audioplayer_1613938028_630f6d32c7 outer;

		Audioplayer_1613938028_630f6d32c7ErrorToastTask(final Audioplayer_1613938028_630f6d32c7 browser1) { outer = browser1; }

		@Override
		public final void run() {
			outer.removeDialog(3);
			final Toast _toast = Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
			_toast.show();
		}
	}
