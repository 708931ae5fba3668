package start;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's buffer queue for NATIVE graphics. There a Surface made from a SurfaceTexture is born released,
 * so nothing drawn into it (the camera's frames) reaches the texture's frame listener. This backs such a
 * Surface with an ImageReader's queue and, as the device's queue does, tells the texture of each frame
 * posted (the pixels are dropped: Robolectric's GL draws nothing). Other surfaces behave as before.
 */
@Implements(value = Surface.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowTextureSurface extends ShadowNativeSurface {
    @RealObject private Surface real;

    @Implementation
    protected void __constructor__(SurfaceTexture texture) {
        Shadow.invokeConstructor(Surface.class, real, ClassParameter.from(SurfaceTexture.class, texture));
        WeakReference<SurfaceTexture> consumer = new WeakReference<>(texture);
        ImageReader queue = ImageReader.newInstance(64, 32, PixelFormat.RGBA_8888, 2);
        queue.setOnImageAvailableListener(reader -> {
            Image frame = reader.acquireNextImage();
            if (frame != null) {
                frame.close();
            }
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, consumer));
        }, new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()));
        ReflectionHelpers.callInstanceMethod(real, "transferFrom", ClassParameter.from(Surface.class, queue.getSurface()));
    }
}
