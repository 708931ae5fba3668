package com.drarilor.dwpanolib.vrlib.model;

/**
 * Where a pick ray met a hotspot. No hotspot is ever added, so a tap carries none.
 */
public class MDHitPoint {
}
