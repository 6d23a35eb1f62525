/*
 * Deforms 2D points through a lattice of (divX+1) by (divY+1) control points. A point is given in
 * normalized lattice coordinates, 0 to 1 on each axis; it is located in a cell, and the cell is
 * split along a diagonal into two triangles whose corners are blended with barycentric weights.
 * load reads the divisions, a ParamMapper and a point list, and update blends that list into the
 * state's basePoints when the mapper reports a change. When a base target exists, initState pushes
 * basePoints through that target's deformer into resultPoints. transformPoints and transformRange
 * then read resultPoints if present and basePoints otherwise; with Live2DConfig.extendOutside set,
 * points beyond the lattice are extrapolated from a frame built on its four corners.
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
import jp.telvifen.util.ParamInterpolator;

public final class BoxGridDeformer extends DeformerBase {
	/**
	 * Number of cells across; each lattice row holds divX+1 points, so one row spans (divX+1)*2
	 * floats in the flat x,y arrays.
	 */
	int     divX;
	/**
	 * Number of cells down; load reads it from the stream before divX.
	 */
	int     divY;
	/**
	 * Decides in update whether the lattice must be re-blended, and is passed to the blend and to
	 * applyWeights; update dereferences it without a null check, so load or initSolver must have
	 * set it.
	 */
	ParamMapper solver;
	/**
	 * Raw list handed unchanged to ParamInterpolator.blendPoints, which writes the blended lattice
	 * into the state's basePoints.
	 */
	ArrayList  pointList;

	/**
	 * One static flag slot shared by every instance: update clears it, passes it to the blend,
	 * copies it into setSuspended and then hands it to applyWeights.
	 */
	static boolean[] tempFlags = new boolean[1];

	public BoxGridDeformer() {
		this.divY = 0;
		this.divX = 0;
		this.solver = null;
		this.pointList = null;
	}

	/**
	 * Writes numPts points into dst, reading each pair src[2k], src[2k+1] as normalized lattice
	 * coordinates. The state must be a WarpState. With extendOutside, points off the lattice are
	 * extrapolated; without it, every point goes through the cell lookup, optionally clamped
	 * first.
	 */
	@Override
	public final void transformPoints(TargetBinding bindState, float[] src, float[] dst, int numPts) {
		if (Live2DConfig.extendOutside) {
			WarpState warpBind = (WarpState) bindState;
			float[] pts;
			// resultPoints is non-null only for states created with a base target, where initState
			// fills it with the lattice mapped through the base; otherwise the blended basePoints
			// are used directly.
			if (warpBind.resultPoints != null) {
				pts = warpBind.resultPoints;
			} else {
				pts = warpBind.basePoints;
			}
			int wNum = this.divX;
			int hNum = this.divY;
			int sz = numPts * 2;
			boolean calcA = false;
			float orgX = 0.0F;
			float orgY = 0.0F;
			float versX = 0.0F;
			float versY = 0.0F;
			float horiX = 0.0F;
			float horiY = 0.0F;

			for (int i = 0; i < sz; i += 2) {
				float x = src[i];
				float y = src[i + 1];
				float ax = x * wNum;
				float ay = y * hNum;
				// Scaled into cell units, a point is off the lattice when a coordinate is negative
				// or reaches the cell count. With divX=4, x=1.0 gives ax=4 and already counts as
				// outside, so the last column is handled by the border blending below rather than
				// by the cell lookup.
				if (ax < 0.0F || ay < 0.0F || wNum <= ax || hNum <= ay) {
					// Row length in points, so corner (col,row) sits at float offset
					// (row*index+col)*2.
					int index = wNum + 1;
					// frame spanned by the grid's four corners, computed once per call
					if (!calcA) {
						calcA = true;
						orgX = 0.25F * (pts[(index * 0 + 0) << 1] + pts[(index * 0 + wNum) << 1] + pts[(hNum * index + 0) << 1] + pts[(hNum * index + wNum) << 1]);
						orgY = 0.25F * (pts[((index * 0 + 0) << 1) + 1] + pts[((index * 0 + wNum) << 1) + 1] + pts[((hNum * index + 0) << 1) + 1] + pts[((hNum * index + wNum) << 1) + 1]);
						// versX1/versY1 is the diagonal from corner (0,0) to corner (divX,divY),
						// and versX2/versY2 the anti-diagonal from (0,divY) to (divX,0). Their
						// half sum becomes the horizontal axis and their half difference the
						// vertical axis. For an undeformed W by H rectangle at the origin the
						// diagonals are (W,H) and (W,-H), giving hori=(W,0) and vers=(0,H).
						float versX1 = pts[(hNum * index + wNum) << 1] - pts[(index * 0 + 0) << 1];
						float versY1 = pts[((hNum * index + wNum) << 1) + 1] - pts[((index * 0 + 0) << 1) + 1];
						float versX2 = pts[(index * 0 + wNum) << 1] - pts[(hNum * index + 0) << 1];
						float versY2 = pts[((index * 0 + wNum) << 1) + 1] - pts[((hNum * index + 0) << 1) + 1];
						horiX = 0.5F * (versX1 + versX2);
						horiY = 0.5F * (versY1 + versY2);
						versX = 0.5F * (versX1 - versX2);
						versY = 0.5F * (versY1 - versY2);
						// Shifts the origin back from the corner average by half of each axis, so
						// org + x*hori + y*vers maps normalized (0,0) to the first corner; in the
						// rectangle example the centre (W/2,H/2) becomes (0,0).
						orgX = orgX - 0.5F * (horiX + versX);
						orgY = orgY - 0.5F * (horiY + versY);
					}

					// near the grid: blend between the grid border and the extrapolated frame
					if (-2.0F < x && x < 3.0F && -2.0F < y && y < 3.0F) {
						// Regions are told apart by comparing x and y with 0 and 1: four corner
						// squares, four edge strips, and a leftover case that ends in the error
						// print. Each region is a quad reaching two units outward, between lattice
						// border points and frame points at normalized -2 or 3, and it is filled
						// with two triangles in the same way as the cells inside.
						if (x <= 0.0F) {
							if (y <= 0.0F) {
								float p0x = pts[(index * 0 + 0) << 1];
								float p0y = pts[((index * 0 + 0) << 1) + 1];
								float p1x = orgX - 2.0F * horiX;
								float p1y = orgY - 2.0F * horiY;
								float p2x = orgX - 2.0F * versX;
								float p2y = orgY - 2.0F * versY;
								float p3x = orgX - 2.0F * horiX - 2.0F * versX;
								float p3y = orgY - 2.0F * horiY - 2.0F * versY;
								// tx and ty map the corner square -2..0 onto 0..1. At x=y=0 the
								// second triangle gives exactly p0, the lattice corner, and at
								// x=y=-2 the first gives p3. An x of exactly -2 fails the strict
								// range test and goes to the linear branch, which yields the same
								// p3, so the two branches meet without a jump.
								float tx = (x - -2.0F) * 0.5F;
								float ty = (y - -2.0F) * 0.5F;
								// tx+ty<=1 selects the triangle holding corner p3; otherwise the
								// triangle at p0 is used, each weighting the two edges leaving its
								// corner.
								if (tx + ty <= 1.0F) {
									dst[i] = (p2x - p3x) * tx + p3x + (p1x - p3x) * ty;
									dst[i + 1] = tx * (p2y - p3y) + p3y + ty * (p1y - p3y);
								} else {
									dst[i] = (p2x - p0x) * (1.0F - ty) + ((p1x - p0x) * (1.0F - tx) + p0x);
									dst[i + 1] = (1.0F - tx) * (p1y - p0y) + p0y + (1.0F - ty) * (p2y - p0y);
								}
							} else if (y >= 1.0F) {
								float p0x = pts[(hNum * index + 0) << 1];
								float p0y = pts[((hNum * index + 0) << 1) + 1];
								float p1x = orgX - 2.0F * horiX + 1.0F * versX;
								float p1y = orgY - 2.0F * horiY + 1.0F * versY;
								float p2x = 3.0F * versX + orgX;
								float p2y = 3.0F * versY + orgY;
								float p3x = orgX - 2.0F * horiX + 3.0F * versX;
								float p3y = orgY - 2.0F * horiY + 3.0F * versY;
								float tx = (x - -2.0F) * 0.5F;
								// ty is 0 on the lattice's last row (y=1) and reaches 1 at y=3,
								// where the frame points are taken at 3*vers.
								float ty = (y - 1.0F) * 0.5F;
								if (tx + ty <= 1.0F) {
									dst[i] = (p0x - p1x) * tx + p1x + (p3x - p1x) * ty;
									dst[i + 1] = tx * (p0y - p1y) + p1y + ty * (p3y - p1y);
								} else {
									dst[i] = (p0x - p2x) * (1.0F - ty) + ((p3x - p2x) * (1.0F - tx) + p2x);
									dst[i + 1] = (1.0F - tx) * (p3y - p2y) + p2y + (1.0F - ty) * (p0y - p2y);
								}
							} else {
								// yi is the lattice row beside the point; y lies strictly between
								// 0 and 1 here, and the guard keeps yi+1 within the last row. For
								// divY=4 and y=0.6: ay=2.4, yi=2, ty is about 0.4, and the frame
								// points p2 and p3 sit at v0=0.5 and v1=0.75 along the vertical
								// axis at x=-2.
								int yi = (int) ay;
								if (yi == hNum) {
									yi = hNum - 1;
								}
								float tx = (x - -2.0F) * 0.5F;
								float ty = ay - yi;
								float v0 = (float) yi / hNum;
								float v1 = (float) (yi + 1) / hNum;
								float p0x = pts[(yi * index + 0) << 1];
								float p0y = pts[((yi * index + 0) << 1) + 1];
								float p1x = pts[((yi + 1) * index + 0) << 1];
								float p1y = pts[(((yi + 1) * index + 0) << 1) + 1];
								float p2x = orgX - 2.0F * horiX + v0 * versX;
								float p2y = v0 * versY + (orgY - 2.0F * horiY);
								float p3x = orgX - 2.0F * horiX + v1 * versX;
								float p3y = v1 * versY + (orgY - 2.0F * horiY);
								// At x=0 (tx=1) this reduces to (1-ty)*p0 + ty*p1, the same
								// straight edge an interior cell has along column 0, so the strip
								// joins the lattice seamlessly.
								if (tx + ty <= 1.0F) {
									dst[i] = (p0x - p2x) * tx + p2x + (p3x - p2x) * ty;
									dst[i + 1] = tx * (p0y - p2y) + p2y + ty * (p3y - p2y);
								} else {
									dst[i] = (p3x - p1x) * (1.0F - tx) + p1x + (p0x - p1x) * (1.0F - ty);
									dst[i + 1] = (p0y - p1y) * (1.0F - ty) + ((1.0F - tx) * (p3y - p1y) + p1y);
								}
							}
						} else if (1.0F <= x) {
							if (y <= 0.0F) {
								float p0x = pts[(index * 0 + wNum) << 1];
								float p0y = pts[((index * 0 + wNum) << 1) + 1];
								float p1x = 3.0F * horiX + orgX;
								float p1y = 3.0F * horiY + orgY;
								float p2x = 1.0F * horiX + orgX - 2.0F * versX;
								float p2y = 1.0F * horiY + orgY - 2.0F * versY;
								float p3x = 3.0F * horiX + orgX - 2.0F * versX;
								float p3y = 3.0F * horiY + orgY - 2.0F * versY;
								float tx = (x - 1.0F) * 0.5F;
								float ty = (y - -2.0F) * 0.5F;
								if (tx + ty <= 1.0F) {
									dst[i] = (p0x - p2x) * ty + ((p3x - p2x) * tx + p2x);
									dst[i + 1] = tx * (p3y - p2y) + p2y + ty * (p0y - p2y);
								} else {
									dst[i] = (p0x - p1x) * (1.0F - tx) + p1x + (p3x - p1x) * (1.0F - ty);
									dst[i + 1] = (1.0F - tx) * (p0y - p1y) + p1y + (1.0F - ty) * (p3y - p1y);
								}
							} else if (y >= 1.0F) {
								float p0x = pts[(hNum * index + wNum) << 1];
								float p0y = pts[((hNum * index + wNum) << 1) + 1];
								float p1x = 3.0F * horiX + orgX + 1.0F * versX;
								float p1y = 3.0F * horiY + orgY + 1.0F * versY;
								float p2x = 1.0F * horiX + orgX + 3.0F * versX;
								float p2y = 1.0F * horiY + orgY + 3.0F * versY;
								float p3x = 3.0F * horiX + orgX + 3.0F * versX;
								float p3y = 3.0F * horiY + orgY + 3.0F * versY;
								float tx = (x - 1.0F) * 0.5F;
								float ty = (y - 1.0F) * 0.5F;
								if (tx + ty <= 1.0F) {
									dst[i] = (p2x - p0x) * ty + ((p1x - p0x) * tx + p0x);
									dst[i + 1] = tx * (p1y - p0y) + p0y + ty * (p2y - p0y);
								} else {
									dst[i] = (p2x - p3x) * (1.0F - tx) + p3x + (p1x - p3x) * (1.0F - ty);
									dst[i + 1] = (1.0F - tx) * (p2y - p3y) + p3y + (1.0F - ty) * (p1y - p3y);
								}
							} else {
								int yi = (int) ay;
								if (yi == hNum) {
									yi = hNum - 1;
								}
								float tx = (x - 1.0F) * 0.5F;
								float ty = ay - yi;
								float v0 = (float) yi / hNum;
								float v1 = (float) (yi + 1) / hNum;
								float p0x = pts[(yi * index + wNum) << 1];
								float p0y = pts[((yi * index + wNum) << 1) + 1];
								float p1x = pts[((yi + 1) * index + wNum) << 1];
								float p1y = pts[(((yi + 1) * index + wNum) << 1) + 1];
								float p2x = 3.0F * horiX + orgX + v0 * versX;
								float p2y = v0 * versY + (3.0F * horiY + orgY);
								float p3x = 3.0F * horiX + orgX + v1 * versX;
								float p3y = v1 * versY + (3.0F * horiY + orgY);
								if (tx + ty <= 1.0F) {
									dst[i] = (p2x - p0x) * tx + p0x + (p1x - p0x) * ty;
									dst[i + 1] = (p1y - p0y) * ty + (tx * (p2y - p0y) + p0y);
								} else {
									dst[i] = (p2x - p3x) * (1.0F - ty) + ((p1x - p3x) * (1.0F - tx) + p3x);
									dst[i + 1] = (p1y - p3y) * (1.0F - tx) + p3y + (p2y - p3y) * (1.0F - ty);
								}
							}
						} else if (y <= 0.0F) {
							// Strip before the first row: xi is the cell column under x, tx the
							// fraction inside it, and u0 and u1 place the matching frame points
							// along hori at y=-2.
							int xi = (int) ax;
							if (xi == wNum) {
								xi = wNum - 1;
							}
							float tx = ax - xi;
							float ty = (y - -2.0F) * 0.5F;
							float u0 = (float) xi / wNum;
							float u1 = (float) (xi + 1) / wNum;
							float p0x = pts[(index * 0 + xi) << 1];
							float p0y = pts[((index * 0 + xi) << 1) + 1];
							float p1x = pts[(xi + 1 + index * 0) << 1];
							float p1y = pts[((xi + 1 + index * 0) << 1) + 1];
							float p2x = u0 * horiX + orgX - 2.0F * versX;
							float p2y = u0 * horiY + orgY - 2.0F * versY;
							float p3x = u1 * horiX + orgX - 2.0F * versX;
							float p3y = u1 * horiY + orgY - 2.0F * versY;
							if (tx + ty <= 1.0F) {
								dst[i] = (p3x - p2x) * tx + p2x + (p0x - p2x) * ty;
								dst[i + 1] = tx * (p3y - p2y) + p2y + ty * (p0y - p2y);
							} else {
								dst[i] = (p0x - p1x) * (1.0F - tx) + p1x + (p3x - p1x) * (1.0F - ty);
								dst[i + 1] = (p3y - p1y) * (1.0F - ty) + ((1.0F - tx) * (p0y - p1y) + p1y);
							}
						} else if (y >= 1.0F) {
							// Same as the strip before the first row, but past the last row: the
							// frame points are at y=3 and ty is measured from y=1.
							int xi = (int) ax;
							if (xi == wNum) {
								xi = wNum - 1;
							}
							float tx = ax - xi;
							float ty = (y - 1.0F) * 0.5F;
							float u0 = (float) xi / wNum;
							float u1 = (float) (xi + 1) / wNum;
							float p0x = pts[(hNum * index + xi) << 1];
							float p0y = pts[((hNum * index + xi) << 1) + 1];
							float p1x = pts[(xi + 1 + hNum * index) << 1];
							float p1y = pts[((xi + 1 + index * hNum) << 1) + 1];
							float p2x = u0 * horiX + orgX + 3.0F * versX;
							float p2y = u0 * horiY + orgY + 3.0F * versY;
							float p3x = u1 * horiX + orgX + 3.0F * versX;
							float p3y = u1 * horiY + orgY + 3.0F * versY;
							if (tx + ty <= 1.0F) {
								dst[i] = (p1x - p0x) * tx + p0x + (p2x - p0x) * ty;
								dst[i + 1] = (p1y - p0y) * tx + p0y + (p2y - p0y) * ty;
							} else {
								dst[i] = (p2x - p3x) * (1.0F - tx) + p3x + (p1x - p3x) * (1.0F - ty);
								dst[i + 1] = (p1y - p3y) * (1.0F - ty) + ((1.0F - tx) * (p2y - p3y) + p3y);
							}
						} else {
							// Reached only when the point counted as outside in cell units while
							// 0<x<1 and 0<y<1; nothing is written to dst for that point.
							System.err.printf("error calc : %.4f , %.4f\t\t\t\t\t@@BDBoxGrid\n", x, y);
						}

					} else {
						// far from the grid: linear extrapolation along the corner frame
						dst[i] = x * horiX + orgX + y * versX;
						dst[i + 1] = x * horiY + orgY + y * versY;
					}
				} else {
					int q = wNum + 1;
					float rx = ax - (int) ax;
					float ry = ay - (int) ay;
					// Float offset of the cell's first corner: +2 is the next point in the row and
					// +(divX+1)*2 is the point one row down. With divX=divY=2 and (x,y)=(0.3,0.6):
					// ax=0.6, ay=1.2, the cell is (0,1), xyqIdx=6, rx is about 0.6 and ry about
					// 0.2.
					int xyqIdx = (((int) ax + (int) ay * q) << 1);
					// Each cell is cut along the diagonal joining its (1,0) and (0,1) corners.
					// Below that diagonal the weights are 1-rx-ry, rx and ry on corners (0,0),
					// (1,0) and (0,1); in the example above they come to about 0.2, 0.6 and 0.2,
					// summing to 1.
					if (rx + ry < 1.0F) {
						dst[i] = pts[xyqIdx] * (1.0F - rx - ry) + pts[xyqIdx + 2] * rx + pts[(wNum + 1) * 2 + xyqIdx] * ry;
						dst[i + 1] = pts[xyqIdx + 1] * (1.0F - rx - ry) + rx * pts[xyqIdx + 3] + pts[(wNum + 1) * 2 + xyqIdx + 1] * ry;
					} else {
						// Above the diagonal the weights are rx+ry-1 on corner (1,1), 1-rx on
						// (0,1) and 1-ry on (1,0). On the diagonal both formulas give rx*(1,0) +
						// ry*(0,1), so neighbouring triangles agree.
						dst[i] = pts[(wNum + 1) * 2 + xyqIdx + 2] * (rx - 1.0F + ry) + pts[(wNum + 1) * 2 + xyqIdx] * (1.0F - rx) + pts[xyqIdx + 2] * (1.0F - ry);
						dst[i + 1] = pts[(wNum + 1) * 2 + xyqIdx + 3] * (rx - 1.0F + ry) + (1.0F - rx) * pts[(wNum + 1) * 2 + xyqIdx + 1] + (1.0F - ry) * pts[xyqIdx + 3];
					}
				}
			}

		} else {
			WarpState warpBind = (WarpState) bindState;
			int wNum = this.divX;
			int hNum = this.divY;
			int sz = numPts << 1;
			float[] pts;
			if (warpBind.resultPoints != null) {
				pts = warpBind.resultPoints;
			} else {
				pts = warpBind.basePoints;
			}

			for (int i = 0; i < sz; i += 2) {
				float ax;
				float ay;
				int xyqIdx;
				float rx;
				float ry;
				// Clamping pins each coordinate to [0,1] and the cell index to the last cell, so
				// x=1 lands in cell divX-1 with rx=1 instead of past the row; for divX=4 that is
				// ax=4, ix=3, rx=1.
				if (Live2DConfig.clampPoints) {
					ax = src[i];
					ay = src[i + 1];
					if (ax < 0.0F) {
						ax = 0.0F;
					} else if (ax > 1.0F) {
						ax = 1.0F;
					}

					if (ay < 0.0F) {
						ay = 0.0F;
					} else if (ay > 1.0F) {
						ay = 1.0F;
					}

					ax = wNum * ax;
					ay = ay * hNum;
					int ix = (int) ax;
					int iy = (int) ay;
					if (ix > wNum - 1) {
						ix = wNum - 1;
					}

					if (iy > hNum - 1) {
						iy = hNum - 1;
					}

					rx = ax - ix;
					xyqIdx = (iy * (wNum + 1) + ix) * 2;
					ry = ay - iy;
				} else {
					// Without clamping, the truncated coordinates index the array directly, so
					// this path relies on every coordinate lying in [0,1).
					ax = wNum * src[i];
					ay = hNum * src[i + 1];
					rx = ax - (int) ax;
					ry = ay - (int) ay;
					xyqIdx = (((int) ax + (int) ay * (wNum + 1)) << 1);
				}

				if (rx + ry < 1.0F) {
					dst[i] = pts[xyqIdx] * (1.0F - rx - ry) + pts[xyqIdx + 2] * rx + pts[(wNum + 1) * 2 + xyqIdx] * ry;
					dst[i + 1] = pts[xyqIdx + 1] * (1.0F - rx - ry) + rx * pts[xyqIdx + 3] + pts[(wNum + 1) * 2 + xyqIdx + 1] * ry;
				} else {
					dst[i] = pts[(wNum + 1) * 2 + xyqIdx + 2] * (rx - 1.0F + ry) + pts[(wNum + 1) * 2 + xyqIdx] * (1.0F - rx) + pts[xyqIdx + 2] * (1.0F - ry);
					dst[i + 1] = pts[(wNum + 1) * 2 + xyqIdx + 3] * (rx - 1.0F + ry) + (1.0F - rx) * pts[(wNum + 1) * 2 + xyqIdx + 1] + (1.0F - ry) * pts[xyqIdx + 3];
				}
			}

		}
	}

	/**
	 * Runs the same cell lookup as the non-extended path of transformPoints, ignoring
	 * extendOutside, over an interleaved buffer. x sits at index i and y at i+1, beginning at
	 * start and advancing by stride floats. The loop stops at numPts*stride whatever start is:
	 * with stride 4, start 0 and numPts 3 it visits 0, 4 and 8.
	 */
	private void transformRange(TargetBinding bindState, float[] src, float[] dst, int numPts, int start, int stride) {
		WarpState warpBind = (WarpState) bindState;
		int wNum = this.divX;
		int hNum = this.divY;
		int sz = numPts * stride;
		float[] pts;
		if (warpBind.resultPoints != null) {
			pts = warpBind.resultPoints;
		} else {
			pts = warpBind.basePoints;
		}

		for (int i = start; i < sz; i += stride) {
			float ax;
			float ay;
			int xyqIdx;
			float rx;
			float ry;
			if (Live2DConfig.clampPoints) {
				ax = src[i];
				ay = src[i + 1];
				if (ax < 0.0F) {
					ax = 0.0F;
				} else if (ax > 1.0F) {
					ax = 1.0F;
				}

				if (ay < 0.0F) {
					ay = 0.0F;
				} else if (ay > 1.0F) {
					ay = 1.0F;
				}

				ax = wNum * ax;
				ay = ay * hNum;
				int ix = (int) ax;
				int iy = (int) ay;
				if (ix > wNum - 1) {
					ix = wNum - 1;
				}

				if (iy > hNum - 1) {
					iy = hNum - 1;
				}

				rx = ax - ix;
				xyqIdx = (iy * (wNum + 1) + ix) * 2;
				ry = ay - iy;
			} else {
				ax = wNum * src[i];
				ay = hNum * src[i + 1];
				rx = ax - (int) ax;
				ry = ay - (int) ay;
				xyqIdx = (((int) ax + (int) ay * (wNum + 1)) << 1);
			}

			if (rx + ry < 1.0F) {
				dst[i] = pts[xyqIdx] * (1.0F - rx - ry) + pts[xyqIdx + 2] * rx + pts[(wNum + 1) * 2 + xyqIdx] * ry;
				dst[i + 1] = pts[xyqIdx + 1] * (1.0F - rx - ry) + rx * pts[xyqIdx + 3] + pts[(wNum + 1) * 2 + xyqIdx + 1] * ry;
			} else {
				dst[i] = pts[(wNum + 1) * 2 + xyqIdx + 2] * (rx - 1.0F + ry) + pts[(wNum + 1) * 2 + xyqIdx] * (1.0F - rx) + pts[xyqIdx + 2] * (1.0F - ry);
				dst[i + 1] = pts[(wNum + 1) * 2 + xyqIdx + 3] * (rx - 1.0F + ry) + (1.0F - rx) * pts[(wNum + 1) * 2 + xyqIdx + 1] + (1.0F - ry) * pts[xyqIdx + 3];
			}
		}

	}

	/**
	 * Static form of the extendOutside algorithm in transformPoints, taking an explicit lattice
	 * array and cell counts and walking an interleaved buffer from start in steps of stride up to
	 * numPts*stride. It reads no instance state or config flag and never clamps. The corner frame
	 * is computed at most once per call, on the first point found outside the lattice.
	 */
	private static void interpolateGrid(float[] src, float[] dst, int numPts, int start, int stride, float[] grid, int wNum, int hNum) {
		int sz = numPts * stride;
		boolean calcA = false;
		float orgX = 0.0F;
		float orgY = 0.0F;
		float versX = 0.0F;
		float versY = 0.0F;
		float horiX = 0.0F;
		float horiY = 0.0F;

		for (int i = start; i < sz; i += stride) {
			float x = src[i];
			float y = src[i + 1];
			float ax = x * wNum;
			float ay = y * hNum;
			// Same outside test, frame and regions as the extendOutside branch of transformPoints,
			// line for line; a change to one is not carried over to the other.
			if (ax < 0.0F || ay < 0.0F || wNum <= ax || hNum <= ay) {
				int index = wNum + 1;
				// frame spanned by the grid's four corners, computed once per call
				if (!calcA) {
					calcA = true;
					orgX = 0.25F * (grid[(index * 0 + 0) << 1] + grid[(index * 0 + wNum) << 1] + grid[(hNum * index + 0) << 1] + grid[(hNum * index + wNum) << 1]);
					orgY = 0.25F * (grid[((index * 0 + 0) << 1) + 1] + grid[((index * 0 + wNum) << 1) + 1] + grid[((hNum * index + 0) << 1) + 1] + grid[((hNum * index + wNum) << 1) + 1]);
					float versX1 = grid[(hNum * index + wNum) << 1] - grid[(index * 0 + 0) << 1];
					float versY1 = grid[((hNum * index + wNum) << 1) + 1] - grid[((index * 0 + 0) << 1) + 1];
					float versX2 = grid[(index * 0 + wNum) << 1] - grid[(hNum * index + 0) << 1];
					float versY2 = grid[((index * 0 + wNum) << 1) + 1] - grid[((hNum * index + 0) << 1) + 1];
					horiX = 0.5F * (versX1 + versX2);
					horiY = 0.5F * (versY1 + versY2);
					versX = 0.5F * (versX1 - versX2);
					versY = 0.5F * (versY1 - versY2);
					orgX = orgX - 0.5F * (horiX + versX);
					orgY = orgY - 0.5F * (horiY + versY);
				}

				// near the grid: blend between the grid border and the extrapolated frame
				if (-2.0F < x && x < 3.0F && -2.0F < y && y < 3.0F) {
					if (x <= 0.0F) {
						if (y <= 0.0F) {
							float p0x = grid[(index * 0 + 0) << 1];
							float p0y = grid[((index * 0 + 0) << 1) + 1];
							float p1x = orgX - 2.0F * horiX;
							float p1y = orgY - 2.0F * horiY;
							float p2x = orgX - 2.0F * versX;
							float p2y = orgY - 2.0F * versY;
							float p3x = orgX - 2.0F * horiX - 2.0F * versX;
							float p3y = orgY - 2.0F * horiY - 2.0F * versY;
							float tx = (x - -2.0F) * 0.5F;
							float ty = (y - -2.0F) * 0.5F;
							if (tx + ty <= 1.0F) {
								dst[i] = (p2x - p3x) * tx + p3x + (p1x - p3x) * ty;
								dst[i + 1] = tx * (p2y - p3y) + p3y + ty * (p1y - p3y);
							} else {
								dst[i] = (p2x - p0x) * (1.0F - ty) + ((p1x - p0x) * (1.0F - tx) + p0x);
								dst[i + 1] = (1.0F - tx) * (p1y - p0y) + p0y + (1.0F - ty) * (p2y - p0y);
							}
						} else if (y >= 1.0F) {
							float p0x = grid[(hNum * index + 0) << 1];
							float p0y = grid[((hNum * index + 0) << 1) + 1];
							float p1x = orgX - 2.0F * horiX + 1.0F * versX;
							float p1y = orgY - 2.0F * horiY + 1.0F * versY;
							float p2x = 3.0F * versX + orgX;
							float p2y = 3.0F * versY + orgY;
							float p3x = orgX - 2.0F * horiX + 3.0F * versX;
							float p3y = orgY - 2.0F * horiY + 3.0F * versY;
							float tx = (x - -2.0F) * 0.5F;
							float ty = (y - 1.0F) * 0.5F;
							if (tx + ty <= 1.0F) {
								dst[i] = (p0x - p1x) * tx + p1x + (p3x - p1x) * ty;
								dst[i + 1] = tx * (p0y - p1y) + p1y + ty * (p3y - p1y);
							} else {
								dst[i] = (p0x - p2x) * (1.0F - ty) + ((p3x - p2x) * (1.0F - tx) + p2x);
								dst[i + 1] = (1.0F - tx) * (p3y - p2y) + p2y + (1.0F - ty) * (p0y - p2y);
							}
						} else {
							int yi = (int) ay;
							if (yi == hNum) {
								yi = hNum - 1;
							}
							float tx = (x - -2.0F) * 0.5F;
							float ty = ay - yi;
							float v0 = (float) yi / hNum;
							float v1 = (float) (yi + 1) / hNum;
							float p0x = grid[(yi * index + 0) << 1];
							float p0y = grid[((yi * index + 0) << 1) + 1];
							float p1x = grid[((yi + 1) * index + 0) << 1];
							float p1y = grid[(((yi + 1) * index + 0) << 1) + 1];
							float p2x = orgX - 2.0F * horiX + v0 * versX;
							float p2y = v0 * versY + (orgY - 2.0F * horiY);
							float p3x = orgX - 2.0F * horiX + v1 * versX;
							float p3y = v1 * versY + (orgY - 2.0F * horiY);
							if (tx + ty <= 1.0F) {
								dst[i] = (p0x - p2x) * tx + p2x + (p3x - p2x) * ty;
								dst[i + 1] = tx * (p0y - p2y) + p2y + ty * (p3y - p2y);
							} else {
								dst[i] = (p3x - p1x) * (1.0F - tx) + p1x + (p0x - p1x) * (1.0F - ty);
								dst[i + 1] = (p0y - p1y) * (1.0F - ty) + ((1.0F - tx) * (p3y - p1y) + p1y);
							}
						}
					} else if (1.0F <= x) {
						if (y <= 0.0F) {
							float p0x = grid[(index * 0 + wNum) << 1];
							float p0y = grid[((index * 0 + wNum) << 1) + 1];
							float p1x = 3.0F * horiX + orgX;
							float p1y = 3.0F * horiY + orgY;
							float p2x = 1.0F * horiX + orgX - 2.0F * versX;
							float p2y = 1.0F * horiY + orgY - 2.0F * versY;
							float p3x = 3.0F * horiX + orgX - 2.0F * versX;
							float p3y = 3.0F * horiY + orgY - 2.0F * versY;
							float tx = (x - 1.0F) * 0.5F;
							float ty = (y - -2.0F) * 0.5F;
							if (tx + ty <= 1.0F) {
								dst[i] = (p0x - p2x) * ty + ((p3x - p2x) * tx + p2x);
								dst[i + 1] = tx * (p3y - p2y) + p2y + ty * (p0y - p2y);
							} else {
								dst[i] = (p0x - p1x) * (1.0F - tx) + p1x + (p3x - p1x) * (1.0F - ty);
								dst[i + 1] = (1.0F - tx) * (p0y - p1y) + p1y + (1.0F - ty) * (p3y - p1y);
							}
						} else if (y >= 1.0F) {
							float p0x = grid[(hNum * index + wNum) << 1];
							float p0y = grid[((hNum * index + wNum) << 1) + 1];
							float p1x = 3.0F * horiX + orgX + 1.0F * versX;
							float p1y = 3.0F * horiY + orgY + 1.0F * versY;
							float p2x = 1.0F * horiX + orgX + 3.0F * versX;
							float p2y = 1.0F * horiY + orgY + 3.0F * versY;
							float p3x = 3.0F * horiX + orgX + 3.0F * versX;
							float p3y = 3.0F * horiY + orgY + 3.0F * versY;
							float tx = (x - 1.0F) * 0.5F;
							float ty = (y - 1.0F) * 0.5F;
							if (tx + ty <= 1.0F) {
								dst[i] = (p2x - p0x) * ty + ((p1x - p0x) * tx + p0x);
								dst[i + 1] = tx * (p1y - p0y) + p0y + ty * (p2y - p0y);
							} else {
								dst[i] = (p2x - p3x) * (1.0F - tx) + p3x + (p1x - p3x) * (1.0F - ty);
								dst[i + 1] = (1.0F - tx) * (p2y - p3y) + p3y + (1.0F - ty) * (p1y - p3y);
							}
						} else {
							int yi = (int) ay;
							if (yi == hNum) {
								yi = hNum - 1;
							}
							float tx = (x - 1.0F) * 0.5F;
							float ty = ay - yi;
							float v0 = (float) yi / hNum;
							float v1 = (float) (yi + 1) / hNum;
							float p0x = grid[(yi * index + wNum) << 1];
							float p0y = grid[((yi * index + wNum) << 1) + 1];
							float p1x = grid[((yi + 1) * index + wNum) << 1];
							float p1y = grid[(((yi + 1) * index + wNum) << 1) + 1];
							float p2x = 3.0F * horiX + orgX + v0 * versX;
							float p2y = v0 * versY + (3.0F * horiY + orgY);
							float p3x = 3.0F * horiX + orgX + v1 * versX;
							float p3y = v1 * versY + (3.0F * horiY + orgY);
							if (tx + ty <= 1.0F) {
								dst[i] = (p2x - p0x) * tx + p0x + (p1x - p0x) * ty;
								dst[i + 1] = (p1y - p0y) * ty + (tx * (p2y - p0y) + p0y);
							} else {
								dst[i] = (p2x - p3x) * (1.0F - ty) + ((p1x - p3x) * (1.0F - tx) + p3x);
								dst[i + 1] = (p1y - p3y) * (1.0F - tx) + p3y + (p2y - p3y) * (1.0F - ty);
							}
						}
					} else if (y <= 0.0F) {
						int xi = (int) ax;
						if (xi == wNum) {
							xi = wNum - 1;
						}
						float tx = ax - xi;
						float ty = (y - -2.0F) * 0.5F;
						float u0 = (float) xi / wNum;
						float u1 = (float) (xi + 1) / wNum;
						float p0x = grid[(index * 0 + xi) << 1];
						float p0y = grid[((index * 0 + xi) << 1) + 1];
						float p1x = grid[(xi + 1 + index * 0) << 1];
						float p1y = grid[((xi + 1 + index * 0) << 1) + 1];
						float p2x = u0 * horiX + orgX - 2.0F * versX;
						float p2y = u0 * horiY + orgY - 2.0F * versY;
						float p3x = u1 * horiX + orgX - 2.0F * versX;
						float p3y = u1 * horiY + orgY - 2.0F * versY;
						if (tx + ty <= 1.0F) {
							dst[i] = (p3x - p2x) * tx + p2x + (p0x - p2x) * ty;
							dst[i + 1] = tx * (p3y - p2y) + p2y + ty * (p0y - p2y);
						} else {
							dst[i] = (p0x - p1x) * (1.0F - tx) + p1x + (p3x - p1x) * (1.0F - ty);
							dst[i + 1] = (p3y - p1y) * (1.0F - ty) + ((1.0F - tx) * (p0y - p1y) + p1y);
						}
					} else if (y >= 1.0F) {
						int xi = (int) ax;
						if (xi == wNum) {
							xi = wNum - 1;
						}
						float tx = ax - xi;
						float ty = (y - 1.0F) * 0.5F;
						float u0 = (float) xi / wNum;
						float u1 = (float) (xi + 1) / wNum;
						float p0x = grid[(hNum * index + xi) << 1];
						float p0y = grid[((hNum * index + xi) << 1) + 1];
						float p1x = grid[(xi + 1 + hNum * index) << 1];
						float p1y = grid[((xi + 1 + index * hNum) << 1) + 1];
						float p2x = u0 * horiX + orgX + 3.0F * versX;
						float p2y = u0 * horiY + orgY + 3.0F * versY;
						float p3x = u1 * horiX + orgX + 3.0F * versX;
						float p3y = u1 * horiY + orgY + 3.0F * versY;
						if (tx + ty <= 1.0F) {
							dst[i] = (p1x - p0x) * tx + p0x + (p2x - p0x) * ty;
							dst[i + 1] = (p1y - p0y) * tx + p0y + (p2y - p0y) * ty;
						} else {
							dst[i] = (p2x - p3x) * (1.0F - tx) + p3x + (p1x - p3x) * (1.0F - ty);
							dst[i + 1] = (p1y - p3y) * (1.0F - ty) + ((1.0F - tx) * (p2y - p3y) + p3y);
						}
					} else {
						System.err.printf("error calc : %.4f , %.4f\t\t\t\t\t@@BDBoxGrid\n", x, y);
					}

				} else {
					// far from the grid: linear extrapolation along the corner frame
					dst[i] = x * horiX + orgX + y * versX;
					dst[i + 1] = x * horiY + orgY + y * versY;
				}
			} else {
				int q = wNum + 1;
				float rx = ax - (int) ax;
				float ry = ay - (int) ay;
				int xyqIdx = (((int) ax + (int) ay * q) << 1);
				if (rx + ry < 1.0F) {
					dst[i] = grid[xyqIdx] * (1.0F - rx - ry) + grid[xyqIdx + 2] * rx + grid[(wNum + 1) * 2 + xyqIdx] * ry;
					dst[i + 1] = grid[xyqIdx + 1] * (1.0F - rx - ry) + rx * grid[xyqIdx + 3] + grid[(wNum + 1) * 2 + xyqIdx + 1] * ry;
				} else {
					dst[i] = grid[(wNum + 1) * 2 + xyqIdx + 2] * (rx - 1.0F + ry) + grid[(wNum + 1) * 2 + xyqIdx] * (1.0F - rx) + grid[xyqIdx + 2] * (1.0F - ry);
					dst[i + 1] = grid[(wNum + 1) * 2 + xyqIdx + 3] * (rx - 1.0F + ry) + (1.0F - rx) * grid[(wNum + 1) * 2 + xyqIdx + 1] + (1.0F - ry) * grid[xyqIdx + 3];
				}
			}
		}

	}

	/**
	 * Replaces the solver with a newly constructed ParamMapper and calls its init; the divisions
	 * and the point list are left untouched.
	 */
	private void initSolver() {
		this.solver = new ParamMapper();
		this.solver.init();
	}

	/**
	 * Lattice point count; for example divX=4 and divY=3 give 5*4=20 points, which is 40 floats in
	 * basePoints.
	 */
	private int getPointCount() {
		return (this.divX + 1) * (this.divY + 1);
	}

	/**
	 * Builds the per-instance state. basePoints always gets two floats per lattice point for
	 * update to fill. resultPoints is allocated only when a base target is set, which is why
	 * transformPoints falls back to basePoints otherwise.
	 */
	@Override
	public final TargetBinding createState() {
		WarpState state = new WarpState(this, this);
		int sz = (divX + 1) * (divY + 1);
		if (state.basePoints != null) {
			state.basePoints = null;
		}

		state.basePoints = new float[sz << 1];
		if (state.resultPoints != null) {
			state.resultPoints = null;
		}

		if (hasBaseTarget()) {
			state.resultPoints = new float[sz << 1];
		} else {
			state.resultPoints = null;
		}

		return state;
	}

	/**
	 * Re-blends basePoints only when the solver reports that the context needs it; otherwise the
	 * state keeps the lattice from the previous run.
	 */
	@Override
	public final void update(ModelContext mdc, TargetBinding state) throws Exception {
		WarpState bindState = (WarpState) state;
		if (solver.needsUpdate(mdc)) {
			int numPts = getPointCount();
			// The shared flag is cleared first so a value left by an earlier call cannot carry
			// over. The state's suspended flag then mirrors whatever the blend left in it, and the
			// same array goes on to applyWeights.
			boolean[] errRef = tempFlags;
			errRef[0] = false;
			ParamInterpolator.blendPoints(mdc, solver, errRef, numPts, pointList, bindState.basePoints);
			state.setSuspended(errRef[0]);
			applyWeights(mdc, solver, state, errRef);
		}
	}

	/**
	 * Reads in a fixed order: base fields, divY, divX, the solver, the point list, and finally the
	 * weights; any other order would misread the stream.
	 */
	@Override
	public final void load(LoadStream br) throws Exception {
		super.load(br);
		this.divY = br.readInt();
		this.divX = br.readInt();
		this.solver = (ParamMapper) br.readObject();
		this.pointList = (ArrayList) br.readObject();
		super.readWeights(br);
	}

	/**
	 * Constant type tag 1 for this deformer kind.
	 */
	@Override
	public final int getType() {
		return 1;
	}

	/**
	 * Prepares the state from its base target. Without a base target, scaleY copies this state's
	 * scaleX and resultPoints stays null, as createState left it. With one, the target's index is
	 * resolved once and cached in baseId, where -2 means not yet resolved. If the target cannot be
	 * found, or its deformer is missing or inactive, the state is disabled; otherwise basePoints
	 * are mapped through the base deformer into resultPoints.
	 */
	@Override
	public final void initState(ModelContext mdc, TargetBinding bindState) {
		WarpState warpBind = (WarpState) bindState;
		warpBind.setEnabled(true);
		if (!this.hasBaseTarget()) {
			warpBind.setScaleY(warpBind.getScaleX());
		} else {
			DstBaseId tgtId = this.getBaseTarget();
			if (warpBind.baseId == -2) {
				warpBind.baseId = mdc.indexOfTarget(tgtId);
			}

			// A negative index means the target is unknown, and the state is switched off, with a
			// log line only in debug mode. The negative value stays cached in baseId, so later
			// calls skip the lookup and disable the state again.
			if (warpBind.baseId < 0) {
				if (Live2DConfig.debugLog) {
					Log2.log("Not supported base :: %s", tgtId);
				}

				warpBind.setEnabled(false);
			} else {
				DeformerBase deformer = mdc.getDrawable(warpBind.baseId);
				TargetBinding baseBinding = mdc.getDrawState(warpBind.baseId);
				// Opacity is taken from the base state, and scaleY becomes the product of the
				// base's scaleY and this state's scaleX; for example 0.5 and 2 give 1.
				if (deformer != null && baseBinding.isActive()) {
					warpBind.setOpacity(baseBinding.getOpacity());
					warpBind.setScaleY(baseBinding.getScaleY() * warpBind.getScaleX());
					// Maps all getPointCount lattice points through the base deformer, so
					// resultPoints holds them in the base's output space for transformPoints to
					// read.
					deformer.transformPoints(baseBinding, warpBind.basePoints, warpBind.resultPoints, this.getPointCount());
					warpBind.setEnabled(true);
				} else {
					warpBind.setEnabled(false);
				}

			}
		}
	}
}
