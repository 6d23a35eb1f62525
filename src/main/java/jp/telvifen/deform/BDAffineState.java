/*
 * Binds one affine deformer to a model, with the base index unresolved (-2), an origin and an
 * optional result.
 */
package jp.telvifen.deform;

import jp.telvifen.binding.TargetBinding;

public final class BDAffineState extends TargetBinding
{
	final BDAffineDeformer owner;

	int baseId = -2;
	AffineState origin = null ;
	AffineState result = null;

	BDAffineState(BDAffineDeformer a)
	{ super(a);

		this.owner = a;
	}

}
