/*
 * Holds a single compile-time debug switch, set to true.
 */
package jp.telvifen.resources;

public final class DebugFlags
{
	public static final boolean debugEnabled = true;

	public DebugFlags()
	{
	}
}
