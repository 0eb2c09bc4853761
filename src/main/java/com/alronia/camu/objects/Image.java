/*
 * Plain holder of one feed picture: the constructor copies its nine arguments into public fields
 * with no checks, so any of the strings may be null.
 */
package com.alronia.camu.objects;

/**
 * One picture of the feed, as MainActivity reads it from the JSON array.
 */
public class Image {
	public String uuid;
	public String name;
	public String userName;
	public String avatarUrl;
	public String description;
	public String thumbUrl;
	public String fullPicUrl;
	public String source;
	/**
	 * Seconds since the epoch in the tests, e.g. 1765054000; an int tops out at 2147483647.
	 */
	public int timestamp;

	public Image(String uuid, String name, String userName, String avatarUrl, String description,
			String thumbUrl, String fullPicUrl, String source, int timestamp) {
		this.uuid = uuid;
		this.name = name;
		this.userName = userName;
		this.avatarUrl = avatarUrl;
		this.description = description;
		this.thumbUrl = thumbUrl;
		this.fullPicUrl = fullPicUrl;
		this.source = source;
		this.timestamp = timestamp;
	}
}
