/*
 * Holds per-binding warp data: an unresolved base index (-2) and two point arrays.
 */
package jp.telvifen.deform;

import jp.telvifen.binding.TargetBinding;

final class WarpState extends TargetBinding
{
	final BoxGridDeformer owner;

	int baseId = -2;
	float[] basePoints=null;
	float[] resultPoints=null;

	public WarpState(BoxGridDeformer a)
	{
		super(a);

		this.owner = a;
	}
}
