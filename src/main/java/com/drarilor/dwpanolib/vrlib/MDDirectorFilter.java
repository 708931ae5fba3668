package com.drarilor.dwpanolib.vrlib;

/**
 * Applied to every director each frame (MD360Director.applyFilter), e.g. to limit where the
 * camera may look. The screens set none.
 */
public interface MDDirectorFilter {
    void apply(MD360Director director);
}
