/*
 * Base class for deformers: it loads the target and base ids, reads optional weights, and turns
 * those weights into each binding's X scale. Subclasses create a binding with createState, resolve
 * it in initState, interpolate it in update and map points with transformPoints. Each subclass's
 * load calls super.load first and readWeights at the point where its stream stores weights.
 */
package jp.telvifen.deform;

import jp.telvifen.ModelContext;
import jp.telvifen.binding.TargetBinding;
import jp.telvifen.id.DstBaseId;
import jp.telvifen.io.LoadStream;
import jp.telvifen.io.Loadable;
import jp.telvifen.param.ParamMapper;
import jp.telvifen.util.ParamInterpolator;

/**
 * DeformerBase
 *
 */
public abstract class DeformerBase implements Loadable
{
	/**
	 * BDAffineDeformer.getType returns TYPE_ROTATION.
	 */
	public final static int TYPE_UNSET			= -2 ;
	public final static int TYPE_ROTATION		= 1 ;	// BDAffine
	public final static int TYPE_WARP			= 2 ;

	protected DstBaseId target = null ;// 対象物
	protected DstBaseId baseTarget = null ;// base

	protected boolean active = true ;

	/**
	 * Stays null unless readWeights ran on format version 10 or later. In that case applyWeights
	 * uses an X scale of 1.
	 */
	float[] weights = null;

	public abstract void initState( ModelContext mc , TargetBinding ts ) ;

	public abstract TargetBinding createState() ;

	/**
	 * パラメータの値に応じて変形状態を補間し更新する。
	 */
	public abstract void update( ModelContext mc , TargetBinding ts ) throws Exception ;

	/**
	 * Sets the X scale to 1 when there are no weights, otherwise to the weights interpolated
	 * through recursiveNP. isTimeChanged is passed straight through.
	 */
	protected final void applyWeights( ModelContext mc , ParamMapper recursiveNP , TargetBinding ts , boolean[] isTimeChanged ) throws Exception
	{
		if( weights == null )
			ts.setScaleX(1.f);
		else
			ts.setScaleX( ParamInterpolator.interpolateFloat(mc, recursiveNP, isTimeChanged, weights ) );
	}

	public abstract void transformPoints( TargetBinding ts , float[] opt , float[] rpt , int p_count ) ;

	@Override
	public void load( LoadStream stream ) throws Exception
	{
		target = (DstBaseId) stream.readObject() ;
		baseTarget = (DstBaseId) stream.readObject() ;
	}
	public abstract int getType()  ;

	// --------------------------------------------------------------------------------
	// メソッド
	// --------------------------------------------------------------------------------
	private void setTarget ( DstBaseId v ){ target = v ; }
	public final DstBaseId getTarget(){ return target ; }

	private void setBaseTarget(DstBaseId id) { baseTarget=id;}
	public final DstBaseId getBaseTarget() { return baseTarget;}

	public final boolean hasBaseTarget()
	{
		// The DST_BASE id (DstBaseId.getInstance()) is a sentinel for "no base" and is treated the
		// same as null.
		return baseTarget!=null && baseTarget!=DstBaseId.getInstance();
	}

	/**
	 * Reads nothing for format versions below 10, so weights keep their current value.
	 */
	protected final void readWeights( LoadStream stream ) throws Exception
	{
		if( stream.getFormatVersion() >= 10)
			weights = stream.readFloatArray();
	};

}
