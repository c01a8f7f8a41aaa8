/*
 * Dialog button handler for AuthActivity whose fixed action code picks the response: 0 returns to
 * the login page, clears verifyRequested and starts verification again, 1 only returns to the
 * login page, and 2 or any other code closes the activity with finishAffinity.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyvevel.store.auth.AuthActivity;

public final class AuthDialogClickListener implements DialogInterface.OnClickListener { public final AuthActivity activity; public final int action;

		public AuthDialogClickListener(AuthActivity activity, int action) {
			this.action = action;
			this.activity = activity;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			int action = this.action;
			AuthActivity activity = this.activity;
			switch (action) {
				case 0: {
					activity.showLoginPage(null);
					activity.verifyRequested = false;
					activity.startVerification();
					return;
				}
				case 1: {
					activity.showLoginPage(null);
					return;
				}
				case 2: {
					activity.finishAffinity();
					return;
				}
				default: {
					activity.finishAffinity();
					return;
				}
			}
		}
	}
