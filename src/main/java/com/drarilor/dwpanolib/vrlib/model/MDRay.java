package com.drarilor.dwpanolib.vrlib.model;

/**
 * The pick ray of a hit event. The screens read no ray, so a tap carries none.
 */
public class MDRay {
}
