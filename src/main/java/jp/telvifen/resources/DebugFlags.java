package jp.telvifen.resources;

/**
 * A compile-time constant, so classes that read it must be recompiled after it changes.
 */
public final class DebugFlags
{
	public static final boolean debugEnabled = true;

	public DebugFlags()
	{
	}
}
