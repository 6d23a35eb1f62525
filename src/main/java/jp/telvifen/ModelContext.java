/*
 * Holds the runtime state of one model: parallel parameter arrays, the deformers with their
 * bindings, and the motions with their states, all rebuilt by update() from the ModelSource's
 * model data. buildDrawOrder() marks the parameters whose values changed, runs each deformer's
 * update and initState, evaluates each motion, and links the motions that pass into one chain per
 * draw-order slot. draw() then walks those chains in ascending slot order. Parameters are
 * addressed by the index getOrAddParam returns. The calls must come in order: update(), then
 * buildDrawOrder(), then draw(), because draw() only logs and returns while no chain heads exist.
 */
package jp.telvifen;

import java.util.ArrayList;
import java.util.HashMap;

import jp.telvifen.binding.TargetBinding;
import jp.telvifen.deform.DeformerBase;
import jp.telvifen.render.DrawableBase;
import jp.telvifen.id.DrawDataId;
import jp.telvifen.id.DstBaseId;
import jp.telvifen.id.ParamId;
import jp.telvifen.id.PartId;
import jp.telvifen.model.ModelData;
import jp.telvifen.model.ModelPartData;
import jp.telvifen.model.ParamWrapper;
import jp.telvifen.motion.MotionBase;
import jp.telvifen.motion.MotionState;
import jp.telvifen.param.ExtraData;
import jp.telvifen.param.ExtraEntry;
import jp.telvifen.util.Log2;

public final class ModelContext
{
    /**
     * Marks an empty chain head or tail in drawOrderFirst and drawOrderBack, and the end of a
     * chain in drawOrderNext.
     */
    static final short NO_INDEX       = -1;
    static final short NO_LINK        = -1;
    /**
     * Default range given to parameters created through getOrAddParam.
     */
    static final float MIN_BOUND      = -1000000;
    static final float MAX_BOUND      = 1000000;
    static final boolean ENABLED      = true;
    static final boolean DEBUG_FLAG   = false;
    static final boolean DEBUG        = false;
    private static final int INITIAL_CAPACITY = 32;

    /**
     * When true, the first exception caught in each pass of buildDrawOrder has its stack trace
     * printed.
     */
    static boolean printErrors = true;

    ModelSource modelSource;
    boolean updated = true;
    /**
     * Starts at -1 so the first update() raises it to 0, the value that lets extra parameters
     * register.
     */
    int frameCount = -1;
    /**
     * Number of used parameter slots; the arrays may be longer, and the extra slots keep their
     * defaults.
     */
    int paramCount = 0;
    /**
     * Parallel arrays: slot i of each describes the same parameter, and addParameter grows all of
     * them together.
     */
    PartId[] params           = new PartId[INITIAL_CAPACITY];
    float[] paramValues       = new float[INITIAL_CAPACITY];
    float[] paramLastValues   = new float[INITIAL_CAPACITY];
    float[] paramMin          = new float[INITIAL_CAPACITY];
    float[] paramMax          = new float[INITIAL_CAPACITY];
    float[] savedParamValues  = new float[INITIAL_CAPACITY];
    boolean[] paramDirty      = new boolean[INITIAL_CAPACITY];

    /**
     * Deformers in dependency order; drawStates holds each deformer's binding at the same index.
     */
    ArrayList drawables       = new ArrayList();
    /**
     * Parallel to nodes: the motion at index l has its state at nodes index l, and drawOrderNext
     * entries are indices into both.
     */
    ArrayList parts           = new ArrayList();
    /**
     * Parallel to paramWrappers, one entry per model part; a MotionState's frameIndex selects the
     * wrapper.
     */
    ArrayList modelParts      = new ArrayList();
    ArrayList drawStates      = new ArrayList();
    ArrayList nodes           = new ArrayList();
    ArrayList paramWrappers   = new ArrayList();
    /**
     * Lazily built cache from target id to motion, filled by findPartByTarget.
     */
    HashMap  targetToPart;
    /**
     * Scratch buffer; getSharedIndexBuffer returns this same array on every call.
     */
    short[] indexBuffer       = new short[65];
    /**
     * Indexed by draw order minus MotionBase's minimum index; First holds each chain's head motion
     * index and Back its tail, while drawOrderNext links one motion index to the next with the
     * same draw order.
     */
    short[] drawOrderFirst;
    short[] drawOrderBack;
    short[] drawOrderNext;
    float[] tempFloats        = new float[10];

    public ModelContext(ModelSource modelSource)
    {
        this.modelSource = modelSource;
    }

    /**
     * Rebuilds every per-frame list from the model data and bumps the frame counter. Deformers are
     * ordered so that each one follows the deformer owning its base target. Extra parameters are
     * registered last, on the first call only.
     */
    public final void update()
    {
        frameCount++;
        // The lists are empty on the first call, so clearing is only needed once parts have been
        // loaded.
        if (modelParts.size() > 0) clearLists();
        ModelData modelData = modelSource.getModelData();
        ArrayList childParts = modelData.getPartList();
        int partCount = childParts.size();
        ArrayList partList = new ArrayList();
        ArrayList drawableStates = new ArrayList();
        for (int i = 0; i < partCount; ++i)
        {
            ModelPartData modelPart = (ModelPartData) childParts.get(i);
            modelParts.add(modelPart);
            // Each part's wrapper starts at 1 when the part is visible and 0 otherwise; draw()
            // later copies this value into each of the part's motion states.
            ParamWrapper paramWrapper = new ParamWrapper(modelPart, modelPart);
            paramWrapper.setValue(modelPart.isVisible() ? 1 : 0);
            paramWrappers.add(paramWrapper);
            ArrayList drawables = modelPart.getDeformerList();
            int drawableCount = drawables.size();
            // Deformers are collected here and their bindings in drawableStates in the same order,
            // so index i1 pairs a deformer with its binding.
            for (int j = 0; j < drawableCount; ++j)
                partList.add(drawables.get(j));
            for (int j = 0; j < drawableCount; ++j)
            {
                TargetBinding targetBinding =
                    ((DeformerBase)drawables.get(j)).createState();
                targetBinding.setIndex(i);
                drawableStates.add(targetBinding);
            }
            ArrayList part = modelPart.getMotionList();
            int partLength = part.size();
            for (int j = 0; j < partLength; ++j)
            {
                MotionBase motionBase = (MotionBase)part.get(j);
                MotionState motionState = motionBase.createState();
                // Stores the owning part's index, which draw() uses to find the part's
                // ParamWrapper.
                motionState.frameIndex = i;
                parts.add(motionBase);
                nodes.add(motionState);
            }
        }
        int partListSize = partList.size();
        DstBaseId dstBaseId = DstBaseId.getInstance();
        // Starts true so the loop makes at least one scanning pass.
        boolean added = true;
        // Deformers are added only once their base target is already registered
        do
            if (added)
            {
                added = false;
                for (int i1 = 0; i1 < partListSize; i1++)
                {
                    DeformerBase deformerBase = (DeformerBase)partList.get(i1);
                    if (deformerBase != null)
                    {
                        DstBaseId baseTarget = deformerBase.getBaseTarget();
                        // A null base or the shared DstBaseId instance counts as a root, so such
                        // deformers are placed in the first pass.
                        if (baseTarget == null ||
                            baseTarget == dstBaseId ||
                            indexOfDrawable(baseTarget) >= 0)
                        {
                            drawables.add(deformerBase);
                            drawStates.add(drawableStates.get(i1));
                            // Nulling the slot makes later passes skip a deformer that has already
                            // been placed.
                            partList.set(i1, null);
                            added = true;
                        }
                    }
                }

            } else
            {
                ExtraData extraData = modelData.getExtraData();
                // Extra parameters are registered on the first update only; later updates keep
                // them and the values callers have set since.
                if (extraData != null && frameCount == 0)
                {
                    ArrayList extraEntries = extraData.getEntries();
                    if(extraEntries != null)
                    {
                        int i2 = extraEntries.size();
                        for(int i3 = 0; i3 < i2; i3++)
                        {
                            ExtraEntry extraEntry = (ExtraEntry)extraEntries.get(i3);
                            if(extraEntry != null)
                                addParameter(extraEntry.getParamId(),
                                             extraEntry.getDefaultValue(),
                                             extraEntry.getMinValue(),
                                             extraEntry.getMaxValue());
                        }
                    }
                }
                updated = true;
                return;
            }
        while (true);
    }

    public final boolean buildDrawOrder()
    {
        // Every slot is compared, not only the first paramCount; a changed value is flagged dirty
        // and becomes the new last value, so the flag stays visible to the deformer and motion
        // passes below.
        int pCount = paramValues.length;
        for (int i = 0; i < pCount; ++i)
            if (paramValues[i] != paramLastValues[i])
            {
                paramDirty[i] = true;
                paramLastValues[i] = paramValues[i];
            }

        int dCount = drawables.size();
        int pNodeCount = parts.size();
        int minMIndex = MotionBase.getMinParamIndex();
        // Number of draw-order slots; for example, a minimum of 0 and a maximum of 1000 gives
        // 1001.
        int countDiff = MotionBase.getMaxParamIndex() - minMIndex + 1;
        // Arrays are reallocated only when too short; otherwise they are reused and reset to
        // NO_INDEX below.
        if (drawOrderFirst == null || drawOrderFirst.length < countDiff)
        {
            drawOrderFirst = new short[countDiff];
            drawOrderBack = new short[countDiff];

        }
        for (int j = 0; j < countDiff; j++)
        {
            drawOrderFirst[j] = NO_INDEX;
            drawOrderBack[j] = NO_INDEX;
        }

        if (drawOrderNext == null || drawOrderNext.length < pNodeCount)
            drawOrderNext = new short[pNodeCount];
        for (int j = 0; j < pNodeCount; j++)
            drawOrderNext[j] = NO_INDEX;

        Exception caughtException = null;
        // Deformers run in drawables order, so each one runs after the deformer owning its base. A
        // failure does not stop the loop; only the first exception is kept.
        for (int k = 0; k < dCount;)
        {
            DeformerBase deformerBase = (DeformerBase)drawables.get(k);
            TargetBinding targetBinding = (TargetBinding)drawStates.get(k);
            try
            {
                deformerBase.update(this, targetBinding);
                deformerBase.initState(this, targetBinding);
            } catch (Exception exc)
            {
                if (caughtException == null)
                    caughtException = exc;
            }
            k++;
        }
        if (caughtException != null && printErrors)
            caughtException.printStackTrace();
        caughtException = null;
        for (int l = 0; l < pNodeCount; l++)
        {
            MotionBase motionBase = (MotionBase)parts.get(l);
            MotionState motionState = (MotionState)nodes.get(l);
            try
            {
                motionBase.evaluate(this, motionState);
                // Only motions whose updated[0] is false after evaluate are finished and linked
                // into a chain; the rest are not drawn this frame.
                if (!motionState.updated[0])
                {
                    motionBase.afterEvaluate(this, motionState);
                    int drawOrder = MotionBase.getDrawOrder(motionState);
                    int orderIndex = drawOrder - minMIndex;
                    short back;
                    // A draw order outside the slot range throws here; the message is printed and
                    // the motion is left out of every chain.
                    try
                    {
                        back = drawOrderBack[orderIndex];
                    }
                    catch (Exception exc)
                    {
                        System.out.printf("error :: %s / %s \t\t\t\t@@ModelContext\n",
                                          exc.toString(),
                                          motionBase.getTargetId().toString());
                        continue;
                    }
                    // Append to the linked list of entries sharing this draw order
                    if (back == NO_INDEX)
                        drawOrderFirst[orderIndex] = (short) l;
                    else
                        drawOrderNext[back] = (short) l;
                    drawOrderBack[orderIndex] = (short) l;
                }
            }
            catch (Exception exc2)
            {
                // Only the first motion failure is reported to ModelDebug and kept for printing.
                if (caughtException == null)
                {
                    ModelDebug.report(ModelDebug.drawDataError);
                    caughtException = exc2;
                }
            }
        }
        if (caughtException != null && printErrors)
            caughtException.printStackTrace();
        // Clears every dirty flag, so isParamDirty reports only changes seen since the previous
        // call.
        for (int k3 = paramDirty.length - 1; k3 >= 0; k3--)
            paramDirty[k3] = false;

        updated = false;
        return false;
    }

    /**
     * Walks the draw-order chains the way draw() does and resets the owner of each active state.
     */
    private void flushDirtyNodes()
    {
        for (int i = 0, len = drawOrderFirst.length; i < len; ++i)
        {
            int nextIndex, currIndex = drawOrderFirst[i];
            if (currIndex == NO_INDEX) continue;
            do
            {
                MotionState state     = (MotionState)nodes.get(currIndex);
                if (state.isActive())
                    state.owner.reset();
                nextIndex = drawOrderNext[currIndex];
                // Motions are appended in increasing index order, so a next index not above the
                // current one, or NO_INDEX, ends the chain.
                if (nextIndex <= currIndex || nextIndex == NO_INDEX) break;
                currIndex = nextIndex;
            }
            while (true);
        }
    }

    private void clearLists()
    {
        drawables.clear();
        parts.clear();
        modelParts.clear();
        if (targetToPart != null) targetToPart.clear();
        drawStates.clear();
        nodes.clear();
        paramWrappers.clear();

    }

    private int indexOfTarget(ParamId target)
    {
        for (int i = parts.size() - 1; i >= 0; i--)
            if (parts.get(i) != null && ((MotionBase)parts.get(i)).getTargetId() == target)
                return i;
        return -1;
    }

    public final int indexOfPart(DrawDataId e)
    {
        int i;
        // Searches backward by identity, so the last matching part wins; -1 means no match.
        for (i = modelParts.size() - 1; i >= 0; i--)
            if (modelParts.get(i) != null && ((ModelPartData)modelParts.get(i)).getId() == e)
                return i;
        return -1;
    }

    private int addParameter(PartId part, float value,
                             float minBound, float maxBound)
    {
        // When full, every parallel array is doubled (32 becomes 64) and its contents copied. The
        // new slot starts with the given value as both current and last value and is flagged
        // dirty.
        if (paramCount >= params.length)
        {
            int bound = params.length;
            PartId[] pCopy = new PartId[2 * bound];
            System.arraycopy(params, 0, pCopy, 0, bound);
            params = pCopy;
            paramValues     = resizeArray(paramValues, 2 * bound);
            paramLastValues = resizeArray(paramLastValues, 2 * bound);
            paramMin        = resizeArray(paramMin, 2 * bound);
            paramMax        = resizeArray(paramMax, 2 * bound);
            boolean[] dirtyCopy = new boolean[2 * bound];
            System.arraycopy(paramDirty, 0, dirtyCopy, 0, bound);
            paramDirty = dirtyCopy;
        }
        params[paramCount] = part;
        paramValues[paramCount] = value;
        paramLastValues[paramCount] = value;
        paramMin[paramCount] = minBound;
        paramMax[paramCount] = maxBound;
        paramDirty[paramCount] = true;
        return paramCount++;
    }

    public final int getOrAddParam(PartId pId)
    {
        // Matches by identity over all slots, including unused null ones; on a miss, the parameter
        // is added with value 0 and the default bounds, and its new index is returned.
        for (int i = params.length - 1; i >= 0; --i)
            if (params[i] == pId) return i;
        return addParameter(pId, 0, MIN_BOUND, MAX_BOUND);
    }

    public final void setParamClamped(int index, float value)
    {
        // NaN is mapped to 0 and then clamped. Example: with bounds -30..30, 45 becomes 30; with a
        // minimum of 1, NaN becomes 1.
        if (Float.isNaN(value))
            value = 0;
        if (value < paramMin[index])
            value = paramMin[index];
        paramValues[index] = value > paramMax[index] ? paramMax[index] : value;
    }

    public final void draw(DrawableBase modelDraw)
    {
        // Logs a message and draws nothing while no draw order has been built.
        if (drawOrderFirst == null)
        {
            Log2.print("model.draw() \u524d\u306b model.update() \u304c\u547c\u3070\u308c\u3066\u3044\u306a\u3044\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059");
            return;
        }
        // Here this holds the number of draw-order slots, not a minimum index.
        int minMIndex = drawOrderFirst.length;
        modelDraw.prepare();
        // Slots are drawn in ascending order, and within a slot in chain order.
        for(int i = 0; i < minMIndex; i++)
        {
            short currIndex = drawOrderFirst[i];
            if(currIndex == NO_INDEX)
                continue;
            do
            {
                MotionBase motionBase = (MotionBase)parts.get(currIndex);
                MotionState motionState = (MotionState)nodes.get(currIndex);
                if(motionState.isActive())
                {
                    int pWIndex = motionState.frameIndex;
                    // Passes the part's wrapper value, 1 or 0 after update(), to the motion as its
                    // duration before drawing.
                    motionState.duration = ((ParamWrapper) paramWrappers.get(pWIndex)).getValue();
                    motionBase.draw(modelDraw, motionState);
                }
                short nextIndex = drawOrderNext[currIndex];
                if(nextIndex <= currIndex || nextIndex == NO_INDEX) break;
                currIndex = nextIndex;
            } while(true);
        }
    }

    public final float getParamMax(int i)
    {
        return paramMax[i];
    }

    private void setParamValue(int index, float value)
    {
        ((ParamWrapper) paramWrappers.get(index)).setValue(value);
    }

    private void setDrawable(int index, DeformerBase drawable)
    {
        drawables.set(index, drawable);
    }

    private jp.telvifen.motion.MotionBase findPartByTarget(ParamId target)
    {
        // The map is built once from the current motions; motions with null target ids are left
        // out, and with duplicate ids the later motion wins because put overwrites.
        if (targetToPart == null)
        {
            targetToPart = new HashMap();
            int size = parts.size();
            for (int i = 0; i < size; i++)
            {
                MotionBase motionBase = (MotionBase)parts.get(i);
                ParamId id = motionBase.getTargetId();
                if (id != null)
                    targetToPart.put(id, motionBase);
            }
        }
        return (MotionBase)targetToPart.get(target);
    }

    private static float[] resizeArray(float[] source, int newLength)
    {
        // newLength must be at least the source length, or arraycopy throws.
        float[] buf = new float[newLength];
        System.arraycopy(source, 0, buf, 0, source.length);
        return buf;
    }

    private float getParamWrapperValue(int index)
    {
        return ((ParamWrapper) paramWrappers.get(index)).getValue();
    }

    @Deprecated
    private int indexOfDrawableLegacy(DstBaseId target)
    {
        return indexOfDrawable(target);
    }

    public final int indexOfDrawable(DstBaseId target)
    {
        // Searches backward by identity; update() uses this to test whether a base target is
        // already placed.
        for (int i = drawables.size() - 1; i >= 0; i--)
            if (drawables.get(i) != null &&
                ((DeformerBase) drawables.get(i)).getTarget() == target)
                return i;
        return -1;
    }

    private MotionState getNodeAt(int i)
    {
        return (MotionState)nodes.get(i);
    }

    private ParamWrapper getParamWrapper(int index)
    {
        return (ParamWrapper) paramWrappers.get(index);
    }

    private void saveParamValues()
    {
        // The snapshot array grows as needed to hold every slot of paramValues.
        int paramCount = paramValues.length;
        if (paramCount > savedParamValues.length)
            savedParamValues = new float[paramCount];
        System.arraycopy(paramValues, 0, savedParamValues, 0, paramCount);
    }

    private void restoreParamValues()
    {
        // Copies only as many slots as both arrays hold.
        int newLen = paramValues.length;
        if (newLen > savedParamValues.length)
            newLen = savedParamValues.length;
        System.arraycopy(savedParamValues, 0, paramValues, 0, newLen);
    }

    public final jp.telvifen.deform.DeformerBase getDrawable(int index)
    {
        return (DeformerBase) drawables.get(index);
    }

    public final jp.telvifen.motion.MotionBase getPart(int index)
    {
        // Returns null for an index past the end; a negative index still makes ArrayList throw.
        return (index < parts.size()) ? (MotionBase) parts.get(index) : null;
    }

    public final float getParamValue(int paramIndex)
    {
        return paramValues[paramIndex];
    }

    public final float getParamMin(int paramIndex)
    {
        return paramMin[paramIndex];
    }

    public final int getFrameCount()
    {
        return frameCount;
    }

    public final short[] getSharedIndexBuffer()
    {
        return indexBuffer;
    }

    public final boolean isParamDirty(int i)
    {
        return paramDirty[i];
    }

    /**
     * Same array on every call, so callers share its contents.
     */
    public final float[] getTempFloats()
    {
        return tempFloats;
    }

    public final boolean isUpdated()
    {
        return updated;
    }

    public final TargetBinding getDrawState(int i)
    {
        return (TargetBinding) drawStates.get(i);
    }
}
