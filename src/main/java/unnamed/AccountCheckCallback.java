/*
 * Handles the two asynchronous results of a membership access check for an AccessController, with
 * mode choosing the step. Mode 0 takes the first response; on success it either sends the user to
 * AuthActivity when no token is stored, setting pendingRecheck, or starts an AccountTask whose
 * result comes back to a mode-1 instance of this class. Any other mode takes that task's result, a
 * Pair whose second part is the response; on success it runs and clears the pending action and
 * turns the poller on. Both steps do nothing once the controller is destroyed or its activity is
 * finishing or destroyed, and both pass failures to reportError.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.cyvevel.store.auth.AuthActivity;

public final class AccountCheckCallback implements Function1 {
   /**
    * 0 selects the first-check branch; every other value falls to the default branch.
    */
   public final int mode;
   public final AccessController presenter;

   public AccountCheckCallback(AccessController presenter, int mode) {
      this.mode = mode;
      this.presenter = presenter;
   }

   @Override
   public final Object invoke(Object object) {
      switch (mode) {
      case 0: {
         Result result = (Result) object;
         AccessController presenter = this.presenter;
         Activity activity = presenter.activity;
         // A result that arrives after teardown touches no UI state and still returns the unit
         // value.
         if (!presenter.destroyed && !activity.isFinishing() && !activity.isDestroyed()) {
            Object value = result.value;
            // A failure wrapper is left as is so exceptionOrNull can pull its error out; only a
            // real response is normalized.
            if (!(value instanceof ResultFailure)) {
               value = ApiResponses.normalize((ApiResponse) value);
            }
            Throwable error = Result.exceptionOrNull(value);
            if (error == null) {
               ApiResponse response = (ApiResponse) value;
               if (!response.success) {
                  String message = response.message;
                  if (TextChecks.isBlank(message)) {
                     message = "会员功能暂不可用";
                  }

                  presenter.reportError(message);
               } else if (((SessionStore) presenter.repository.store).getToken() == null) {
                  presenter.pendingRecheck = true;
                  activity.startActivity(new Intent(activity, AuthActivity.class));
               } else {
                  // Chains the second step: the account task's result comes back to a new instance
                  // in mode 1.
                  presenter.repository.runAsync(new AccountCheckCallback(presenter, 1), new AccountTask(presenter.repository, 0));
               }
            } else {
               String message = error.getMessage();
               presenter.reportError(message != null ? message : "无法连接云控");
            }
         }

         return SyncProtection.unitKind;
      }
      default: {
         Result result = (Result) object;
         AccessController presenter = this.presenter;
         Activity activity = presenter.activity;
         if (!presenter.destroyed && !activity.isFinishing() && !activity.isDestroyed()) {
            Object value = result.value;
            Throwable exception = Result.exceptionOrNull(value);
            if (exception == null) {
               // The Pair is read only after exceptionOrNull returned null, because a failed
               // result holds a failure value rather than a Pair.
               ApiResponse response = ApiResponses.normalize((ApiResponse) ((Pair) value).second);
               if (!response.success) {
                  String message = response.message;
                  if (TextChecks.isBlank(message)) {
                     message = "会员功能暂不可用";
                  }

                  presenter.reportError(message);
               } else {
                  presenter.startImmediately = true;
                  Pair pendingCallback = presenter.pending;
                  ValueProvider first = null;
                  if (pendingCallback != null) {
                     first = (ValueProvider) pendingCallback.first;
                  }

                  // pending is cleared before first.get() runs, so the stored action runs once and
                  // anything the call puts into pending is not wiped afterwards.
                  presenter.pending = null;
                  if (first != null) {
                     first.get();
                  }

                  UpdateChecker activityChecker = presenter.poller;
                  activityChecker.enabled = true;
                  activityChecker.setVisible(true);
               }
            } else {
               String message = exception.getMessage();
               presenter.reportError(message != null ? message : "请重新登录账号");
            }
         }

         return SyncProtection.unitKind;
      }
      }
   }
}
