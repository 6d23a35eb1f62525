package jp.telvifen.resources;

public final class DrawableIds
{
	/**
	 * Compile-time constants are copied into callers, so recompile them after changing a value.
	 */
	public static final int drawableIcon = 2130837504;
	public DrawableIds()
	{
	}
};
