/*
 * Renders the panorama texture for each eye, optionally passing it through offscreen filter passes
 * before drawing the projection's 3D object. initInGL sets up the pipeline. It creates the beauty,
 * video input and named filters from MagicParams.beautyLevel and the chosen filter type, decides
 * whether the program samples an external OES texture, then builds the program and creates the
 * texture. Each frame, beforeRenderer pushes pending camera updates and the filter to every
 * director, and renderer runs the selected passes through three drawing caches before calling
 * draw3D. changeBeautyLevel, setFilter and changeLensInfo alter the pipeline at runtime,
 * rebuilding the program when its sampler type or lens data must change.
 */
package com.drarilor.dwpanolib.vrlib.plugins;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.drarilor.dwpanolib.vrlib.MD360Director;
import com.drarilor.dwpanolib.vrlib.MD360Program;
import com.drarilor.dwpanolib.vrlib.MDDirectorCamUpdate;
import com.drarilor.dwpanolib.vrlib.MDDirectorFilter;
import com.drarilor.dwpanolib.vrlib.common.GLUtil;
import com.drarilor.dwpanolib.vrlib.filters.VideoNormalInputFilter;
import com.drarilor.dwpanolib.vrlib.filters.gpuimage.GPUImageFilter;
import com.drarilor.dwpanolib.vrlib.filters.gpuimage.GPUImageFilterGroup;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterFactory;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.drarilor.dwpanolib.vrlib.filters.magic.MagicBeautyFilter;
import com.drarilor.dwpanolib.vrlib.filters.utils.MagicParams;
import com.drarilor.dwpanolib.vrlib.filters.utils.Rotation;
import com.drarilor.dwpanolib.vrlib.filters.utils.TextureRotationUtil;
import com.drarilor.dwpanolib.vrlib.model.MDMainPluginBuilder;
import com.drarilor.dwpanolib.vrlib.model.MDPosition;
import com.drarilor.dwpanolib.vrlib.objects.MDAbsObject3D;
import com.drarilor.dwpanolib.vrlib.strategy.projection.ProjectionModeManager;
import com.drarilor.dwpanolib.vrlib.texture.MD360BitmapTexture;
import com.drarilor.dwpanolib.vrlib.texture.MD360Texture;
import com.drarilor.dwpanolib.vrlib.texture.MD360VideoTexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

public class MDPanoramaPlugin extends MDAbsPlugin {

    /**
     * Panorama source for every pass; destroyInGL sets it to null for video, after which both
     * frame callbacks return at once.
     */
    private MD360Texture mTexture;
    private MD360Program mProgram;

    /**
     * Offscreen target for a single (non-group) named filter, sized to the texture.
     */
    private MDDrawingCache mDrawingCache;
    /**
     * Offscreen target at texture size for the bitmap beauty pass or the video input pass.
     */
    private MDDrawingCache mDrawingCacheForBeauty;
    /**
     * Offscreen target at eye size, holding the rendered 3D scene before the video beauty pass
     * runs over it.
     */
    private MDDrawingCache mDrawingCacheForVideoBeauty;

    private MagicBeautyFilter mBeautyEffect;
    private GPUImageFilter mFilterEffect;
    private VideoNormalInputFilter mVideoInputFilter;

    private Context mContext;
    private boolean isFboReady = false;
    private MagicFilterType mFilterType;
    private int mTextureTarget;
    /**
     * Texture coordinates with no rotation, built in initInGL only for OES targets and passed to
     * the video input filter's draw.
     */
    private FloatBuffer mGLTextureBuffer;

    /**
     * Guards initInGL so repeated calls do nothing.
     */
    private boolean mIsInited = false;
    /**
     * Receives the SurfaceTexture transform on every video frame that goes through the video input
     * filter.
     */
    private float[] mSTMatrix = new float[16];

    private MDDirectorCamUpdate mDirectorCameraUpdate;
    private MDDirectorFilter mDirectorFilter;
    /**
     * Taken from the builder; its width and height, truncated to int, size all texture-sized
     * passes, and setTextureSize changes it in place.
     */
    private RectF mTextureSize;
    private ProjectionModeManager mProjectionModeManager;


    /**
     * Only stores builder values and describes the program; building the program and creating the
     * texture wait for initInGL, which needs a GL context.
     */
    public MDPanoramaPlugin(MDMainPluginBuilder builder) {
        this.mTexture = builder.getTexture();
        mProgram = new MD360Program(builder.getContentType(),
                builder.getCameraType(),
                builder.getProjMode(),
                builder.getLensInfo(),
                builder.isStitchEnabled(),
                builder.isYUVMode());
        mProjectionModeManager = builder.getProjectionModeManager();

        this.mDrawingCache = new MDDrawingCache();
        this.mDrawingCacheForBeauty = new MDDrawingCache();
        this.mDrawingCacheForVideoBeauty = new MDDrawingCache();
        this.mFilterType = builder.getFilterType();
        // Video textures map to the external OES target, all others to GL_TEXTURE_2D. Only the OES
        // target can make the program OES in initInGL.
        this.mTextureTarget = mTexture instanceof MD360VideoTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;

        mDirectorCameraUpdate = builder.getCameraUpdate();
        mDirectorFilter = builder.getFilter();
        mTextureSize=builder.getTextureSize();
    }

    @Override
    public void beforeRenderer(int width, int height) {
        if (mTexture == null) return;

        // Pending camera updates are applied to every director, and the change flag is consumed
        // once after the loop so all directors see the same update. When there are no directors
        // the flag stays set for a later frame, and the filter is applied to each director every
        // frame.
        List<MD360Director> directors = mProjectionModeManager.getDirectors();
        if(directors != null) {
            for (MD360Director director : directors) {

                if (mDirectorCameraUpdate.isChanged()) {
                    director.applyUpdate(mDirectorCameraUpdate);
                }

                director.applyFilter(mDirectorFilter);
            }

            mDirectorCameraUpdate.consumeChanged();
        }
    }

    @Override
    public void renderer(int eyeType, int width, int height, MD360Director director) {
        if (mTexture == null) return;

        // The texture is given its current id to update; nothing is drawn until it reports ready.
        int textureID = mTexture.getCurrentTextureId();
        mTexture.texture(textureID);
        if (mTexture.isReady()) {
            // Truncated to int, so a width of 1920.7 becomes 1920.
            int txtW = (int) mTextureSize.width();
            int txtH = (int) mTextureSize.height();


            if (mTexture instanceof MD360BitmapTexture) {
                if (mBeautyEffect != null) {
                    // The bitmap beauty pass runs only when isFirstCurrent is true; otherwise the
                    // current id is drawn as is.
                    if (mTexture.isFirstCurrent()) {
                        // draw beauty -> textureID
                        mDrawingCacheForBeauty.bind(txtW, txtH);
                        mBeautyEffect.onInputSizeChanged(txtW, txtH);
                        GLES20.glViewport(0, 0, txtW, txtH);
                        mBeautyEffect.onBeautyLevelChanged();
                        mBeautyEffect.onDrawFrame(textureID);
                        mDrawingCacheForBeauty.unbind();
                        textureID = mDrawingCacheForBeauty.getTextureOutput();
                        isFboReady = true;
                    }
                }
            } else if (mTexture instanceof MD360VideoTexture) {
                // Renders the external video frame, transformed by the SurfaceTexture matrix, into
                // a 2D texture. This is why initInGL keeps the program off OES whenever this
                // filter exists.
                if(mVideoInputFilter != null) {
                    // videoInputFilter renderToTexture filter -> fbo
                    mDrawingCacheForBeauty.bind(txtW, txtH);
                    mVideoInputFilter.onInputSizeChanged(txtW, txtH);
                    GLES20.glViewport(0, 0, txtW, txtH);
                    ((MD360VideoTexture)mTexture).getSurfaceTexture().getTransformMatrix(
                            this.mSTMatrix);
                    mVideoInputFilter.setTextureTransformMatrix(this.mSTMatrix);
                    mVideoInputFilter.onDrawFrame(textureID, mGLTextureBuffer);
                    mDrawingCacheForBeauty.unbind();
                    textureID = mDrawingCacheForBeauty.getTextureOutput();
                    isFboReady = true;
                }
            }


            // set when the 3d scene was drawn into the video beauty fbo
            boolean beautyPass = false;
            // Named filters other than the beauty filter run here. A group filter returns its own
            // output id from onDrawFrame, while a single filter is drawn into mDrawingCache and
            // read back from it.
            if (mFilterEffect != null && !(mFilterEffect instanceof MagicBeautyFilter)) {
                if (mTexture instanceof MD360BitmapTexture && mTexture.isFirstCurrent()) {
                    // draw MagicFilter -> filterFBO
                    if(!(mFilterEffect instanceof GPUImageFilterGroup)) {
                        mDrawingCache.bind(txtW, txtH);
                    }
                    mFilterEffect.onInputSizeChanged(txtW, txtH);
                    mFilterEffect.onDisplaySizeChanged(txtW, txtH);
                    GLES20.glViewport(0, 0, txtW, txtH);
                    if(!(mFilterEffect instanceof GPUImageFilterGroup)) {
                        mFilterEffect.onDrawFrame(textureID);
                        mDrawingCache.unbind();
                        textureID = mDrawingCache.getTextureOutput();
                    } else {
                        textureID = mFilterEffect.onDrawFrame(textureID);
                    }

                    draw3D(eyeType, width, height, director, textureID);
                } else if(mTexture instanceof MD360VideoTexture) {
                    // draw MagicFilter -> filterFBO
                    if(!(mFilterEffect instanceof GPUImageFilterGroup)) {
                        mDrawingCache.bind(txtW, txtH);
                    }
                    mFilterEffect.onInputSizeChanged(txtW, txtH);
                    mFilterEffect.onDisplaySizeChanged(txtW, txtH);
                    GLES20.glViewport(0, 0, txtW, txtH);
                    if(!(mFilterEffect instanceof GPUImageFilterGroup)) {
                        mFilterEffect.onDrawFrame(textureID);
                        mDrawingCache.unbind();
                        textureID = mDrawingCache.getTextureOutput();
                    } else {
                        textureID = mFilterEffect.onDrawFrame(textureID);
                    }

                    // With beauty on video, the scene is drawn with eye index 0 so it starts at x
                    // 0 inside the eye-sized cache. The beauty pass below then draws that image
                    // into whatever framebuffer is bound after unbind.
                    if(mBeautyEffect != null) {
                        mDrawingCacheForVideoBeauty.bind(width, height);
                        GLES20.glViewport(0, 0, width, height);
                        draw3D(0, width, height, director, textureID);
                        beautyPass = true;
                    } else {
                        draw3D(eyeType, width, height, director, textureID);
                    }
                }
            } else if (mBeautyEffect != null) {
                // Beauty without a named filter only changes the video path here; a bitmap with
                // beauty is drawn by the last block.
                if (mTexture instanceof MD360VideoTexture) {
                    // draw 3d
                    mDrawingCacheForVideoBeauty.bind(width, height);
                    draw3D(0, width, height, director, textureID);
                    // draw beauty -> textureID
                    GLES20.glViewport(0, 0, width, height);
                    beautyPass = true;
                }
            } else {
                draw3D(eyeType, width, height, director, textureID);
            }

            // The cached 3D image is fed to the beauty filter at eye size, so the beauty filter's
            // output is what remains on screen for video.
            if (beautyPass) {
                mDrawingCacheForVideoBeauty.unbind();
                textureID = mDrawingCacheForVideoBeauty.getTextureOutput();
                isFboReady = true;

                mBeautyEffect.onBeautyLevelChanged();
                mBeautyEffect.onInputSizeChanged(width, height);
                mBeautyEffect.onDisplaySizeChanged(width, height);
                mBeautyEffect.onDrawFrame(textureID);
            }

            //draw 3d(objects)
            if (mTexture instanceof MD360BitmapTexture) {
                mTexture.updateCurrentTextureId(textureID);
                mTexture.updateFilterType(mFilterType);
                draw3D(eyeType, width, height, director, textureID);
            }
        }
    }

    /**
     * Draws the projection object into one eye's half of the surface; it does nothing if the
     * projection has no object yet.
     */
    private void draw3D(int eyeType, int width, int height, MD360Director director, int textureID) {
        MDAbsObject3D object3D = mProjectionModeManager.getObject3D();
        if(object3D == null) return;

        director.setViewport(width,height);
        // The eye index selects the horizontal slot, for example width 1080 and eye 1 give x 1080.
        // The scissor keeps clears and draws inside that slot.
        int x = width * eyeType;
        GLES20.glViewport(x, 0, width, height);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(x, 0, width, height);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LESS);
        mProgram.use();
        // An id that differs from the first texture id comes from a filter pass, so it is bound as
        // a 2D texture on unit 0 and the sampler uniform is pointed there.
        if (textureID != mTexture.getFirstTextureId()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
            GLES20.glUniform1i(mProgram.getTextureUniformHandle(), 0);
        }

        object3D.uploadVerticesBufferIfNeed(mProgram, eyeType);
        object3D.uploadTexCoordinateBufferIfNeed(mProgram, eyeType);
        // beforeShot runs before shot, which hands the program the model position from the
        // projection manager.
        director.beforeShot();
        director.shot(mProgram, getModelPosition());
        object3D.draw();
        // Attribute arrays are disabled and the 2D binding is cleared so later drawing does not
        // inherit this state.
        GLES20.glDisableVertexAttribArray(this.mProgram.getPositionHandle());
        GLES20.glDisableVertexAttribArray(this.mProgram.getTextureCoordinateHandle());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void initInGL(Context context) {
        if (mIsInited) {
            return;
        }

        this.mContext = context;
        // Filters read the context from the static MagicParams field, so it is set before any
        // filter is created.
        MagicParams.context = context;

        // A positive beauty level creates the beauty filter here; for video the video input filter
        // is added too, because the beauty pass works on 2D input.
        if (MagicParams.beautyLevel > 0) {
            this.mBeautyEffect = new MagicBeautyFilter();
            this.mBeautyEffect.init();

            if (mTexture instanceof MD360VideoTexture) {
                mVideoInputFilter = new VideoNormalInputFilter();
                mVideoInputFilter.init();
            }
        }

        // The texture coordinate buffer is only built for external OES textures. It feeds the video
        // input filter draw.
        if(this.mTextureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
            // Four bytes per float, in native byte order, as GL expects for a direct buffer.
            mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mGLTextureBuffer.put(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false)).position(0);
        }

        // Any filter type other than NONE also gets a 2D intermediate: the beauty filter for
        // bitmaps, the video input filter for video.
        if (mFilterType != null && mFilterType != MagicFilterType.NONE) {
            if(mTexture instanceof MD360BitmapTexture) {
                if (mBeautyEffect == null) {
                    this.mBeautyEffect = new MagicBeautyFilter();
                    this.mBeautyEffect.init();
                }
            } else if(mTexture instanceof MD360VideoTexture) {
                if(mVideoInputFilter == null) {
                    mVideoInputFilter = new VideoNormalInputFilter();
                    mVideoInputFilter.init();
                }
            }

            mFilterEffect = MagicFilterFactory.initFilters(mFilterType);
            mFilterEffect.init();
        }
        // the shader samples an OES texture only for an external texture
        // that passes through neither the beauty nor the video input filter
        mProgram.setIsOES(mTextureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES && mBeautyEffect == null && mVideoInputFilter == null);
        mProgram.build(context);
        // The texture is created when it has no valid id yet, and always for video.
        if (mTexture.getCurrentTextureId() <= 0 || mTexture instanceof MD360VideoTexture) {
            mTexture.create();
        }
        // Checks for a GL error raised by the texture creation above.
        GLUtil.glCheck("MDPanoramaPlugin mTexture create");
        mIsInited = true;
    }

    @Override
    public void destroyInGL() {
        // The filters, the offscreen caches and the program are freed. After this, mTexture is
        // null for video, and beforeRenderer and renderer return at once. Bitmap textures are kept.
        if (mBeautyEffect != null) mBeautyEffect.destroy();
        if (mFilterEffect != null) mFilterEffect.destroy();
        if (mVideoInputFilter != null) mVideoInputFilter.destroy();
        mBeautyEffect = null;
        mFilterEffect = null;
        mVideoInputFilter = null;
        mDrawingCache.release();
        mDrawingCacheForBeauty.release();
        mDrawingCacheForVideoBeauty.release();
        mProgram.destroy();
        if (mTexture instanceof MD360VideoTexture) {
            // drop the reference to the video texture
            mTexture = null;
        }
    }

    @Override
    protected boolean removable() {
        return false;
    }

    @Override
    protected MDPosition getModelPosition() {
        // Delegated so the model position follows the active projection mode.
        return mProjectionModeManager.getModelPosition();
    }

    /**
     * A level of zero or less removes nothing; already created filters stay in place.
     */
    public void changeBeautyLevel(int level) {
        if (level > 0) {
            if (mBeautyEffect == null) {
                mBeautyEffect = new MagicBeautyFilter();
                mBeautyEffect.init();
            }
            // The video input filter is created here for any texture type once the level is
            // positive.
            if(mVideoInputFilter == null) {
                // The program now samples the filter's 2D output, no longer the external texture.
                // Before initInGL (no context yet) initInGL makes that choice itself.
                if (mContext != null && mProgram.isOES()) {
                    mProgram.setIsOES(false);
                    mProgram.reCreate(mContext);
                }
                mVideoInputFilter = new VideoNormalInputFilter();
                mVideoInputFilter.init();
            }
        }

        // Bitmap textures have their id reset after a change, so the next frame does not start
        // from an id produced under the old settings.
        if(mTexture instanceof MD360BitmapTexture) {
            mTexture.resetTextureId();
        }
    }

    public void setFilter(MagicFilterType type) {
        // The same type returns early. Otherwise the old filter is destroyed before anything else.
        if (type == mFilterType) {
            return;
        }

        mFilterType = type;
        if (mFilterEffect != null) {
            mFilterEffect.destroy();
            mFilterEffect = null;
        }

        // Before initInGL there is no context, so only the type is stored and initInGL builds the
        // filter later.
        if (mContext == null) {
            return;
        }

        // NONE leaves no named filter. Other types add a 2D intermediate when it is missing,
        // switching the program off OES first so it samples that output.
        if (type != MagicFilterType.NONE) {
            if(mTexture instanceof MD360BitmapTexture) {
                if (mBeautyEffect == null) {
                    if (mProgram.isOES()) {
                        mProgram.setIsOES(false);
                        mProgram.reCreate(mContext);
                    }
                    this.mBeautyEffect = new MagicBeautyFilter();
                    this.mBeautyEffect.init();
                }
            } else if(mTexture instanceof MD360VideoTexture) {
                if(mVideoInputFilter == null) {
                    if (mProgram.isOES()) {
                        mProgram.setIsOES(false);
                        mProgram.reCreate(mContext);
                    }
                    mVideoInputFilter = new VideoNormalInputFilter();
                    mVideoInputFilter.init();
                }
            }

            mFilterEffect = MagicFilterFactory.initFilters(type);
            mFilterEffect.init();
        }

        if(mTexture instanceof MD360BitmapTexture) {
            mTexture.resetTextureId();
        }
    }

    public void changeLensInfo(String lensInfo) {
        // The program is rebuilt when the new lens info differs from the current one or the
        // current one is null; an equal string skips the rebuild.
        if (mProgram == null || mProgram.getLensInfo() == null || !mProgram.getLensInfo().equals(lensInfo)) {
            if (mProgram != null) {
                mProgram.setLensInfo(lensInfo);
                mProgram.reCreate(this.mContext);
            }
        }
    }


    public void setTextureSize(float width, float height){
        // Changes the shared RectF in place, so the next frame's passes use the new size.
        mTextureSize.set(0,0,width,height);
    }
}
