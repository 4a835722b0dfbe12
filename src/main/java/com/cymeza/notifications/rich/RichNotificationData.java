/*
 * Holds a parsed rich-notification payload: click action, icon URL, optional image block and
 * buttons. It also holds the message, sound flag, raw map and server id, which the push handler
 * fills in after parsing.
 */
package com.cymeza.notifications.rich;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichNotificationData {
	public String IconUrl;
	public ImageData ImageData;
	public List<ButtonData> Buttons;
	public String NotificationClickAction;
	public boolean EnableSound;
	public String Message;
	public Map<String, String> RawData;
	/**
	 * Stays -1 unless the push handler copies in the server id.
	 */
	public int ServerId = -1;

	private static final String Tag = RichNotificationData.class.getSimpleName();

	/**
	 * Absent keys become null, false or 0 through the opt getters; any exception, such as
	 * malformed JSON, makes the whole result null rather than partial.
	 */
	public static RichNotificationData parse(String jsonString) {
		RichNotificationData data = null;

		try	{
			JSONObject jsonObject = new JSONObject(jsonString);
			data = new RichNotificationData();

			data.NotificationClickAction = jsonObject.optString("d", null);
			data.IconUrl = jsonObject.optString("r", null);

			JSONObject imageJson = jsonObject.optJSONObject("iu");
			if (imageJson != null) {
				data.ImageData = new ImageData();

				data.ImageData.ImageUrl = imageJson.optString("u", null);
				data.ImageData.UseDefault = imageJson.optBoolean("d");
				data.ImageData.ForseLoad = imageJson.optBoolean("f");
			}

			JSONArray buttonsJson = jsonObject.optJSONArray("b");
			if (buttonsJson != null) {
				data.Buttons = new ArrayList<>();

				for (int i = 0; i < buttonsJson.length(); i++) {
					JSONObject buttonJson = buttonsJson.optJSONObject(i);
					if (buttonJson != null) {
						ButtonData button = new ButtonData();

						button.Text = buttonJson.optString("n", null);
						// Buttons without a non-empty "n" are dropped, and non-object array
						// entries are skipped. Example: [{"n":"Play","dl":"x"},{"n":""}] yields
						// one button with Action "x" and IconId 0.
						if (button.Text != null && !button.Text.isEmpty()) {
							button.Action = buttonJson.optString("dl", null);
							button.IconId = buttonJson.optInt("i");

							data.Buttons.add(button);
						}
					}
				}
			}
		}
		catch (Exception ex) {
			Log.e(Tag, ex.getMessage());
			data = null;
		}

		return data;
	}

	public static class ImageData {
		public boolean UseDefault;
		public String ImageUrl;
		public boolean ForseLoad;
	}

	public static class ButtonData {
		public String Action;
		public String Text;
		public int IconId;
	}
}
