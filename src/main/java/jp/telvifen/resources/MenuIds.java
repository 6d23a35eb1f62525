package jp.telvifen.resources;

/**
 * Declares no members; the type carries no state.
 */
public final class MenuIds
{
	public MenuIds()
	{
	}
};
