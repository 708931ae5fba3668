/*
 * Draws a texture onto a flat mesh with OpenGL ES 2.0, seen through an orthographic matrix from a
 * private MD360Director subclass. The mesh is a 96 by 96 cell grid. Each constructor builds or
 * receives the vertex, texture-coordinate and index buffers. It then compiles either NativeCodec
 * shaders (when lens info is given) or a built-in passthrough pair, takes the MVP matrix from the
 * director at a fixed position, and calls init to bind locations and attributes. draw uploads the
 * matrices, binds the texture to the target chosen by isHDR and draws indexed triangles. release,
 * resetShader and updateShader swap the program, and init must follow any new program so the
 * cached locations match it.
 */
package com.serenegiant.glutils;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.drarilor.dwpanolib.nativelib.NativeCodec;
import com.drarilor.dwpanolib.vrlib.MD360Director;
import com.drarilor.dwpanolib.vrlib.MD360DirectorFactory;
import com.drarilor.dwpanolib.vrlib.model.MDPosition;
import com.drarilor.dwpanolib.vrlib.strategy.projection.PlaneProjection;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GLStitchDrawer2D implements IDrawer2dES2 {

    private int hProgram;

    /**
     * Attribute and uniform locations cached by init; a name the program lacks gives -1.
     */
    int maPositionLoc;
    int maTextureCoordLoc;
    int muMVPMatrixLoc;
    int muTexMatrixLoc;
    int mGravityMatrixLoc;
    private FloatBuffer pVertex;
    private FloatBuffer pTexCoord;
    private ShortBuffer pIndices;
    /**
     * Either GL_TEXTURE_EXTERNAL_OES or GL_TEXTURE_2D, fixed at construction and used by initTex,
     * draw and resetShader.
     */
    private int mTexTarget;
    /**
     * Fallback viewport size, kept when a constructor gets a width or height of zero or less.
     */
    int mViewWidth = 1920;
    int mViewHeight = 960;
    private float[] vertexs;
    private float[] texcoords;
    private short[] indices;
    /**
     * Both constructors replace this with the director's matrix before init uploads it; setMirror
     * edits entries 0 and 5 in place.
     */
    private float[] mMvpMatrix = new float[]{2.0F, 0.0F, -0.0F, 0.0F, 0.0F, 3.3222222F, 0.0F, 0.0F, 0.0F, 0.0F, -0.004005608F, 0.0F, 0.0F, 0.0F, -0.9867816F, 1.0F};
    /**
     * Identity 3x3 matrix sent as u_GravityMatrix on every draw.
     */
    private float[] mGravityMatrix = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    /**
     * A non-empty value selects the NativeCodec shaders over the built-in pair.
     */
    private String mLensInfo;

    /**
     * GL_TEXTURE_EXTERNAL_OES is the target chosen when isHDR is true.
     */
    public boolean isOES() {
        return mTexTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    /**
     * Must run on a thread with a current GL context, because loadShader and init issue GL calls.
     * A size of zero or less keeps the default: (0, 720) gives a 1920 by 720 viewport.
     */
    public GLStitchDrawer2D(boolean isHDR, String lensInfo, int surfaceWidth, int surfaceHeight) {
        this.generateVertexAndTexcoords();
        this.mLensInfo = lensInfo;
        this.mViewWidth = surfaceWidth <= 0 ? this.mViewWidth : surfaceWidth;
        this.mViewHeight = surfaceHeight <= 0 ? this.mViewHeight : surfaceHeight;
        // The sampler type in the fragment shader must match this target: samplerExternalOES for
        // GL_TEXTURE_EXTERNAL_OES, sampler2D for GL_TEXTURE_2D.
        this.mTexTarget = isHDR ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // The buffers are direct and in native byte order so GL can read them; 4 bytes per float
        // and 2 per short size them.
        this.pVertex = ByteBuffer.allocateDirect(this.vertexs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.pVertex.put(this.vertexs)).position(0);
        ((Buffer) this.pVertex).flip();
        this.pTexCoord = ByteBuffer.allocateDirect(this.texcoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.pTexCoord.put(this.texcoords)).position(0);
        this.pIndices = ByteBuffer.allocateDirect(this.indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        ((Buffer) this.pIndices.put(this.indices)).position(0);
        if (!TextUtils.isEmpty(this.mLensInfo)) {
            // The result of the call with first argument 0 goes into loadShader's vertex slot and
            // the one with 1 into its fragment slot; both calls also receive isHDR and the lens
            // info.
            this.hProgram = GLHelper.loadShader(NativeCodec.nativeGetShader(0, 102, 202, isHDR, this.mLensInfo), NativeCodec.nativeGetShader(1, 102, 202, isHDR, this.mLensInfo));
            if (this.hProgram == 0) {
                Log.e("", "Error compiling program: " + GLES20.glGetProgramInfoLog(this.hProgram));
            }
        } else {
            // The built-in vertex shader applies u_MVPMatrix to positions and uTexMatrix to
            // texture coordinates; the fragment shader samples the texture unchanged, through
            // samplerExternalOES or sampler2D to match mTexTarget.
            this.hProgram = GLHelper.loadShader("#version 100\nuniform mat4 u_MVPMatrix;\nuniform mat4 uTexMatrix;\nattribute highp vec4 a_Position;\nattribute highp vec4 a_TexCoordinate;\nvarying highp vec2 vTextureCoord;\nvoid main() {\n    gl_Position = u_MVPMatrix * a_Position;\n    vTextureCoord = (uTexMatrix * a_TexCoordinate).xy;\n}\n", isHDR ? "#version 100\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES sTexture;\nvarying highp vec2 vTextureCoord;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}" : "#version 100\nprecision mediump float;\nuniform sampler2D sTexture;\nvarying highp vec2 vTextureCoord;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}");
        }

        this.md360Director.setViewport(this.mViewWidth, this.mViewHeight);
        this.md360Director.beforeShot();
        if (!isHDR) {
            // A 180 degree turn around Z flips the image both upside down and left to right; the
            // HDR path leaves the mesh unturned. mPosition is kept because setMvpMatrix shoots
            // again from it.
            this.mPosition = MDPosition.newInstance().setZ(-4.0F).setAngleZ(180.0F);
        } else {
            this.mPosition = MDPosition.newInstance().setZ(-4.0F);
        }

        this.mMvpMatrix = this.md360Director.shotMVPMatrix(this.mPosition);
        // init needs the program, the buffers and the matrix, so it comes last.
        this.init();
    }

    /**
     * Uses caller-built buffers instead of the generated grid. init rewinds vertexBuffer and
     * texCoordBuffer and reads them as packed xyz and uv floats; draw rewinds indexBuffer and
     * takes its limit as the index count.
     */
    public GLStitchDrawer2D(boolean isHDR, String lensInfo, int surfaceWidth, int surfaceHeight, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, ShortBuffer indexBuffer) {
        this.pVertex = vertexBuffer;
        this.pTexCoord = texCoordBuffer;
        this.pIndices = indexBuffer;
        this.mLensInfo = lensInfo;
        this.mViewWidth = surfaceWidth <= 0 ? this.mViewWidth : surfaceWidth;
        this.mViewHeight = surfaceHeight <= 0 ? this.mViewHeight : surfaceHeight;
        this.mTexTarget = isHDR ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        if (!TextUtils.isEmpty(this.mLensInfo)) {
            this.hProgram = GLHelper.loadShader(NativeCodec.nativeGetShader(0, 102, 202, isHDR, this.mLensInfo), NativeCodec.nativeGetShader(1, 102, 202, isHDR, this.mLensInfo));
            if (this.hProgram == 0) {
                Log.e("", "Error compiling program: " + GLES20.glGetProgramInfoLog(this.hProgram));
            }
        } else {
            this.hProgram = GLHelper.loadShader("#version 100\nuniform mat4 u_MVPMatrix;\nuniform mat4 uTexMatrix;\nattribute highp vec4 a_Position;\nattribute highp vec4 a_TexCoordinate;\nvarying highp vec2 vTextureCoord;\nvoid main() {\n    gl_Position = u_MVPMatrix * a_Position;\n    vTextureCoord = (uTexMatrix * a_TexCoordinate).xy;\n}\n", isHDR ? "#version 100\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES sTexture;\nvarying highp vec2 vTextureCoord;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}" : "#version 100\nprecision mediump float;\nuniform sampler2D sTexture;\nvarying highp vec2 vTextureCoord;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}");
        }

        this.md360Director.setViewport(this.mViewWidth, this.mViewHeight);
        this.md360Director.beforeShot();
        if (!isHDR) {
            this.mPosition = MDPosition.newInstance().setZ(-4.0F).setAngleZ(180.0F);
        } else {
            this.mPosition = MDPosition.newInstance().setZ(-4.0F);
        }

        this.mMvpMatrix = this.md360Director.shotMVPMatrix(this.mPosition);
        this.init();
    }

    /**
     * Builds 97 by 97 = 9409 vertices, so vertexs holds 9409 x 3 = 28227 floats and texcoords 9409
     * x 2 = 18818. Positions span x from -0.5 to 0.5 and y from -0.25 to 0.25 at z = 0. The
     * largest index, 9408, fits in a short.
     */
    private void generateVertexAndTexcoords() {
        this.vertexs = new float[28227];
        this.texcoords = new float[18818];
        this.indices = new short[56454];
        int ih = 96;
        int iw = 96;
        int texCoordIndex = 0;
        int vertexIndex = 0;
        int indicesIndex = 0;
        float fW = 1.0F / (float) iw;
        float fH = 1.0F / (float) ih;
        float f = 1.0F;

        int i;
        int j;
        for (i = 0; i < ih + 1; ++i) {
            for (j = 0; j < iw + 1; ++j) {
                this.vertexs[vertexIndex++] = ((float) j * fW - 0.5F) * f;
                // Halving y gives the mesh a 2:1 shape, the same as the plane calculator's 2 by 1
                // rectangle.
                this.vertexs[vertexIndex++] = ((float) i * fH - 0.5F) * f / 2.0F;
                this.vertexs[vertexIndex++] = 0.0F;
                this.texcoords[texCoordIndex++] = (float) j * fW;
                // v falls from 1 on the bottom row to 0 on the top, the reverse of y; row i = 48
                // gives y = 0 and v = 0.5.
                this.texcoords[texCoordIndex++] = 1.0F - (float) i * fH;
                // Only vertices with i and j below 96 start a cell, so the last row and column
                // supply vertices but no triangles.
                if (i < ih && j < iw) {
                    // Each cell gives two triangles; for i = 0, j = 0 the indices are 1, 97, 0 and
                    // 1, 98, 97. Both are counter-clockwise in model space, which matters once
                    // draw enables GL_CULL_FACE under the default cull settings.
                    int temp = (i + 1) * (iw + 1) + j;
                    this.indices[indicesIndex++] = (short) (i * (iw + 1) + j + 1);
                    this.indices[indicesIndex++] = (short) temp;
                    this.indices[indicesIndex++] = (short) (i * (iw + 1) + j);
                    this.indices[indicesIndex++] = (short) (i * (iw + 1) + j + 1);
                    this.indices[indicesIndex++] = (short) ((i + 1) * (iw + 1) + j + 1);
                    this.indices[indicesIndex++] = (short) ((i + 1) * (iw + 1) + j);
                }
            }
        }

    }

    /**
     * Makes the program current and looks up every location by name, so it must follow each change
     * of hProgram and needs a current GL context.
     */
    private void init() {
        GLES20.glUseProgram(this.hProgram);
        this.maPositionLoc = GLES20.glGetAttribLocation(this.hProgram, "a_Position");
        this.maTextureCoordLoc = GLES20.glGetAttribLocation(this.hProgram, "a_TexCoordinate");
        this.muMVPMatrixLoc = GLES20.glGetUniformLocation(this.hProgram, "u_MVPMatrix");
        // The built-in shaders do not declare u_GravityMatrix, so with them this is -1 and GL
        // ignores draw's 3x3 upload.
        this.mGravityMatrixLoc = GLES20.glGetUniformLocation(this.hProgram, "u_GravityMatrix");
        // Only the built-in passthrough shaders declare uTexMatrix; elsewhere this is -1.
        this.muTexMatrixLoc = GLES20.glGetUniformLocation(this.hProgram, "uTexMatrix");
        GLES20.glUniformMatrix4fv(this.muMVPMatrixLoc, 1, false, this.mMvpMatrix, 0);
        ((Buffer) this.pVertex).position(0);
        // A stride of 0 means tightly packed xyz.
        GLES20.glVertexAttribPointer(this.maPositionLoc, 3, GLES20.GL_FLOAT, false,  0, this.pVertex);
        ((Buffer) this.pTexCoord).position(0);
        GLES20.glVertexAttribPointer(this.maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 0, this.pTexCoord);
        GLES20.glEnableVertexAttribArray(this.maPositionLoc);
        GLES20.glEnableVertexAttribArray(this.maTextureCoordLoc);
    }

    /**
     * Sets signs on the diagonal entries for x (index 0) and y (index 5). Modes 1 and 3 make x
     * negative, modes 2 and 3 make y negative, mode 0 makes both positive, and any other mode
     * changes nothing. Negating one axis reverses triangle winding, which matters with culling on.
     */
    private void setMirror(int mode) {
        switch(mode) {
            case 0:
                this.mMvpMatrix[0] = Math.abs(this.mMvpMatrix[0]);
                this.mMvpMatrix[5] = Math.abs(this.mMvpMatrix[5]);
                break;
            case 1:
                this.mMvpMatrix[0] = -Math.abs(this.mMvpMatrix[0]);
                this.mMvpMatrix[5] = Math.abs(this.mMvpMatrix[5]);
                break;
            case 2:
                this.mMvpMatrix[0] = Math.abs(this.mMvpMatrix[0]);
                this.mMvpMatrix[5] = -Math.abs(this.mMvpMatrix[5]);
                break;
            case 3:
                this.mMvpMatrix[0] = -Math.abs(this.mMvpMatrix[0]);
                this.mMvpMatrix[5] = -Math.abs(this.mMvpMatrix[5]);
        }

    }

    public int initTex() {
        return GLHelper.initTex(this.mTexTarget, GLES20.GL_NEAREST);
    }

    public void deleteTex(int texId) {
        GLHelper.deleteTex(texId);
    }

    /**
     * Does nothing once release has set hProgram to -1. Being synchronized with updateShader(vs,
     * fs) keeps the program from being swapped mid-frame. texMatrix must hold 16 floats from
     * offset.
     */
    public synchronized void draw(int texId, float[] texMatrix, int offset) {
        if (this.hProgram >= 0) {
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glUseProgram(this.hProgram);
            GLES20.glViewport(0, 0, this.mViewWidth, this.mViewHeight);
            GLES20.glUniformMatrix4fv(this.muMVPMatrixLoc, 1, false, this.mMvpMatrix, 0);
            GLES20.glUniformMatrix3fv(this.mGravityMatrixLoc, 1, false, this.mGravityMatrix, 0);
            GLES20.glUniformMatrix4fv(this.muTexMatrixLoc, 1, false, texMatrix, offset);
            // Attribute state belongs to the GL context, which other drawers share, and the end of
            // each draw disables the arrays, so both are set again for every frame.
            GLES20.glVertexAttribPointer(this.maPositionLoc, 3, GLES20.GL_FLOAT, false, 0, this.pVertex);
            GLES20.glVertexAttribPointer(this.maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 0, this.pTexCoord);
            GLES20.glEnableVertexAttribArray(this.maPositionLoc);
            GLES20.glEnableVertexAttribArray(this.maTextureCoordLoc);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.mTexTarget, texId);
            ((Buffer) this.pIndices).position(0);
            // The rewind above makes glDrawElements start at the first index, and the buffer's
            // limit gives the count.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.pIndices.limit(), GLES20.GL_UNSIGNED_SHORT, this.pIndices);
            // Disabling the arrays and unbinding the texture and program leaves none of this
            // drawer's state in the shared context.
            GLES20.glDisableVertexAttribArray(this.maPositionLoc);
            GLES20.glDisableVertexAttribArray(this.maTextureCoordLoc);
            GLES20.glBindTexture(this.mTexTarget, 0);
            GLES20.glUseProgram(0);
        }
    }

    public void draw(ITexture t) {
        // Passes the texture's own matrix, read from offset 0.
        this.draw(t.getTexture(), t.getTexMatrix(), 0);
    }

    public void draw(TextureOffscreen t) {
        this.draw(t.getTexture(), t.getTexMatrix(), 0);
    }

    public void getMvpMatrix(float[] matrix, int offset) {
        // matrix needs room for 16 floats from offset, otherwise arraycopy throws.
        System.arraycopy(this.mMvpMatrix, 0, matrix, offset, 16);
    }

    public float[] getMvpMatrix() {
        // Returns the live array, so changes to it reach the next draw.
        return this.mMvpMatrix;
    }

    /**
     * Takes a fresh director matrix at mPosition and then overwrites all 16 entries with the
     * caller's, so the caller's values are what draw uploads.
     */
    public IDrawer2D setMvpMatrix(float[] matrix, int offset) {
        this.md360Director.setViewport(this.mViewWidth, this.mViewHeight);
        this.mMvpMatrix = this.md360Director.shotMVPMatrix(this.mPosition);
        System.arraycopy(matrix, offset, this.mMvpMatrix, 0, 16);
        return this;
    }

    public int glGetAttribLocation(String name) {
        // Leaves this program current.
        GLES20.glUseProgram(this.hProgram);
        return GLES20.glGetAttribLocation(this.hProgram, name);
    }

    public int glGetUniformLocation(String name) {
        GLES20.glUseProgram(this.hProgram);
        return GLES20.glGetUniformLocation(this.hProgram, name);
    }

    public void glUseProgram() {
        GLES20.glUseProgram(this.hProgram);
    }

    /**
     * Setting -1 makes draw a no-op and makes a second release skip glDeleteProgram.
     */
    public void release() {
        if (this.hProgram >= 0) {
            GLES20.glDeleteProgram(this.hProgram);
        }

        this.hProgram = -1;
    }

    /**
     * Drops any lens shader for the built-in pair; isOES picks the sampler that matches the
     * texture target, and init then rebinds the locations.
     */
    public void resetShader() {
        this.release();
        this.hProgram = GLHelper.loadShader("#version 100\nuniform mat4 u_MVPMatrix;\nuniform mat4 uTexMatrix;\nattribute highp vec4 a_Position;\nattribute highp vec4 a_TexCoordinate;\nvarying highp vec2 vTextureCoord;\nvoid main() {\n    gl_Position = u_MVPMatrix * a_Position;\n    vTextureCoord = (uTexMatrix * a_TexCoordinate).xy;\n}\n", this.isOES() ? "#version 100\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES sTexture;\nvarying highp vec2 vTextureCoord;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}" : "#version 100\nprecision mediump float;\nuniform sampler2D sTexture;\nvarying highp vec2 vTextureCoord;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}");
        this.init();
    }

    /**
     * Pairs fs with the built-in vertex shader, which hands coordinates to fs through the varying
     * vTextureCoord.
     */
    public void updateShader(String fs) {
        this.updateShader("#version 100\nuniform mat4 u_MVPMatrix;\nuniform mat4 uTexMatrix;\nattribute highp vec4 a_Position;\nattribute highp vec4 a_TexCoordinate;\nvarying highp vec2 vTextureCoord;\nvoid main() {\n    gl_Position = u_MVPMatrix * a_Position;\n    vTextureCoord = (uTexMatrix * a_TexCoordinate).xy;\n}\n", fs);
    }

    /**
     * init looks up a_Position, a_TexCoordinate, u_MVPMatrix and uTexMatrix by name, so a custom
     * vs should keep those names.
     */
    public synchronized void updateShader(String vs, String fs) {
        this.release();
        this.hProgram = GLHelper.loadShader(vs, fs);
        this.init();
    }

    /**
     * The camera position used for the MVP shot; set in both constructors and reused by
     * setMvpMatrix.
     */
    private MDPosition mPosition;
    /**
     * Declared before md360Director: field initializers run in textual order before the
     * constructor body, so this is set whenever the director's updateProjection reads it.
     */
    private PlaneProjection.PlaneScaleCalculator mPlaneCalculator = new PlaneProjection.PlaneScaleCalculator(207, new RectF(0.0F, 0.0F, 2.0F, 1.0F));
    /**
     * Created by field initialization, so it exists before either constructor calls setViewport.
     */
    private MD360Director md360Director = (new OrthogonalDirectorFactory()).createDirector(0);

    /**
     * Director with an orthographic projection; its empty overrides drop drag and sensor input, so
     * the view stays fixed.
     */
    private class OrthogonalDirector extends MD360Director {
        private OrthogonalDirector(MD360Director.Builder builder) {
            super(builder);
        }

        public void setDeltaX(float delta) {
        }

        public void setDeltaY(float delta) {
        }

        public void updateSensorMatrix(float[] sensorMatrix) {
        }

        /**
         * Fits the plane calculator to the current viewport ratio and centers the box on the
         * origin. A 2 by 1 result gives left -1, right 1, bottom -0.5 and top 0.5, with the far
         * plane at 500.
         */
        protected void updateProjection() {
            GLStitchDrawer2D.this.mPlaneCalculator.setViewportRatio(this.getRatio());
            GLStitchDrawer2D.this.mPlaneCalculator.calculate();
            float left = -GLStitchDrawer2D.this.mPlaneCalculator.getViewportWidth() / 2.0F;
            float right = GLStitchDrawer2D.this.mPlaneCalculator.getViewportWidth() / 2.0F;
            float bottom = -GLStitchDrawer2D.this.mPlaneCalculator.getViewportHeight() / 2.0F;
            float top = GLStitchDrawer2D.this.mPlaneCalculator.getViewportHeight() / 2.0F;
            Matrix.orthoM(this.getProjectionMatrix(), 0, left, right, bottom, top, this.getNear(), 500.0F);
        }
    }

    private class OrthogonalDirectorFactory extends MD360DirectorFactory {
        OrthogonalDirectorFactory() {
        }

        /**
         * index is ignored; each call builds a new director with default builder settings.
         */
        public MD360Director createDirector(int index) {
            return new OrthogonalDirector(new MD360Director.Builder());
        }
    }
}
