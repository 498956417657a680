/*
 * Stand-in for the Share2 library (gdut.bsx.share2), which the registry here does not serve: only
 * the members that the app calls, written from its callers.
 */
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Shares one file through the system's chooser. */
public class Share2 {
    private final Activity activity;
    private final String contentType;
    private final Uri shareFileUri;
    private final String title;

    private Share2(Builder builder) {
        activity = builder.activity;
        contentType = builder.contentType;
        shareFileUri = builder.shareFileUri;
        title = builder.title;
    }

    /** Starts a chooser for an ACTION_SEND of the file, readable by the app that is picked. */
    public void shareBySystem() {
        if (activity == null || shareFileUri == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(contentType);
        send.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, title));
    }

    public static class Builder {
        private final Activity activity;
        private String contentType = "*/*";
        private Uri shareFileUri;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
