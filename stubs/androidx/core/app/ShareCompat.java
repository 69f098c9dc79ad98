package androidx.core.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for androidx's ShareCompat (androidx is not served to this build): only
 * IntentBuilder.from(activity).getIntent(), a send intent that names the calling app as referrer.
 */
public final class ShareCompat {
    public static class IntentBuilder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        private IntentBuilder(Activity launchingActivity) {
            intent.putExtra(Intent.EXTRA_REFERRER,
                    Uri.parse("android-app://" + launchingActivity.getPackageName()));
        }

        public static IntentBuilder from(Activity launchingActivity) {
            return new IntentBuilder(launchingActivity);
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
