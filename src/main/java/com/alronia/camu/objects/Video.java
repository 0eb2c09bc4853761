/*
 * Holds only a thumbnail URL, set straight on the public field.
 */
package com.alronia.camu.objects;

/**
 * One video of a grid; GridViewVideoAdapter shows its thumbnail.
 */
public class Video {
	public String thumbUrl;
}
