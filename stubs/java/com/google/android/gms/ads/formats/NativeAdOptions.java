/*
 * Stand-in for the Google Mobile Ads SDK's native ad options (com.google.android.gms.ads.formats): how
 * many images a test native ad carries and their orientation. Images are always given as URIs.
 */
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static final int ORIENTATION_LANDSCAPE = 1;

    final boolean requestMultipleImages;
    final int imageOrientation;

    private NativeAdOptions(Builder builder) {
        requestMultipleImages = builder.mRequestMultipleImages;
        imageOrientation = builder.mImageOrientation;
    }

    public static class Builder {
        private boolean mRequestMultipleImages;
        private int mImageOrientation;

        public Builder() {
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            mRequestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setImageOrientation(int imageOrientation) {
            mImageOrientation = imageOrientation;
            return this;
        }

        /**
         * The flag is ignored here; in the SDK, false also downloads the images as drawables and
         * true gives only their URIs, which is all this stub ever gives.
         */
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
