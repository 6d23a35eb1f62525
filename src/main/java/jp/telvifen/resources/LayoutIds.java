/*
 * Declares no constants, only a public no-argument constructor.
 */
package jp.telvifen.resources;

public final class LayoutIds
{
	public LayoutIds()
	{
	}
};
