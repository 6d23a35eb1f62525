/*
 * Holds one integer drawable id constant and nothing else.
 */
package jp.telvifen.resources;

public final class DrawableIds
{
	public static final int drawableIcon = 2130837504;
	public DrawableIds()
	{
	}
};
