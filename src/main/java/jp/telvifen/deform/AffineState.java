/*
 * Holds one affine key: origin, per-axis scale, rotation in degrees and X/Y flip flags. The
 * constructor makes an identity key with origin 0, scale 1, no rotation and no flip, and load then
 * overwrites it from a stream.
 */
package jp.telvifen.deform;

import java.io.IOException;

import jp.telvifen.io.LoadStream;
import jp.telvifen.io.Loadable;

public final class AffineState implements Loadable
{
	float originX ;
	float originY ;
	float scaleX ;
	float scaleY ;
	float rotation ;				//degrees
	boolean flipX ;
	boolean flipY ;

	AffineState(){
		originX=originY=0;
		scaleX=scaleY=1;
		rotation = 0;
		flipX = flipY = false;
	}

	private void printState() { System.out.printf("原点(%7.2f,%7.2f) 拡大(%7.2f,%7.2f) 回転(%5.1f度)\n",originX,originY,scaleX,scaleY,rotation); }

	private void copyFrom(AffineState as)
	{
		originX = as.originX;
		originY = as.originY;
		scaleX = as.scaleX;
		scaleY = as.scaleY;
		rotation = as.rotation;
		flipX = as.flipX;
		flipY = as.flipY;
	}

	/**
	 * 実装したLoadableの読み込み
	 */
	public final void load( LoadStream stream )  throws IOException
	{
		// Values are read in fixed stream order: origin, scale, then rotation. Reordering these
		// reads would misalign every later value.
		originX = stream.readFloat() ;
		originY = stream.readFloat() ;
		scaleX = stream.readFloat() ;
		scaleY = stream.readFloat() ;
		rotation = stream.readFloat() ;
		// Flip flags exist only from format version 10. With older streams they keep their current
		// values, which are false after the constructor.
		if( stream.getFormatVersion() >= 10){
			flipX = stream.readBoolean() ;
			flipY = stream.readBoolean() ;
		}
	}
}
