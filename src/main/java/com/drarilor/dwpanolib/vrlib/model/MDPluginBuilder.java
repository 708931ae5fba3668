/*
 * Fluent builder for a plugin's click listener, position, tag, title and size; the fields are
 * public, so they can also be read or set directly.
 */
package com.drarilor.dwpanolib.vrlib.model;

import com.drarilor.dwpanolib.vrlib.MDVRLibrary;

public class MDPluginBuilder {
    public MDVRLibrary.ITouchPickListener clickListener;
    /**
     * Width and height default to 2 by 2, unlike the 4 by 2 default of MDFloatPlaneBuilder.
     */
    public float height = 2;
    public MDPosition position;
    public String tag;
    public String title;
    public float width = 2;

    public MDPluginBuilder listenClick(MDVRLibrary.ITouchPickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public MDPluginBuilder position(MDPosition position) {
        this.position = position;
        return this;
    }

    public MDPluginBuilder size(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public MDPluginBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public MDPluginBuilder title(String title) {
        this.title = title;
        return this;
    }
}
