/*
 * Plain pair of a profile id and a position, with no logic.
 */
package com.belrolia.settings.data.model;

public class ProfileNotificationPosition {
	public int profileId;
	public int position;
}
