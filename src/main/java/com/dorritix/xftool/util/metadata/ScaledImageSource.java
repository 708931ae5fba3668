package com.dorritix.xftool.util.metadata;

import com.adobe.xmp.XMPConst;
import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.options.SerializeOptions;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The XMP packet of a 360 photo: a full 2:1 equirectangular panorama of width x height (Google
 * photo sphere GPano properties), made by the app. Viewers and sharing sites read it to show
 * the picture as a sphere.
 */
public class ScaledImageSource {
    static final String GPANO = "http://ns.google.com/photos/1.0/panorama/";

    public static InputStream create(String appName, int width, int height) throws XMPException {
        XMPMetaFactory.getSchemaRegistry().registerNamespace(GPANO, "GPano");
        XMPMeta meta = XMPMetaFactory.create();
        meta.setProperty(GPANO, "ProjectionType", "equirectangular");
        meta.setPropertyBoolean(GPANO, "UsePanoramaViewer", true);
        meta.setPropertyInteger(GPANO, "CroppedAreaImageWidthPixels", width);
        meta.setPropertyInteger(GPANO, "CroppedAreaImageHeightPixels", height);
        meta.setPropertyInteger(GPANO, "FullPanoWidthPixels", width);
        meta.setPropertyInteger(GPANO, "FullPanoHeightPixels", height);
        meta.setPropertyInteger(GPANO, "CroppedAreaLeftPixels", 0);
        meta.setPropertyInteger(GPANO, "CroppedAreaTopPixels", 0);
        meta.setProperty(GPANO, "StitchingSoftware", appName);
        meta.setProperty(XMPConst.NS_XMP, "CreatorTool", appName);
        return new ByteArrayInputStream(XMPMetaFactory.serializeToBuffer(meta, new SerializeOptions().setOmitPacketWrapper(true)));
    }
}
