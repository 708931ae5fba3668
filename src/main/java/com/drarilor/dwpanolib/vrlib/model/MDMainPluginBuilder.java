/*
 * Fluent builder with getters that carries the main plugin's setup: texture and its size
 * rectangle, content, camera and projection codes, camera update, projection manager, lens info,
 * filter settings, and the stitch and YUV flags. Setters store a value and return the builder for
 * chaining; getters hand back the stored reference with no validation or copying.
 */
package com.drarilor.dwpanolib.vrlib.model;

import android.graphics.RectF;

import com.drarilor.dwpanolib.vrlib.MDDirectorCamUpdate;
import com.drarilor.dwpanolib.vrlib.MDDirectorFilter;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.drarilor.dwpanolib.vrlib.strategy.projection.ProjectionModeManager;
import com.drarilor.dwpanolib.vrlib.texture.MD360Texture;

public class MDMainPluginBuilder {

    /**
     * Texture, its size rectangle, camera update, projection manager and both filter fields stay
     * null until set.
     */
    private MD360Texture texture;
    /**
     * Defaults to 202, the same code MDFloatPlaneBuilder assigns when given a surface-ready
     * callback.
     */
    private int contentType = 202;
    private RectF textureSize;
    /**
     * Camera type 999 and projection mode 201 are what the getters return until the setters run.
     */
    private int cameraType = 999;
    private MDDirectorCamUpdate cameraUpdate;
    private int projMode = 201;
    private ProjectionModeManager projectionModeManager;
    /**
     * Starts empty rather than null, so getLensInfo returns a non-null string unless
     * setLensInfo(null) is called.
     */
    private String lensInfo = "";
    private MagicFilterType filterType;
    private MDDirectorFilter filter;
    /**
     * Stitching is on and YUV mode off unless changed.
     */
    private boolean stitchEnabled = true;
    private boolean isYUVMode = false;

    public int getCameraType() {
        return this.cameraType;
    }

    public MDDirectorCamUpdate getCameraUpdate() {
        return this.cameraUpdate;
    }

    public int getContentType() {
        return this.contentType;
    }

    public MDDirectorFilter getFilter() {
        return this.filter;
    }

    public MagicFilterType getFilterType() {
        return this.filterType;
    }

    public String getLensInfo() {
        return this.lensInfo;
    }

    public int getProjMode() {
        return this.projMode;
    }

    public ProjectionModeManager getProjectionModeManager() {
        return this.projectionModeManager;
    }

    public MD360Texture getTexture() {
        return this.texture;
    }

    public RectF getTextureSize() {
        return this.textureSize;
    }

    public boolean isStitchEnabled() {
        return this.stitchEnabled;
    }

    /**
     * Overloaded with the no-argument isYUVMode below: this one stores the flag and returns the
     * builder, that one reads it back.
     */
    public MDMainPluginBuilder isYUVMode(boolean isYUVMode) {
        this.isYUVMode = isYUVMode;
        return this;
    }

    public boolean isYUVMode() {
        return this.isYUVMode;
    }

    public MDMainPluginBuilder setCameraType(int cameraType) {
        this.cameraType = cameraType;
        return this;
    }

    public MDMainPluginBuilder setCameraUpdate(MDDirectorCamUpdate cameraUpdate) {
        this.cameraUpdate = cameraUpdate;
        return this;
    }

    public MDMainPluginBuilder setContentType(int contentType) {
        this.contentType = contentType;
        return this;
    }

    public MDMainPluginBuilder setFilter(MDDirectorFilter filter) {
        this.filter = filter;
        return this;
    }

    public MDMainPluginBuilder setFilterType(MagicFilterType filterType) {
        this.filterType = filterType;
        return this;
    }

    public MDMainPluginBuilder setLensInfo(String lensInfo) {
        this.lensInfo = lensInfo;
        return this;
    }

    public MDMainPluginBuilder setProjMode(int projMode) {
        this.projMode = projMode;
        return this;
    }

    public MDMainPluginBuilder setProjectionModeManager(ProjectionModeManager projectionModeManager) {
        this.projectionModeManager = projectionModeManager;
        return this;
    }

    public MDMainPluginBuilder setTexture(MD360Texture texture) {
        this.texture = texture;
        return this;
    }

    /**
     * Keeps the caller's RectF itself, so later changes to that rectangle show through
     * getTextureSize.
     */
    public MDMainPluginBuilder setTextureSize(RectF textureSize) {
        this.textureSize = textureSize;
        return this;
    }

    public MDMainPluginBuilder stitchEnabled(boolean stitchEnabled) {
        this.stitchEnabled = stitchEnabled;
        return this;
    }
}
