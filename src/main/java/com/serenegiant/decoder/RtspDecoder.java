/*
 * Decodes H.264 (AVC) frames handed in through putVideoData and renders them to a Surface with
 * Android MediaCodec on a background thread. initial starts the codec with codec-specific data
 * chosen by frame height, then starts a loop. On each pass the loop feeds at most one queued frame
 * to an input buffer. Once the render interval has passed, it drains one output buffer and renders
 * it. The frame queue is shared by the producer and the decode thread, and stopRunning clears it
 * and ends the loop. release afterwards frees the codec and surface, and start failures or decode
 * errors go to OnHWDecodeFailedListener.
 */
package com.serenegiant.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class RtspDecoder {

    /**
     * OR-ed into mFlags when an empty frame is queued as end of stream; mFlags then no longer
     * equals the present-render value alone, so the loop's equality test stops rendering.
     */
    private static final int FLAG_CORE_CODEC_INPUT_EOS = 0x00000008;
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;

    private static final String TAG = "RTSPDecoder";

    public static final int DECODE_HW_MODE = 0;
    public static final int DECODE_SW_MODE = 1;

    private Object mSync = new Object();
    /**
     * Holds up to 10000 frames; putVideoData blocks when it is full, and an empty array marks end
     * of stream.
     */
    private BlockingQueue<byte[]> video_data_Queue=new ArrayBlockingQueue(10000);
    private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private Surface surface;
    private MediaFormat mInputFormat;
    private MediaCodec video_decoder;
    private boolean isRunning;
    private Thread mDecodeThread;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    /**
     * Set once the codec reports its first output format.
     */
    private boolean isReady = false;
    private int fps;
    public static final int P960 = 101;
    public static final int p1280 = 102;
    /**
     * Defaults used by the one-argument constructor.
     */
    private int mInputWidth = 1920;
    private int mInputHeight = 960;
    /**
     * Stays false until the first SPS-led frame is written; until then every other frame is
     * dropped.
     */
    private boolean mCSDSended = false;
    private boolean sawOutputEOS = false;

    /**
     * Measures milliseconds since start(); a start time of 0 means not started.
     */
    private static class SystemClock
    {
        private long mStartTimeMs;

        public long getCurrentTimeMs()
        {
            return System.currentTimeMillis() - mStartTimeMs;
        }

        public boolean isStarted()
        {
            return mStartTimeMs != 0;
        }

        public void reset()
        {
            mStartTimeMs = 0;
        }

        public void start()
        {
            mStartTimeMs = System.currentTimeMillis();
        }
    }

    /**
     * Bit field: 0x10 is set when a decoded frame is parked for rendering, 0x08 after input end of
     * stream.
     */
    public int mFlags;
    /**
     * Index of the one decoded output buffer waiting to be rendered, or -1 when none is held.
     */
    private int mPendingRenderBuffer = -1;
    /**
     * Wall-clock time before which the loop neither drains nor renders; renderFrame moves it
     * forward.
     */
    private long mNextRenderTime;
    /**
     * Minimum milliseconds between renders, changed by setFPS.
     */
    private long mLeastRenderIntervalMs = 15;
    private SystemClock mSystemClock = new SystemClock();

    private byte[] mSps =  new byte[]{0x00, 0x00, 0x00, 0x01, 0x67, 0x64, 0x00, 0x33, (byte) 0xac, 0x1b, 0x45, (byte) 0x81, 0x68, 0x16, (byte) 0xe8, 0x40, 0x00, 0x00, (byte) 0xfa, 0x00, 0x00, 0x3a, (byte) 0x98, 0x01};
    private byte[] mPps = new byte[]{0x00, 0x00, 0x00, 0x01, 0x68, (byte) 0xe9, 0x23, (byte) 0xCB};
    /**
     * Stored prefix for height 960; its length (21 bytes) becomes mOffset.
     */
    private byte[] mSpsPps0 = new byte[]{0x00, 0x00, 0x00, 0x01, 0x67, 0x42, 0x00, 0x28, (byte) 0xF4, 0x03, (byte) 0xC0, 0x3C, (byte) 0x88,0x00, 0x00, 0x00, 0x01, 0x68, (byte) 0xCE, 0x38, (byte) 0x80};
    private byte[] mSpsPps;
    private int mOffset0 = mSpsPps0.length;

    /**
     * Stored prefix for height 1280; its length is 22 bytes.
     */
    private byte[] mSpsPps1 = new byte[]{0x00, 0x00, 0x00, 0x01, 0x67, 0x42, 0x00, 0x28, (byte) 0xF4, 0x01, 0x40, 0x05, (byte)0x08, (byte)0x80, 0x00, 0x00, 0x00, 0x01, 0x68, (byte) 0xCE, 0x38, (byte) 0x80};
    private int mOffset1 = mSpsPps1.length;
    /**
     * Number of leading bytes skipped from each SPS-led frame; stays 0 unless the height is 960 or
     * 1280.
     */
    private int mOffset;

    private OnHWDecodeFailedListener mOnHWDecodeFailedListener;

    public interface OnHWDecodeFailedListener
    {
        public void onHWDecodeFailed();
    }

    /**
     * Keeps height 960 for the format, but mSpsPps stays null and mOffset 0, so frames go in
     * whole.
     */
    public RtspDecoder(Surface surface){
        this.surface = surface;
    }

    /**
     * Heights other than 960 or 1280 leave mSpsPps null and mOffset 0, and startHWDecode then sets
     * no csd-0. For 1920x1280, mSpsPps1 is chosen and mOffset becomes 22.
     */
    public RtspDecoder(Surface surface, int width, int height){
        this.surface = surface;
        mInputWidth = width;
        mInputHeight = height;
        if( mInputHeight  == 960 ){
            mSpsPps = mSpsPps0;
            mOffset = mOffset0 ;
        }else if( mInputHeight  == 1280 ){
            mSpsPps = mSpsPps1;
            mOffset = mOffset1;
        }
    }

    /**
     * Polls the codec once with timeout 0 and returns -10 when nothing is ready, otherwise 0; the
     * loop ignores the value. A real buffer index is parked through putFrame for the loop to
     * render.
     */
    private int drainOutput(){
        MediaCodec.BufferInfo info;
        info = new MediaCodec.BufferInfo();
        int outputIndex = video_decoder.dequeueOutputBuffer(info, 0);
        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER){
           return -10;
        }

        boolean eos = (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        if (eos){
            Log.i("RtspDecoder", "decode output END_OF_STREAM");
        }else {
            // Before Lollipop, buffers are reached through arrays the codec can replace.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Refresh the output buffer array after the codec replaced it.
                    outputBuffers = video_decoder.getOutputBuffers();
                    Log.i("RtspDecoder", "decoder output buffers changed");
                    return 0;
                }
            }
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = video_decoder.getOutputFormat();
                isReady = true;
                Log.i("RtspDecoder", "decoder output format changed: " + newFormat);
                return 0;
            }
            // Any other negative status is only logged.
            if (outputIndex < 0){
                Log.i("RtspDecoder", "decoder output drain return: " + outputIndex);
                return 0;
            }

            putFrame(outputIndex);
            mFlags |= 0x00000010;    // FLAG_PRESENT_RENDER_BUFFER
        }
        return 0;
    }

    private boolean isFrameAvailable(){
        return (mPendingRenderBuffer != -1);

    }

    /**
     * Holds one frame at a time; a second frame before renderFrame throws.
     */
    private void putFrame(int index){
        if(mPendingRenderBuffer != -1){
            throw new IndexOutOfBoundsException("one frame is in render list now: " + mPendingRenderBuffer);
        }

        mPendingRenderBuffer = index;
    }

    /**
     * Releasing with render set to true sends the buffer to the surface. With a 25 ms interval,
     * the next drain waits at least 25 ms, so at most about 40 frames per second are shown.
     */
    private void renderFrame(){
        if (mPendingRenderBuffer == -1){
            throw new IllegalStateException("renderFrame in frame list empty state");
        }

        video_decoder.releaseOutputBuffer(mPendingRenderBuffer, true);
        mPendingRenderBuffer = -1;
        mNextRenderTime = System.currentTimeMillis() + mLeastRenderIntervalMs;
    }


    /**
     * The loop never sleeps: it keeps feeding input and drains only when mNextRenderTime has
     * passed. An InterruptedException or codec IllegalStateException ends it.
     */
    private void runDecodeVideoThread() {
        mDecodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning){
                    try{
                        fillInputBuffer();
                        if((System.currentTimeMillis() >= mNextRenderTime )){
                            drainOutput();
                            if (mFlags == 0x00000010  && isFrameAvailable()){    // FLAG_PRESENT_RENDER_BUFFER
                                renderFrame();
                            }
                        }
                    }catch (InterruptedException | IllegalStateException e) {
                        Log.e("RtspDecoder", "hardware decode return error " + e);
                        // Checking isRunning keeps errors raised during stopRunning from being
                        // reported as decode failures.
                        if (isRunning && mOnHWDecodeFailedListener != null) mOnHWDecodeFailedListener.onHWDecodeFailed();
                        break;
                    }
                }
                Log.i(TAG, "decode running finished!");
            }
        });
        mDecodeThread.start();

    }

    /**
     * Called from initial under mSync. Only heights 960 and 1280 get a csd-0 entry in the format.
     */
    private void startHWDecode() {
        // Without a surface nothing starts and isRunning stays false.
        if(surface == null){
            return;
        }
        mInputFormat = MediaFormat.createVideoFormat(MIME, mInputWidth, mInputHeight);
        if(mInputHeight == 960){
            mInputFormat.setByteBuffer("csd-0", ByteBuffer.wrap(mSpsPps0));  // csd: sps+pps
        }else if(mInputHeight == 1280){
            mInputFormat.setByteBuffer("csd-0", ByteBuffer.wrap(mSpsPps1));  // csd: sps+pps
        }

        try {
            // A codec left by stopRunning() without release() is freed before it is replaced.
            if (video_decoder != null) video_decoder.release();
            video_decoder = MediaCodec.createDecoderByType(MIME); // 创建MediaCodec对象
            if(video_decoder == null)
                return;

            video_decoder.configure(mInputFormat, surface, null, 0);  //配置MediaCode
            video_decoder.start();      //调用start之后才可以调用buffer相关接口的函数
            // Starts the clock that stopRunning resets.
            mSystemClock.start();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                inputBuffers = video_decoder.getInputBuffers();
                outputBuffers = video_decoder.getOutputBuffers();
            }
            // Set before the thread starts so its loop condition is already true.
            isRunning = true;
            runDecodeVideoThread();
        } catch (IOException e) {
            video_data_Queue.clear();
            Log.e("RtspDecoder", "create decoder failed: " + e);
            e.printStackTrace();
        }catch (IllegalStateException e){
            video_data_Queue.clear();
            Log.e("RtspDecoder", "codec IllegalStateException occurred when start: "+e);
            e.printStackTrace();
            video_decoder.release();
        }catch (IndexOutOfBoundsException e) {
            video_data_Queue.clear();
            Log.e("RtspDecoder", "codec IllegalStateException occurred when start: " + e);
            e.printStackTrace();
            video_decoder.release();
        }
        // isRunning is still false here only after a caught exception; the early returns above
        // skip this report.
        if (!isRunning && mOnHWDecodeFailedListener != null) mOnHWDecodeFailedListener.onHWDecodeFailed();
    }

    /**
     * Timestamps come from the monotonic clock in microseconds, not from the stream.
     */
    protected long getPTSUs() {
        return System.nanoTime() / 1000L;
    }

    /**
     * Called from the decode loop and never blocks. Each call handles at most one frame: it drops
     * it, leaves it queued, ends the stream, or writes it to an input buffer.
     */
    public void fillInputBuffer() throws InterruptedException {
        long ts = mSystemClock.getCurrentTimeMs();

        byte[] data;
        int offset = 0;
        int nalType;
        int bufIndex;

        // The frame is only looked at here and taken once an input buffer holds it. Under the same
        // lock that stopRunning's clear uses, take() always finds that frame and does not block.
        synchronized(video_data_Queue){
            if(!video_data_Queue.isEmpty()){
                data = video_data_Queue.peek();
                // Reads the byte after a 4-byte start code. The low 5 bits are the H.264 NAL unit
                // type, and 7 marks a frame that starts with an SPS. A frame shorter than five
                // bytes (an empty one ends the stream) has no type.
                nalType = data.length > 4 ? data[4] & 0x1f : 0;
                // The H.264 NAL type of an SPS is 7, and only frames with it skip mOffset leading
                // bytes.
                if (nalType == 7){
                    offset = mOffset;
                } else if (!mCSDSended) {
                    video_data_Queue.take();
                    Log.e("RtspDecoder","first input buffer is not IFrame, wait for next Iframe.");
                    return;
                }
            }else {
                return;
            }

            // With timeout 0 this returns a negative value at once when every input buffer is in
            // use.
            bufIndex = video_decoder.dequeueInputBuffer(0);
            // No input buffer is free right now, so the frame stays queued for the next pass.
            if (bufIndex < 0){
                return;
            }
            video_data_Queue.take();

            // ArrayBlockingQueue rejects null elements, so only an empty array reaches this
            // branch.
            if(data == null || data.length == 0) {
                mFlags |= FLAG_CORE_CODEC_INPUT_EOS;
                video_decoder.queueInputBuffer(bufIndex,
                        0,
                        0,
                        0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                Log.i("RtspDecoder", "codec input eos");
                return;
            }
        }

        ByteBuffer buf;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            buf = inputBuffers[bufIndex];
        }else {
            buf = video_decoder.getInputBuffer(bufIndex);
        }

        // Resets position and limit so the frame is written from the buffer's start.
        buf.clear();

        // This runs only once, on the first SPS-led frame. The stored prefix replaces the bytes
        // skipped by offset. Later SPS-led frames have those bytes skipped with nothing put in
        // their place. Without a stored prefix (offset 0) the frame goes in whole.
        if (!mCSDSended){
            Log.e("RtspDecode_Debug", "IFrame Data:" + data[0] + " " + data[1] + " " + data[2] + " " + data[3] + " " + data[4] + " " + data[5] + " " + data[6] + " ");
            if (mSpsPps != null) buf.put(mSpsPps);
            mCSDSended = true;
        }
        // For height 1280 and a 5000-byte SPS-led frame, the first write is 22 prefix bytes plus
        // bytes 22 to 4999, 5000 in all. A later SPS-led frame of that size gives 4978 bytes, and
        // a non-SPS frame goes in whole.
        buf.put(data, offset, data.length - offset);
        // Sets the limit to the bytes written, so remaining() is the size handed to the codec.
        buf.flip();
        // Only SPS-led frames are flagged as key frames.
        if (nalType == 7){
            video_decoder.queueInputBuffer(bufIndex,
                    0,
                    buf.remaining(),
                    getPTSUs(),
                    MediaCodec.BUFFER_FLAG_KEY_FRAME); //通知MediaDecode解码该帧
        }else
            video_decoder.queueInputBuffer(bufIndex,
                    0,
                    buf.remaining(),
                    getPTSUs(),
                    0); //通知MediaDecode解码该帧
    }

    public int getFPS() {
        return fps;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Ignored while running; only DECODE_HW_MODE starts anything.
     */
    public void initial(int decodeMode){
        if(isRunning)
            return;

        if(decodeMode == DECODE_HW_MODE){
            synchronized (mSync) {
                startHWDecode();
            }
        }
    }

    public boolean isRunning(){
        return isRunning;
    }

    /**
     * Blocks while 10000 frames are queued; if interrupted, the frame is lost.
     */
    public void putVideoData(byte[] video_data){
        try {
            // Not under the queue's lock: put() waits here for room while the decode thread,
            // which takes frames under that lock, goes on.
            video_data_Queue.put(video_data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception is only printed, and the steps after the one that failed are skipped.
     */
    public void release(){
        try {
            synchronized(mSync) {
                video_decoder.stop();
                surface.release();
                video_decoder.release();
                video_decoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a frame rate to a render interval, e.g. 30 gives 25 ms and 20 gives 40 ms; any unlisted
     * rate gives 10 ms.
     */
    public void setFPS(int fps) {
        if (fps == 30)
            mLeastRenderIntervalMs = 25;
        else
            mLeastRenderIntervalMs = (fps == 25) ? 30 :
                                     (fps == 20) ? 40 :
                                     (fps == 15) ? 50 :
                                     (fps == 10) ? 80 : 10;
        Log.i("RtspDecoder", "fps set to " + fps + " -> least render interval set to " + mLeastRenderIntervalMs);
    }

    public void setOnHWDecodeFailedListener(OnHWDecodeFailedListener listener) {
        mOnHWDecodeFailedListener = listener;
    }

    /**
     * A running codec is switched to the new surface (API 23 and later), then the previously
     * held surface is released and replaced.
     */
    public void setSurface(Surface surface) {
        synchronized(mSync){
            if (isRunning && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) video_decoder.setOutputSurface(surface);
               if(this.surface != null){
                this.surface.release();
                this.surface = null;
            }
            // The stored surface is the one the next startHWDecode configures.
            this.surface = surface;
        }
    }

    /**
     * This ends the decode loop, waiting for its current pass, and drops queued frames. The codec
     * stays allocated until release().
     */
    public void stopRunning(){
        if(!isRunning){
            return;
        }
        // Resetting the start time makes isStarted report false until the next start.
        mSystemClock.reset();
        synchronized (video_data_Queue )
        {
            video_data_Queue.clear();
        }
        // Cleared under mSync so it cannot change during initial or setSurface.
        synchronized (mSync){
            isRunning=false;
        }
        try {
            // The loop ends after its current pass; take() runs under the queue's lock on a frame
            // already seen, so the join does not wait on an empty queue.
            mDecodeThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
