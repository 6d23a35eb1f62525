/*
 * Holds the integer id constant layoutMain and nothing else.
 */
package jp.telvifen.resources;

public final class ImageIds
{
	public static final int layoutMain =  2130903040;

	public ImageIds()
	{
	}
};
