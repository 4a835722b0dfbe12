/*
 * Chooses the expanded style for a rich notification. createStyle stores the data in mData, which
 * the private helpers read, so they are only valid when called through it. It picks a packaged
 * default picture when UseDefault is set, a downloaded or cached picture when only an image URL is
 * given, and big text otherwise.
 */
package com.cymeza.notifications.rich;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

class StyleBuilder {
	private static final String Tag = "StyleBuilder";
	private RichNotificationData mData;

	Notification.Style createStyle (Context context, RichNotificationData data) {
		Notification.Style style = null;

		mData = data;

		// Null data gives no style, which the sender passes on to the builder unchanged.
		if (data == null) {
			style = null;
		}
		else if (imageDataExists()) {
			if (data.ImageData.UseDefault) {
				style = createDefaultImageStyle(context);
			}
			else {
				style = createUrlImageStyle(context);
			}
		}
		else {
			style = new Notification.BigTextStyle().bigText(mData.Message);
		}

		return style;
	}

	private Notification.Style createDefaultImageStyle(Context context) {
		Notification.Style style = null;
		Bitmap image = null;
		int imageId = 0;

		try {
			Resources resources = context.getResources();
			imageId = resources.getIdentifier("default_notification_image", "drawable", context.getPackageName());
			image = BitmapFactory.decodeResource(context.getResources(), imageId);
			style =  new Notification.BigPictureStyle().bigPicture(image).setSummaryText(mData.Message);
		}
		catch(Exception e) {
			Log.e(Tag, e.getMessage());
			// Any failure loading the packaged picture falls back to plain big text with the
			// message.
			style = new Notification.BigTextStyle().bigText(mData.Message);
		}

		return style;
	}

	private Notification.Style createUrlImageStyle(Context context) {
		Bitmap bigPicture = RichNotificationHelper.loadImageFromUrlOrCached(context, mData.ImageData.ImageUrl, mData.ImageData.ForseLoad);

		// A failed download falls back to big text, so the message still shows expanded.
		if (bigPicture == null) {
			return new Notification.BigTextStyle().bigText(mData.Message);
		}

		return new Notification.BigPictureStyle().bigPicture(bigPicture).setSummaryText(mData.Message);
	}

	private boolean imageDataExists() {
		return ((mData.ImageData != null) && (mData.ImageData.UseDefault || (mData.ImageData.ImageUrl != null)));
	}
}
