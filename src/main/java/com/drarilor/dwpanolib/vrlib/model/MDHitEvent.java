/*
 * Holds one pick result: the ray, a timestamp, the hit point and the hotspot hit. Instances are
 * reused through a static queue: take one with obtain, fill it through the setters, and return it
 * with recycle.
 */
package com.drarilor.dwpanolib.vrlib.model;

import com.drarilor.dwpanolib.vrlib.plugins.hotspot.IMDHotspot;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class MDHitEvent {
    private static final Queue<MDHitEvent> sPool = new LinkedBlockingQueue<>();
    /**
     * 射线
     */
    private MDRay ray;
    /**
     * 时间
     */
    private long timestamp;
    /**
     * 命中点
     */
    private MDHitPoint hitPoint;
    /**
     * 命中的控件
     */
    private IMDHotspot hotspot;

    /**
     * Polls the pool and creates a new event only when the queue is empty.
     */
    public static MDHitEvent obtain() {
        MDHitEvent ev = sPool.poll();
        return (ev == null) ? new MDHitEvent() : ev;
    }

    /**
     * Nulls every reference before pooling so pooled events keep nothing alive; a null argument
     * throws.
     */
    public static void recycle(MDHitEvent event) {
        event.hotspot = null;
        event.timestamp = 0;
        event.ray = null;
        event.hitPoint = null;
        sPool.add(event);
    }

    public MDHitPoint getHitPoint() {
        return hitPoint;
    }

    public IMDHotspot getHotspot() {
        return hotspot;
    }

    public MDRay getRay() {
        return ray;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setHitPoint(MDHitPoint hitPoint) {
        this.hitPoint = hitPoint;
    }

    public void setHotspot(IMDHotspot hotspot) {
        this.hotspot = hotspot;
    }

    public void setRay(MDRay ray) {
        this.ray = ray;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
