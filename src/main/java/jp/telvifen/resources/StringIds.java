/*
 * Holds two integer id constants, labelId and titleId.
 */
package jp.telvifen.resources;

public final class StringIds
{
	public static final int labelId =  2130968576;
	public static final int titleId = 2130968577;
	public StringIds()
	{
	}
};
