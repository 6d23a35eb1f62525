package jp.telvifen.resources;

public final class ImageIds
{
	/**
	 * Compile-time constants are copied into callers, so recompile them after changing a value.
	 */
	public static final int layoutMain =  2130903040;

	public ImageIds()
	{
	}
};
