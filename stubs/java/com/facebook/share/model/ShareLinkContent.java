// Stand-in for the Facebook SDK's link content. See README.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK class, this stub keeps only the link, image, title and description, and is not
 * Parcelable.
 */
public final class ShareLinkContent {
	private final Uri contentUrl, imageUrl;
	private final String contentTitle, contentDescription;

	private ShareLinkContent(Builder builder) {
		contentUrl = builder.contentUrl;
		imageUrl = builder.imageUrl;
		contentTitle = builder.contentTitle;
		contentDescription = builder.contentDescription;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public Uri getImageUrl() {
		return imageUrl;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public static final class Builder {
		private Uri contentUrl, imageUrl;
		private String contentTitle, contentDescription;

		public Builder setContentUrl(Uri url) {
			contentUrl = url;
			return this;
		}

		public Builder setImageUrl(Uri url) {
			imageUrl = url;
			return this;
		}

		public Builder setContentTitle(String title) {
			contentTitle = title;
			return this;
		}

		public Builder setContentDescription(String description) {
			contentDescription = description;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
