package com.dalvino.live2d.util;

import java.util.Comparator;

// Orders camera sizes from largest to smallest, by width and then by height.
final class SizeComparator
    implements Comparator<android.hardware.Camera.Size>
{

    public int compare(android.hardware.Camera.Size size1, android.hardware.Camera.Size size2)
    {
        // Equal widths fall back to height, larger first, so 1280x960 sorts before 1280x720.
        if(size1.width == size2.width)
            return size2.height - size1.height;
        return size1.width <= size2.width ? 1 : -1;
    }
    
    /**
     * Orders by width and then by height, larger first, as compare does, but gives 1 rather than
     * 0 for equal sizes.
     */
    @SuppressWarnings({"unused"})
    private static int compareSizes(android.hardware.Camera.Size size1, android.hardware.Camera.Size size2)
    {
        int result = -1;
        if (size1.width == size2.width) {
            if (size1.height <= size2.height) {
                result = 1;
            }
        } else if (size1.width <= size2.width) {
            result = 1;
        }
        return result;
    }

    final CameraHelper helper;

    SizeComparator(CameraHelper cameraHelper)
    {
        helper = cameraHelper;
    }
}
