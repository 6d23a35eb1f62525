package jp.telvifen.resources;

public final class StringIds
{
	/**
	 * Compile-time constants are copied into callers, so recompile them after changing a value.
	 */
	public static final int labelId =  2130968576;
	public static final int titleId = 2130968577;
	public StringIds()
	{
	}
};
