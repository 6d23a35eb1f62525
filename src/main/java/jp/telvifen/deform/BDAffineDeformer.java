/*
 * Interpolates an affine key (origin, scale, rotation, flips) from the parameter-indexed keys in
 * states, and maps points through it. load fills mesh and states. createState builds a
 * BDAffineState with an origin, plus a result only when a base target exists. update recomputes
 * origin only when mesh reports changed parameters. initState then derives result from origin and
 * the base, so update must run before it. transformPoints applies rotation, flips, the binding's
 * opacity value and the origin offset, using result when present.
 */
package jp.telvifen.deform;

import java.util.ArrayList;

import jp.telvifen.Live2DConfig;
import jp.telvifen.ModelContext;
import jp.telvifen.binding.TargetBinding;
import jp.telvifen.id.DstBaseId;
import jp.telvifen.io.LoadStream;
import jp.telvifen.param.ParamMapper;
import jp.telvifen.util.Log2;
import jp.telvifen.util.MathUtil;

/**
 * 回転と平行移動の変形器
 */
public class BDAffineDeformer extends DeformerBase
{

	/**
	 * Maps the model's parameter values to a dimension, key indices and weights. update uses it to
	 * detect changes and to pick corner keys.
	 */
	ParamMapper mesh = null ;
	/**
	 * List of AffineState keys, indexed by the values that fillIndicesAndWeights writes into
	 * list_i.
	 */
	ArrayList states = null ;

	/**
	 * result is allocated only when there is a base target. transformPoints falls back to origin
	 * when result is null, and initState writes result only in its base branch.
	 */
	@Override
	public final TargetBinding createState()
	{
		BDAffineState ret = new BDAffineState( this ) ;
		ret.origin = new AffineState() ;
		if( hasBaseTarget() ) ret.result = new AffineState() ;
		return ret ;
	}

	/**
	 * パラメータの値に応じて変形状態(origin)を補間し更新する。
	 */
	public final void update(ModelContext mc, TargetBinding ts ) throws Exception
	{
		assert( this == ts.getTarget() ) ;
		BDAffineState state = (BDAffineState)ts ;

		// When parameters are unchanged, origin keeps its previous values and nothing below runs.
		if( mesh.isParamUpdated(mc) )
		{
			// usedFlags is a shared one-element out-parameter. It is cleared before calcDimension
			// so that [0] reflects only this call.
			boolean[] _b_isTimeChanged = usedFlags;
			_b_isTimeChanged[0] = false ;
			int dimension = mesh.calcDimension(mc, _b_isTimeChanged );

			// The same flag suspends the binding and is passed on to the weight interpolation that
			// sets the X scale.
			ts.setSuspended( _b_isTimeChanged[0] );
			applyWeights(mc,mesh,ts,_b_isTimeChanged);

			// 補間に使うキーの番号と重みを取得する
			short[] list_i = mc.getTempIndices();// 参照値

			// Both buffers come from the context and are overwritten by fillIndicesAndWeights.
			// Each branch below reads 2^dimension entries of list_i and dimension entries of t.
			float[] t = mc.getTempFloats() ;
			mesh.fillIndicesAndWeights( list_i , t , dimension ) ;
			{
				// With no dimension, the single key list_i[0] is copied unchanged, including its
				// flips.
				if( dimension <= 0 )//補間なし
				{
					AffineState old0 = (AffineState)states.get(list_i[0]) ; // オリジナルの値
					AffineState o = state.origin ; // オリジナルの値
					o.originX = old0.originX ;
					o.originY = old0.originY ;
					o.scaleX = old0.scaleX ;
					o.scaleY = old0.scaleY ;
					o.rotation = old0.rotation ;
					o.flipX = old0.flipX ;
					o.flipY = old0.flipY ;
				}
				else if( dimension == 1 ) //1次元
				{
					// Linear blend along t0. For example, originX 10 and 20 with t0 = 0.25 give 10
					// + 10*0.25 = 12.5.
					AffineState old0 = (AffineState)states.get(list_i[0]) ;
					AffineState old1 = (AffineState)states.get(list_i[1]) ;
					float t0 = t[0] ;
					state.origin.originX = old0.originX + (old1.originX-old0.originX)*t0 ;
					state.origin.originY = old0.originY + (old1.originY-old0.originY)*t0 ;
					state.origin.scaleX = old0.scaleX + (old1.scaleX-old0.scaleX)*t0 ;
					state.origin.scaleY = old0.scaleY + (old1.scaleY-old0.scaleY)*t0 ;
					state.origin.rotation = old0.rotation + (old1.rotation-old0.rotation)*t0 ;
				}
				else if( dimension == 2 ) //2次元
				{
					// Bilinear blend: keys 0/1 and keys 2/3 are each blended along t0, then those
					// two results along t1. Corners 0, 10, 20, 30 with t0 = t1 = 0.5 give a = 5, b
					// = 25 and a result of 15.
					AffineState old0 = (AffineState)states.get(list_i[0]) ;
					AffineState old1 = (AffineState)states.get(list_i[1]) ;
					AffineState old2 = (AffineState)states.get(list_i[2]) ;
					AffineState old3 = (AffineState)states.get(list_i[3]) ;
					float t0 = t[0] ;
					float t1 = t[1] ;
					float a  = old0.originX + (old1.originX-old0.originX)*t0 ;// v1
					float b  = old2.originX + (old3.originX-old2.originX)*t0 ;// v2
					state.origin.originX   = a + (b-a) * t1 ;// v3

					a  = old0.originY + (old1.originY-old0.originY)*t0 ;// v1
					b  = old2.originY + (old3.originY-old2.originY)*t0 ;// v2
					state.origin.originY   = a + (b-a) * t1 ;// v3

					a  = old0.scaleX + (old1.scaleX-old0.scaleX)*t0 ;// v1
					b  = old2.scaleX + (old3.scaleX-old2.scaleX)*t0 ;// v2
					state.origin.scaleX   = a + (b-a) * t1 ;// v3

					a  = old0.scaleY + (old1.scaleY-old0.scaleY)*t0 ;// v1
					b  = old2.scaleY + (old3.scaleY-old2.scaleY)*t0 ;// v2
					state.origin.scaleY   = a + (b-a) * t1 ;// v3

					a  = old0.rotation + (old1.rotation-old0.rotation)*t0 ;// v1
					b  = old2.rotation + (old3.rotation-old2.rotation)*t0 ;// v2
					state.origin.rotation   = a + (b-a) * t1 ;// v3
				}
				else if( dimension == 3 ) //3次元
				{
					// Trilinear blend: the bilinear result of keys 0-3 (c) and that of keys 4-7
					// (h) are blended along t2.
					AffineState old0 = (AffineState)states.get(list_i[0]) ;
					AffineState old1 = (AffineState)states.get(list_i[1]) ;
					AffineState old2 = (AffineState)states.get(list_i[2]) ;
					AffineState old3 = (AffineState)states.get(list_i[3]) ;
					AffineState old4 = (AffineState)states.get(list_i[4]) ;
					AffineState old5 = (AffineState)states.get(list_i[5]) ;
					AffineState old6 = (AffineState)states.get(list_i[6]) ;
					AffineState old7 = (AffineState)states.get(list_i[7]) ;

					float t0 = t[0] ;
					float t1 = t[1] ;
					float t2 = t[2] ;
					float a = old0.originX + (old1.originX-old0.originX)*t0 ;
					float b = old2.originX + (old3.originX-old2.originX)*t0 ;// v1a
					float c = a + (b-a) * t1 ;// v1a
					float e = old4.originX + (old5.originX-old4.originX)*t0 ;// v1b
					float f = old6.originX + (old7.originX-old6.originX)*t0 ;// v2a
					float h = e + (f-e) * t1 ;// v3a

					state.origin.originX = c*(1-t2)+h*(t2) ;// v3

					a = old0.originY + (old1.originY-old0.originY)*t0 ;
					b = old2.originY + (old3.originY-old2.originY)*t0 ;// v1a
					c = a + (b-a) * t1 ;// v1a
					e = old4.originY + (old5.originY-old4.originY)*t0 ;// v1b
					f = old6.originY + (old7.originY-old6.originY)*t0 ;// v2a
					h = e + (f-e) * t1 ;// v3a
					state.origin.originY = c*(1-t2)+h*(t2) ;// v3

					a = old0.scaleX + (old1.scaleX-old0.scaleX)*t0 ;
					b = old2.scaleX + (old3.scaleX-old2.scaleX)*t0 ;// v1a
					c = a + (b-a) * t1 ;// v1a
					e = old4.scaleX + (old5.scaleX-old4.scaleX)*t0 ;// v1b
					f = old6.scaleX + (old7.scaleX-old6.scaleX)*t0 ;// v2a
					h = e + (f-e) * t1 ;// v3a
					state.origin.scaleX = c*(1-t2)+h*(t2) ;// v3
					a = old0.scaleY + (old1.scaleY-old0.scaleY)*t0 ;
					b = old2.scaleY + (old3.scaleY-old2.scaleY)*t0 ;// v1a
					c = a + (b-a) * t1 ;// v1a
					e = old4.scaleY + (old5.scaleY-old4.scaleY)*t0 ;// v1b
					f = old6.scaleY + (old7.scaleY-old6.scaleY)*t0 ;// v2a
					h = e + (f-e) * t1 ;// v3a
					state.origin.scaleY = c*(1-t2)+h*(t2) ;// v3
					a = old0.rotation + (old1.rotation-old0.rotation)*t0 ;
					b = old2.rotation + (old3.rotation-old2.rotation)*t0 ;// v1a
					c = a + (b-a) * t1 ;// v1a
					e = old4.rotation + (old5.rotation-old4.rotation)*t0 ;// v1b
					f = old6.rotation + (old7.rotation-old6.rotation)*t0 ;// v2a
					h = e + (f-e) * t1 ;// v3a
					state.origin.rotation = c*(1-t2)+h*(t2) ;// v3
				}
				else if( dimension == 4 ) //4次元
				{
					// Keys 0-7 give p and keys 8-15 give o by the three-dimensional scheme, then
					// t3 blends them. Bit l of a key's position decides which side of t[l] it lies
					// on.
					AffineState old0 = (AffineState)states.get(list_i[0]) ;
					AffineState old1 = (AffineState)states.get(list_i[1]) ;
					AffineState old2 = (AffineState)states.get(list_i[2]) ;
					AffineState old3 = (AffineState)states.get(list_i[3]) ;
					AffineState old4 = (AffineState)states.get(list_i[4]) ;
					AffineState old5 = (AffineState)states.get(list_i[5]) ;
					AffineState old6 = (AffineState)states.get(list_i[6]) ;
					AffineState old7 = (AffineState)states.get(list_i[7]) ;
					AffineState old8 = (AffineState)states.get(list_i[8]) ;
					AffineState old9 = (AffineState)states.get(list_i[9]) ;
					AffineState old10= (AffineState)states.get(list_i[10]) ;
					AffineState old11= (AffineState)states.get(list_i[11]) ;
					AffineState old12= (AffineState)states.get(list_i[12]) ;
					AffineState old13= (AffineState)states.get(list_i[13]) ;
					AffineState old14= (AffineState)states.get(list_i[14]) ;
					AffineState old15= (AffineState)states.get(list_i[15]) ;
					float t0 = t[0] ;
					float t1 = t[1] ;
					float t2 = t[2] ;
					float t3 = t[3] ;
					float a	= old0.originX  + (old1.originX-old0.originX) *t0 ;//v1a
					float b	= old2.originX  + (old3.originX-old2.originX) *t0 ;//v1b
					float c	= a + (b-a) *t1 ;//v2a
					float e	= old4.originX  + (old5.originX-old4.originX) *t0 ;//v2b
					float f	= old6.originX  + (old7.originX-old6.originX) *t0 ;//v2c
					float h	= e + (f-e) *t1 ;//v2d
					float p	= c*(1-t2) + h*(t2) ;//v3a
					float g	= old8.originX  + (old9.originX-old8.originX) *t0 ;
					float i	= old10.originX + (old11.originX-old10.originX) *t0 ;
					float k	= g + (i-g) *t1 ;//v2e
					float l	= old12.originX + (old13.originX-old12.originX) *t0 ;
					float m	= old14.originX + (old15.originX-old14.originX) *t0 ;
					float n	= l + (m-l) *t1 ;//v2f
					float o	= k*(1-t2) + n*(t2) ;//v3b
					state.origin.originX = p*(1-t3) + o*(t3) ;//v4

					a	= old0.originY  + (old1.originY-old0.originY) *t0 ;//v1a
					b	= old2.originY  + (old3.originY-old2.originY) *t0 ;//v1b
					c	= a + (b-a) *t1 ;//v2a
					e	= old4.originY  + (old5.originY-old4.originY) *t0 ;//v2b
					f	= old6.originY  + (old7.originY-old6.originY) *t0 ;//v2c
					h	= e + (f-e) *t1 ;//v2d
					p	= c*(1-t2) + h*(t2) ;//v3a
					g	= old8.originY  + (old9.originY-old8.originY) *t0 ;
					i	= old10.originY + (old11.originY-old10.originY) *t0 ;
					k	= g + (i-g) *t1 ;//v2e
					l	= old12.originY + (old13.originY-old12.originY) *t0 ;
					m	= old14.originY + (old15.originY-old14.originY) *t0 ;
					n	= l + (m-l) *t1 ;//v2f
					o	= k*(1-t2) + n*(t2) ;//v3b
					state.origin.originY = p*(1-t3) + o*(t3) ;//v4

					a	= old0.scaleX  + (old1.scaleX-old0.scaleX) *t0 ;//v1a
					b	= old2.scaleX  + (old3.scaleX-old2.scaleX) *t0 ;//v1b
					c	= a + (b-a) *t1 ;//v2a
					e	= old4.scaleX  + (old5.scaleX-old4.scaleX) *t0 ;//v2b
					f	= old6.scaleX  + (old7.scaleX-old6.scaleX) *t0 ;//v2c
					h	= e + (f-e) *t1 ;//v2d
					p	= c*(1-t2) + h*(t2) ;//v3a
					g	= old8.scaleX  + (old9.scaleX-old8.scaleX) *t0 ;
					i	= old10.scaleX + (old11.scaleX-old10.scaleX) *t0 ;
					k	= g + (i-g) *t1 ;//v2e
					l	= old12.scaleX + (old13.scaleX-old12.scaleX) *t0 ;
					m	= old14.scaleX + (old15.scaleX-old14.scaleX) *t0 ;
					n	= l + (m-l) *t1 ;//v2f
					o	= k*(1-t2) + n*(t2) ;//v3b
					state.origin.scaleX = p*(1-t3) + o*(t3) ;//v4

					a	= old0.scaleY  + (old1.scaleY-old0.scaleY) *t0 ;//v1a
					b	= old2.scaleY  + (old3.scaleY-old2.scaleY) *t0 ;//v1b
					c	= a + (b-a) *t1 ;//v2a
					e	= old4.scaleY  + (old5.scaleY-old4.scaleY) *t0 ;//v2b
					f	= old6.scaleY  + (old7.scaleY-old6.scaleY) *t0 ;//v2c
					h	= e + (f-e) *t1 ;//v2d
					p	= c*(1-t2) + h*(t2) ;//v3a
					g	= old8.scaleY  + (old9.scaleY-old8.scaleY) *t0 ;
					i	= old10.scaleY + (old11.scaleY-old10.scaleY) *t0 ;
					k	= g + (i-g) *t1 ;//v2e
					l	= old12.scaleY + (old13.scaleY-old12.scaleY) *t0 ;
					m	= old14.scaleY + (old15.scaleY-old14.scaleY) *t0 ;
					n	= l + (m-l) *t1 ;//v2f
					o	= k*(1-t2) + n*(t2) ;//v3b
					state.origin.scaleY = p*(1-t3) + o*(t3) ;//v4

					a	= old0.rotation  + (old1.rotation-old0.rotation) *t0 ;//v1a
					b	= old2.rotation  + (old3.rotation-old2.rotation) *t0 ;//v1b
					c	= a + (b-a) *t1 ;//v2a
					e	= old4.rotation  + (old5.rotation-old4.rotation) *t0 ;//v2b
					f	= old6.rotation  + (old7.rotation-old6.rotation) *t0 ;//v2c
					h	= e + (f-e) *t1 ;//v2d
					p	= c*(1-t2) + h*(t2) ;//v3a
					g	= old8.rotation  + (old9.rotation-old8.rotation) *t0 ;
					i	= old10.rotation + (old11.rotation-old10.rotation) *t0 ;
					k	= g + (i-g) *t1 ;//v2e
					l	= old12.rotation + (old13.rotation-old12.rotation) *t0 ;
					m	= old14.rotation + (old15.rotation-old14.rotation) *t0 ;
					n	= l + (m-l) *t1 ;//v2f
					o	= k*(1-t2) + n*(t2) ;//v3b
					state.origin.rotation = p*(1-t3) + o*(t3) ;//v4
				}
				else //その他
				{
					// General case for five or more dimensions. Each of the 2^dimension corners is
					// weighted by a product of t[l] or 1-t[l], chosen per bit l of its position.
					int pointCount = (int)Math.pow(2,dimension);
					float[] shrink = new float[ pointCount ] ;
					for (int i = 0; i < pointCount; i++)
					{
						float new_shrink=1 ;
						int k = 0 ;
						int levelsNum = i ;
						for( int l =0 ; l < dimension ; l++ )
						{
							// For example, with dimension 5 and i = 3 (binary 00011), the weight
							// is t0*t1*(1-t2)*(1-t3)*(1-t4).
							k = levelsNum%2 ;
							new_shrink *= (k==0) ? 1-t[l] : t[l] ;
							levelsNum   = (int)(levelsNum/2) ;
						}
						shrink[i] = new_shrink ;
					}

					AffineState[] old = new AffineState[ pointCount ] ;
					for (int i = 0; i < pointCount; i++)
					{
						old[i] = (AffineState)states.get(list_i[i]) ;
					}

					float a0=0 ,a1=0 ,a2=0 ,a3=0 ,a4=0 ;
					// Weighted sums cover every field except the flips. scaleY is blended here
					// even though transformPoints does not read it.
					for (int i = 0; i < pointCount ; i++)
					{
						a0 += shrink[i] * old[i].originX ;
						a1 += shrink[i] * old[i].originY ;
						a2 += shrink[i] * old[i].scaleX ;
						a3 += shrink[i] * old[i].scaleY ;
						a4 += shrink[i] * old[i].rotation ;
					}
					state.origin.originX = a0 ;
					state.origin.originY = a1 ;
					state.origin.scaleX = a2 ;
					state.origin.scaleY = a3 ;
					state.origin.rotation = a4 ;
				}
			}
			// Flip flags never interpolate: in every dimension they are taken from the first
			// listed key.
			AffineState first = (AffineState)states.get(list_i[0]) ;
			state.origin.flipX = first.flipX;
			state.origin.flipY = first.flipY;
		}
	}

	// 変形後のアフィン(result があれば result、なければ origin)のもと、点srcを点dstに変形する
	public final void transformPoints( TargetBinding ts , float[] src , float[] dst , int numPoint )
	{
		assert( this == ts.getTarget() ) ;

		BDAffineState state = (BDAffineState)ts ;
		// After initState, result holds the base-adjusted key. Without a base, only origin exists.
		AffineState o = state.result != null ? state.result : state.origin;
		float sin = (float)Math.sin( MathUtil.RAD_PER_DEG_F * o.rotation );
		float cos = (float)Math.cos( MathUtil.RAD_PER_DEG_F * o.rotation );

		// The opacity value scales both axes uniformly. initState sets it from scaleX, multiplied
		// by the base's value when there is a base.
		final float opacity = state.getOpacity();

		float flipX = o.flipX ? -1 : 1;
		float flipY = o.flipY ? -1 : 1;

		// Each column is the rotation column times its flip sign, so a flip negates that input
		// axis before rotating. For example, rotation 90, opacity 1 and no flip map (1,0) to
		// (originX, originY+1).
		float m11 = cos*opacity*flipX;
		float m12 = -sin*opacity*flipY;
		float m21 = sin*opacity*flipX;
		float m22 = cos*opacity*flipY;
		float m13 = o.originX;
		float m23 = o.originY;

		// src and dst hold numPoint interleaved x,y pairs. Each pair is read before it is written,
		// so src and dst may be the same array, as initState relies on.
		for (int i = 0, len=numPoint<<1; i < len; i += 2)
		{
			float x = src[i], y = src[i+1];
			dst[i]    = m11*x + m12*y + m13;
			dst[i+1]  = m21*x + m22*y + m23;
		}
	}

	/**
	 * Scratch pairs used by initState and solveLocalOffset. Being static, they are shared by every
	 * instance and thread, and each call overwrites them.
	 */
	static	float[] originBuf = new float[2];
	static float[] dirBuf = new float[2];
	static float[] resultBuf = new float[2];
	static float[] centerBuf = new float[2];
	static float[] outBuf = new float[2];
	static float[] probeBuf = new float[2];

	/**
	 * One-element out-parameter passed to calcDimension, shared in the same way.
	 */
	static boolean[] usedFlags = new boolean[1];

	// 基準変形器で origin から dir 方向に伸ばした点を変形し、変形後の方向を dst_dir に求める
	private static void solveLocalOffset( DeformerBase deformer ,TargetBinding state ,float origin[] ,float[] dir ,float dst_dir[] )
	{
		assert( deformer == state.getTarget() ) ;

		// tmpPt aliases centerBuf, so the origin is transformed in place and every later offset is
		// measured from it.
		float tmpPt[] = centerBuf;
		centerBuf[0] = origin[0];
		centerBuf[1] = origin[1];
		deformer.transformPoints( state, tmpPt, tmpPt, 1);

		float[] outOffset = outBuf;// dir offset point
		float[] probe = probeBuf;
		// Probes start at length*dir and shrink tenfold each round, for up to 10 rounds. With dir
		// (0,-10) the probe offsets along y are -10, -1, -0.1 and so on.
		float length=1;
		float dest_dir0;
		float dest_dir1;
		int i=0;
		final int maxTest = 10;
		while( i< maxTest )
		{
			probe[0] = origin[0] + length* dir[0];
			probe[1] = origin[1] + length* dir[1];
			deformer.transformPoints( state, probe, outOffset, 1);

			dest_dir0 = outOffset[0] - tmpPt[0];
			dest_dir1 = outOffset[1] - tmpPt[1];

			// A zero difference means the base mapped both points together. The opposite side is
			// then tried, and its result is negated so it still points along dir.
			if( dest_dir0 != 0 || dest_dir1 != 0 )
			{
				dest_dir[0] = dest_dir0;
				dest_dir[1] = dest_dir1;
				return;
			}
			else
			{
				probe[0] = origin[0] -length* dir[0];
				probe[1] = origin[1] -length* dir[1];
				deformer.transformPoints( state, probe  , outOffset, 1);

				dest_dir0 = outOffset[0] - tmpPt[0];
				dest_dir1 = outOffset[1] - tmpPt[1];

				if( dest_dir0 != 0 || dest_dir1 != 0 )
				{
					dest_dir[0] = -dest_dir0;
					dest_dir[1] = -dest_dir1;
					return;
				}
			}

			// 探索距離を縮めて再試行する
			length *= 0.1;
			i++;
		}
		// If every probe fails, dst_dir keeps whatever it held before the call.
		if( Live2DConfig.debugLog ) System.out.printf("failed to transform BDAffine＼n");
		return;
	}

	/**
	 * Replaces both fields with a freshly initialised mapper and an empty key list.
	 */
	private void initMesh()
	{
		mesh = new ParamMapper() ;
		mesh.init(  ) ;
		states = new ArrayList() ;
	}
	// --------------------------------------------------------------------------------
	// メソッド
	// --------------------------------------------------------------------------------
	/**
	 * 実装したLoadableの読み込み
	 */
	public final void load( LoadStream stream ) throws Exception
	{
		// Reads in stream order: target and base ids, then the mapper, then the key list, then the
		// weights. Changing this order breaks reading.
		super.load( stream ) ;
		mesh = (ParamMapper) stream.readObject() ;
		states = (ArrayList) stream.readObject() ;
		super.readWeights(stream);
	}
	public final int getType(){ return TYPE_ROTATION ; }

	public final void initState(ModelContext mc, TargetBinding ts)
	{
		assert( this == ts.getTarget() ) ;

		BDAffineState state = (BDAffineState)ts ;
		// The binding is enabled first, and the branches below may disable it again.
		state.setEnabled(true);
		if( !hasBaseTarget() )
		{
			// Without a base, the opacity value is origin.scaleX and scaleY copies the
			// weight-derived X scale.
			state.setOpacity(state.origin.scaleX);
			state.setScaleY(state.getScaleX());
		}
		else
		{
			DstBaseId baseId = getBaseTarget();
			// -2 marks an unresolved base. The lookup runs once, and its result is kept even when
			// it is negative.
			if (state.baseId == -2)// 未設定
            {
                state.baseId = mc.indexOfTarget(baseId);
            }

			// A negative index means the base target was not found, so the binding stays disabled.
			if (state.baseId < 0)
            {
            	if (Live2DConfig.debugLog) Log2.logf("Not supported base :: %s", baseId);
            	state.setEnabled(false);
            }
			else
            {
				DeformerBase base = mc.getDrawable(state.baseId);
            	if (base != null)
                {
                    TargetBinding baseState = mc.getDrawState(state.baseId);

                    float[] orgPt = originBuf; // org point
                    orgPt[0] = state.origin.originX;
                    orgPt[1] = state.origin.originY;

                    // The probe direction is (0,-10), pointing along negative y.
                    float[] dirSrc = dirBuf;
                    dirSrc[0]=0;
                    dirSrc[1]=-0.1f;		// y
                    dirSrc[1]=-10.f;	// y

                    float[] dirDest = resultBuf;// point for direction
                    // The base maps this direction to dirDest. The angle between the two is how
                    // far the base turns the local frame at the origin.
                    BDAffineDeformer.solveLocalOffset( base, baseState, orgPt, dirSrc, dirDest);

                    float angle = (float)MathUtil.angleBetween(dirSrc, dirDest);
                    // The origin is mapped in place only after solveLocalOffset, which must read
                    // the untransformed point.
                    base.transformPoints( baseState, orgPt, orgPt, 1);

                    state.result.originX = orgPt[0];
                    state.result.originY = orgPt[1];
                    state.result.scaleX = state.origin.scaleX;
                    state.result.scaleY = state.origin.scaleY;
                    // The angle is converted with DEG_PER_RAD_F and subtracted. For example, an
                    // angle of pi/2 with origin rotation 30 gives 30 - 90 = -60.
                    state.result.rotation = state.origin.rotation - angle*MathUtil.DEG_PER_RAD_F;
					// The base's values are chained in: a base opacity of 0.5 and a scaleX of 2
					// give 1.
					state.setOpacity(baseState.getOpacity() * state.result.scaleX);
					state.setScaleY(baseState.getScaleY() * state.getScaleX());
					state.result.flipX = state.origin.flipX;
                    state.result.flipY = state.origin.flipY;
					// The binding stays enabled only while the base binding is active.
					state.setEnabled(baseState.isActive());
                }
            	else
                {
					state.setEnabled(false);
                }
            }
        }
	}


	/**
	 * mesh and states stay null until load or initMesh fills them, and update needs them filled.
	 */
	public BDAffineDeformer()
	{
		mesh = null ;
		states = null ;
	}

}
