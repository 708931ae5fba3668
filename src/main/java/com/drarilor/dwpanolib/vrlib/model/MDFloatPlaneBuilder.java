/*
 * Fluent builder for a floating plane's position, click listener, size (default 4 by 2), texture,
 * lens info and a content type code. Each setter stores its argument and returns the builder, so
 * calls chain after create().
 */
package com.drarilor.dwpanolib.vrlib.model;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;
import com.drarilor.dwpanolib.vrlib.texture.MD360BitmapTexture;
import com.drarilor.dwpanolib.vrlib.texture.MD360Texture;
import com.drarilor.dwpanolib.vrlib.texture.MD360VideoTexture;

public class MDFloatPlaneBuilder {

    public MDPosition position;
    public MDVRLibrary.ITouchPickListener clickListener;
    public float width = 4;
    public float height = 2;
    public int contentType;
    public MD360Texture texture;
    public boolean isYUVMode;
    public String lensInfo;

    public static MDFloatPlaneBuilder create() {
        return new MDFloatPlaneBuilder();
    }

    public MDFloatPlaneBuilder lensInfo(String lensInfo) {
        this.lensInfo = lensInfo;
        return this;
    }

    public MDFloatPlaneBuilder listenClick(MDVRLibrary.ITouchPickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public MDFloatPlaneBuilder position(MDPosition position) {
        this.position = position;
        return this;
    }

    /**
     * Wraps the provider in a bitmap texture and sets contentType to 201; calling either provider
     * overload replaces the texture and code set by the other.
     */
    public MDFloatPlaneBuilder provider(MDVRLibrary.IBitmapProvider provider) {
        this.texture = new MD360BitmapTexture(provider);
        this.contentType = 201;
        return this;
    }

    /**
     * Same as the bitmap overload, but with a video texture and code 202.
     */
    public MDFloatPlaneBuilder provider(MDVRLibrary.IOnSurfaceReadyCallback callback) {
        this.texture = new MD360VideoTexture(callback);
        this.contentType = 202;
        return this;
    }

    public MDFloatPlaneBuilder size(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }
}
