package com.drarilor.dwpanolib.vrlib.plugins.hotspot;

/**
 * A hotspot a tap can hit. The screens add none.
 */
public interface IMDHotspot {
}
