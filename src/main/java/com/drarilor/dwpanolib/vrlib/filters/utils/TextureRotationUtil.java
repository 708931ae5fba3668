package com.drarilor.dwpanolib.vrlib.filters.utils;

/**
 * Full-screen quad for the filters, as a triangle strip: bottom-left, bottom-right, top-left,
 * top-right. TEXTURE_NO_ROTATION maps it 1:1, so a filter pass keeps texture rows where they were.
 */
public class TextureRotationUtil {

    public static final float[] CUBE = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    public static final float[] TEXTURE_NO_ROTATION = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    private TextureRotationUtil() {
    }

    /**
     * A copy of the coordinates for the rotation, mirrored left-right and/or top-bottom.
     */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = TEXTURE_NO_ROTATION.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) coords[i] = 1f - coords[i];
            if (flipVertical) coords[i + 1] = 1f - coords[i + 1];
        }
        return coords;
    }
}
