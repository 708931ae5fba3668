/*
 * Runs media processing jobs for TransTask objects, each on its own named thread. Still pictures
 * get an optional filter and beauty pass and a thumbnail, and on request a resized share copy with
 * EXIF and scaled metadata plus a round notice image. Video gets either a filtered thumbnail or a
 * full transcode, and stitch jobs render a panorama through MagicStitchFilter and save it with a
 * thumbnail and EXIF. Every GPU pass goes through a fresh GLOffFilterEnv sized to its input and
 * tagged with the calling thread's name. Results go to the single VideoTaskListener held by the
 * singleton, and the share size lives in static fields, so all jobs share both.
 */
package com.dorritix.xftool.util.transtool;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import app.media.GlobalHelper;
import app.media.util.Logger;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.XMPMeta;

import com.drarilor.dwpanolib.transcode.MediaTranscoder;
import com.drarilor.dwpanolib.transcode.format.MediaFormatStrategyPresets;
import com.drarilor.dwpanolib.transcode.offscreen.GLOffFilterEnv;
import com.drarilor.dwpanolib.vrlib.filters.gpuimage.GPUImageFilter;
import com.drarilor.dwpanolib.vrlib.filters.magic.MagicBeautyFilter;
import com.drarilor.dwpanolib.vrlib.filters.stitch.MagicStitchFilter;
import com.drarilor.dwpanolib.vrlib.filters.utils.MagicParams;
import com.dorritix.xftool.util.AppConfig;
import com.dorritix.xftool.util.metadata.MetadataWriter;
import com.dorritix.xftool.util.metadata.ScaledImageSource;
import com.mimevex.m.pano.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MediaTransTool{

    /**
     * Picture job. It reads the task's file from GlobalHelper.transDir rather than from the task's
     * input path, runs the filter and then beauty at the decoded size, and saves a centre-cropped
     * 600x300 thumbnail. With shareFlag it also writes the share and notice images, then calls
     * onFinish.
     */
    class PicTransThread extends Thread{
        private TransTask task;
        private String filterName;
        private int filterLevel;
        private boolean shareFlag;

        public PicTransThread(TransTask task, String filterName, int filterLevel, boolean shareFlag){
            this.task = task;
            this.filterName = filterName;
            this.filterLevel = filterLevel;
            this.shareFlag = shareFlag;
        }

        public void run() {
            // A null task ends the thread with no callback.
            if(task == null)
                return;

            Logger.info("XFTransTool","TransPicThread()  trans  start ----------- "+currentThread().getName());

            String path = GlobalHelper.transDir+File.separator+task.getName();

            //原始尺寸
            Bitmap bmp = BitmapFactory.decodeFile(path);
            // A picture that is missing or can't be decoded ends the job with onPictureFailed, as a
            // failed pass does below.
            if (bmp == null) {
                if(listener != null){
                    listener.onPictureFailed(task);
                }
                return;
            }

            int width = bmp.getWidth();
            int height = bmp.getHeight();

            //滤镜
            if(!filterName.equals("NONE")){
                // Reached only when filterName is not "NONE". A null filterName throws on the
                // equals test above, whereas the video thumbnail and stitch paths test for null
                // first.
                Bitmap fBmp = applyFilter(task.getContext(), getName(), bmp, width, height, filterName);
                // The source is recycled whether or not the pass produced a result.
                bmp.recycle();
                bmp = fBmp;
            }

            //美颜
            // Skipped when the filter pass failed, so its null result reaches the check below.
            if(filterLevel != 0 && bmp != null){
                // getName() is this thread's name, which transPicFile sets to the task name, and
                // it is handed to the GL environment as its owner.
                Bitmap fBmp = applyBeauty(task.getContext(), getName(), bmp, width, height, filterLevel);
                bmp.recycle();
                bmp = fBmp;
            }

            // A missing result ends the job with onPictureFailed, and nothing is written.
            if (bmp == null) {
                Logger.warn("XFTransTool","TransPicThread()  trans  error target == null");
                if(listener != null){
                    listener.onPictureFailed(task);
                }
                return;
            }

            //缩略图
            Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(bmp, 600, 300);

            //保存缩略图
            saveBitmap(thumbBmp, task.getThumbPath(), false);

            //分享
            String sharePath = "";
            // Both paths stay empty when shareFlag is false, and onFinish receives them either
            // way.
            String noticePath = "";

            if(shareFlag){

                // One timestamp serves both files, so the share and notice images differ only in
                // their share_ and crop_ prefixes.
                String fileName = GlobalHelper.formatDate(new Date(System.currentTimeMillis()),"yyyyMMdd_HHmmsss");

                sharePath = GlobalHelper.rootDir+File.separator+"share_"+fileName+".ljpg";
                noticePath = GlobalHelper.rootDir+File.separator+"crop_"+fileName+".ljpg";

                //分享缩放比例
                if(targetWidth != 3008){
                    // Each axis is scaled on its own, so the output is exactly targetWidth by
                    // targetHeight whatever the source ratio. For example, a 6000x3000 picture
                    // with a 1920x960 target gives ratios of 0.32 on both axes.
                    float wRatio = (float)targetWidth/width;
                    float hRatio = (float)targetHeight/height;

                    //计算变化矩阵
                    Matrix matrix = new Matrix();
                    matrix.postScale(wRatio, hRatio);

                    // Passing true makes createBitmap filter the source while scaling.
                    Bitmap transBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);

                    saveBitmap(transBmp, sharePath, false);

                    transBmp.recycle();
                }else{
                    saveBitmap(bmp, sharePath, false);
                }



                //保存exif信息
                copyExifInfo(path,sharePath);

                // Runs after copyExifInfo, which takes EXIF from the decoded source file because
                // compress writes none. The size recorded is targetWidth by targetHeight even when
                // the else branch kept the picture's own dimensions.
                writeScaledResult(sharePath,targetWidth,targetHeight);



                //缩略图
                Bitmap noticeThumbBmp = ThumbnailUtils.extractThumbnail(thumbBmp, 300, 150);
                // Worked sizes: the 600x300 thumbnail shrinks to 300x150, and this takes the
                // centred 150x150 square starting at x=75. toRoundBitmap then turns it into a
                // circle of radius 75 on white.
                Bitmap noticePro = Bitmap.createBitmap(noticeThumbBmp,75,0,150,150,null,false);
                Bitmap noticeCorner = toRoundBitmap(noticePro);

                saveBitmap(noticeCorner,noticePath,false);
                noticeThumbBmp.recycle();
                noticeCorner.recycle();
                noticePro.recycle();



            }
            // thumbBmp outlives the share branch because the notice image is cut from it.
            thumbBmp.recycle();
            bmp.recycle();

            // Called on this worker thread, after every file for the job has been written.
            if(listener != null){
                listener.onFinish(task, shareFlag, sharePath, noticePath);
            }


        }
    }

    /**
     * Video thumbnail job: grabs a MINI_KIND frame, then applies filter and beauty. It reports
     * onThumbSaved after saving, or onThumbFailed when no frame could be read.
     */
    class VideoThumbThread extends Thread{
        private TransTask task;
        private String filterName;
        private int filterLevel;

        public VideoThumbThread(TransTask task, String filterName, int filterLevel){
            this.task = task;
            this.filterName = filterName;
            this.filterLevel = filterLevel;
        }

        /**
         * task must be non-null here. The frame is taken from the task's input path, not from
         * transDir.
         */
        public void run() {
            Bitmap thumbBmp = ThumbnailUtils.createVideoThumbnail(task.getInputPath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);

            if(thumbBmp == null){
                Logger.warn("XFTransTool","TransVideoThumbThread() --- thumbBmp == null!");

                if(listener != null){
                    listener.onThumbFailed(task);
                }
                return;
            }

            int width = thumbBmp.getWidth();
            int height = thumbBmp.getHeight();

            //滤镜
            if(filterName != null && !filterName.equals("NONE")){
                Bitmap fBmp = applyFilter(task.getContext(), getName(), thumbBmp, width, height, filterName);
                // A null result from either pass is ignored and the previous bitmap is kept, so
                // the thumbnail is still saved without that effect.
                if (fBmp != null) {
                    thumbBmp.recycle();
                    thumbBmp = fBmp;
                }
            }

            //美颜
            if(filterLevel != 0){
                Bitmap fBmp = applyBeauty(task.getContext(), getName(), thumbBmp, width, height, filterLevel);
                if (fBmp != null) {
                    thumbBmp.recycle();
                    thumbBmp = fBmp;
                }
            }

            if(thumbBmp != null){
                // Saved at the frame's own size as a JPEG, with no 600x300 crop as pictures and
                // stitches get.
                saveBitmap(thumbBmp, task.getThumbPath(), false);

                if(listener != null){
                    listener.onThumbSaved(task);
                }
            }else{
                if(listener != null){
                    listener.onThumbFailed(task);
                }
            }
        }
    }

    /**
     * Stitch job: decodes the input picture, renders it through MagicStitchFilter with the task's
     * lensInfo, and hands the result to saveTransFile. A decode or render failure is reported as
     * onError. The filter name and beauty level reach only the thumbnail that saveTransFile makes,
     * not the stitched picture.
     */
    class StitchThread extends Thread{
        private TransTask task;
        private String filterName;
        private int filterLevel;

        public StitchThread(TransTask task, String filterName, int filterLevel){
            this.task = task;
            this.filterName = filterName;
            this.filterLevel = filterLevel;
        }

        public void run() {
            if(task == null)
                return;

            Logger.info("XFTransTool","transFile()  trans  start ----------- "+currentThread().getName());

            String path = task.getInputPath();

            Bitmap bmp = BitmapFactory.decodeFile(path);
            if (bmp == null) {
                if(listener != null){
                    listener.onError(task);
                }
                return;
            }

            int width = bmp.getWidth();
            int height = bmp.getHeight();

            GLOffFilterEnv stitch = new GLOffFilterEnv(task.getContext(), width, height);
            stitch.setThreadOwner(getName());
            stitch.setInput(bmp);


            MagicStitchFilter mFilter = new MagicStitchFilter();
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("isVideo", false);
            paramMap.put("lensInfo", task.getLensInfo());
            mFilter.setup(paramMap);
            stitch.setFilter(mFilter);

            // A null bitmap here is reported as onError and nothing is written. Otherwise
            // saveTransFile writes the files and reports onStitchDone.
            Bitmap target = stitch.getBitmap();

            if(target != null){
                // From here saveTransFile owns target and recycles it.
                saveTransFile(target, task, getName(), filterName, filterLevel);
            }else{
                if(listener != null){
                    listener.onError(task);
                }
            }
            Logger.info("XFTransTool","transFile()  trans  end ----------- "+currentThread().getName());
        }
    }


    /**
     * Video transcode job: opens the input through the content resolver, sets the static
     * MagicParams, and starts MediaTranscoder with a TranscodeListener. That listener relays
     * progress, completion, cancel and failure to the shared listener.
     */
    class VideoTranscodeThread extends Thread{
        TransTask task;
        private String filterName;
        private int filterLevel;
        /**
         * Lets TranscodeListener, a separate top-level class, reach the shared listener field.
         */
        final MediaTransTool outer = MediaTransTool.this;

        public VideoTranscodeThread(TransTask task, String filterName, int filterLevel){
            this.task = task;
            this.filterName = filterName;
            this.filterLevel = filterLevel;
        }

        private static final String TAG = "XFTransTool";

        public void run() {


            if(task == null)
                return;

            Logger.info(TAG,"TransVideoThread()  trans  start ----------- "+currentThread().getName());



            TranscodeListener tlistener = new TranscodeListener(this);
            ContentResolver resolver = task.getContext().getContentResolver();
            ParcelFileDescriptor parcelFileDescriptor;
            try {
                // If the input cannot be opened, the thread returns without any listener callback.
                parcelFileDescriptor = resolver.openFileDescriptor(Uri.fromFile(new File(task.getInputPath())), "r");
            } catch (FileNotFoundException e) {
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            File dstFile = new File(task.getOutputPath());

            // MagicParams fields are static, so these values are shared by every job that reads
            // them and hold whatever the last job set.
            MagicParams.context = task.getContext();
            MagicParams.beautyLevel = filterLevel;
            // FileDataManager turns the filter name into a filter type, and beauty reaches the
            // transcoder only through MagicParams. The outcome is reported through tlistener
            // callbacks.
            MediaTranscoder.getInstance().transcodeVideo(fileDescriptor, dstFile.getAbsolutePath(),
                    FileDataManager.getInstance().parseFilterType(filterName),
                    null,
                    MediaFormatStrategyPresets.createLolly960PStrategy(8000*1000, 128*1000, 1),
                    tlistener);


            Logger.info(TAG,"transPicFile()  trans  end ----------- "+currentThread().getName());


        }


    }

    /**
     * Created lazily by getInstance, and the single listener field hangs off this one object.
     */
    private static MediaTransTool instance = null;

    /**
     * Share-copy size used by PicTransThread, in a 2:1 ratio. These fields are static, so every
     * job sees the same values. While targetWidth is 3008, the share copy keeps the picture's own
     * size.
     */
    private static int targetWidth = 3008;
    private static int targetHeight = 1504;


    public static MediaTransTool getInstance(){
        if(instance == null){
            instance = new MediaTransTool();
        }
        return instance;
    }

    /**
     * Package-private so TranscodeListener can read it. It may be null, and every callback site
     * checks for that. Jobs read the field when they call back, so a later setListener also
     * redirects jobs that are still running.
     */
    VideoTaskListener listener;


    public void setListener(VideoTaskListener listener){
        this.listener = listener;
    }


    /*

    * 视频转码
    *
    * */
    public void transVideoFile(TransTask task, String filterName, int filterLevel) {
        // Each trans* method starts its job on a new thread and returns at once. The thread is
        // named after the task, and the picture, thumbnail and stitch jobs pass that name to every
        // GLOffFilterEnv as its owner. task must be non-null, since its name is read before the
        // thread's own null check.
        Logger.info("XFTransTool","transVideoFile() call in -----------");
        Thread videoTrans = new VideoTranscodeThread(task, filterName, filterLevel);
        videoTrans.setName(task.getName());
        videoTrans.start();

    }

    /*
    * 视频缩略图
    * */
    public void transVideoThumb(TransTask task, String filterName, int filterLevel) {
        Logger.info("XFTransTool","transFile() call in -----------");
        Thread videoThumb = new VideoThumbThread(task, filterName, filterLevel);
        videoThumb.setName(task.getName());
        videoThumb.start();
    }



    /*
    * 图片拼接
    * */
    public void transStitchFile(TransTask task, String filterName, int filterLevel) {
        Logger.info("XFTransTool","transFile() call in -----------");
        Thread stitchTrans = new StitchThread(task, filterName, filterLevel);
        stitchTrans.setName(task.getName());
        stitchTrans.start();
    }


    /**
     * shareFlag additionally requests the share copy and the round notice image described in
     * PicTransThread.
     */
    public void transPicFile(TransTask task, String filterName, int filterLevel, boolean shareFlag) {
        Logger.info("XFTransTool","transFile() call in -----------");

        Thread picTrans = new PicTransThread(task, filterName, filterLevel, shareFlag);
        picTrans.setName(task.getName());
        picTrans.start();
    }

/*
拼接
     */
    private void saveTransFile(final Bitmap bmp, final TransTask task, String owner, String filter, int beautyLevel) {
        // Writes the stitched JPEG at quality 100, then a filtered thumbnail, then EXIF and scaled
        // metadata. Success is reported as onStitchDone.
        Logger.info("XFTransTool","transFile() saveBitmap() call in -----------");
        // The result and errors of createNewFile are ignored, since the stream opened below
        // creates or truncates the file anyway.
        File stitchFile =new File(task.getOutputPath());
        try {
            stitchFile.createNewFile();
        } catch (IOException e2) {
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(stitchFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Logger.info("XFTransTool","transFile() saveBitmap() thumb call in -----------");
        //缩略图
        Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(bmp, 600, 300);

        //滤镜
        if(filter != null && !filter.equals("NONE")){
            // The thumbnail is exactly 600x300 after extractThumbnail, so the GL passes are given
            // that size.
            Bitmap fBmp = applyFilter(task.getContext(), owner, thumbBmp, 600, 300, filter);
            if (fBmp != null) {
                thumbBmp.recycle();
                thumbBmp = fBmp;
            }
        }

        //美颜
        if(beautyLevel != 0){
            Bitmap fBmp = applyBeauty(task.getContext(), owner, thumbBmp, 600, 300, beautyLevel);
            if (fBmp != null) {
                thumbBmp.recycle();
                thumbBmp = fBmp;
            }
        }

        //保存缩略图
        File thumbFile =new File(task.getThumbPath());
        try {
            // Reuses out for the thumbnail file, which is truncated by the stream rather than
            // deleted first as saveBitmap does.
            out = new FileOutputStream(thumbFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //回收
        bmp.recycle();
        thumbBmp.recycle();

        // EXIF is written only into the stitched file, after both images exist, using the task's
        // own date, GPS and device fields.
        writeExifInfo(task);

        // Records the stitched picture's size in the metadata, after the EXIF save.
        writeScaledResult(task.getOutputPath(),bmp.getWidth(),bmp.getHeight());

        if(listener != null){
            listener.onStitchDone(task);
        }else{
            Logger.info("XFTransTool","transFile() end ----------- listener null "+Thread.currentThread().getName());
        }

        Logger.info("XFTransTool","transFile() end ----------- "+Thread.currentThread().getName());
    }

    /**
     * Both helpers build a new offscreen environment per call, render src through one filter at
     * width by height, and return the result, which may be null. Neither recycles src; the callers
     * do that.
     */
    private Bitmap applyBeauty(Context context, String owner, Bitmap src, int width, int height, int beautyLevel) {
        GLOffFilterEnv filterEnv = new GLOffFilterEnv(context, width, height);
        filterEnv.setThreadOwner(owner);
        MagicBeautyFilter filter = new MagicBeautyFilter();
        // beautyLevel is passed straight through, and every caller skips this helper when it is 0.
        filter.setBeautyLevel(beautyLevel);

        filterEnv.setInput(src);
        filterEnv.setFilter(filter);

        return filterEnv.getBitmap();
    }

    private Bitmap applyFilter(Context context, String owner, Bitmap src, int width, int height, String filterName) {
        GLOffFilterEnv filterEnv = new GLOffFilterEnv(context, width, height);
        filterEnv.setThreadOwner(owner);
        GPUImageFilter filter = FileDataManager.getInstance().createFilter(filterName);

        filterEnv.setInput(src);
        filterEnv.setFilter(filter);

        return filterEnv.getBitmap();
    }

    /**
     * Turns decimal degrees into the EXIF degrees/minutes/seconds rational text, dropping any
     * minus sign because the hemisphere goes into the separate ref tag from gpsRef. For example,
     * "-113.2625" becomes 113.2625, which gives 113 degrees, then 0.2625*60 = 15.75 for 15
     * minutes, then 0.75*60 = 45 seconds. That is written as about "113/1,15/1,450000/10000",
     * since float rounding can move the last digits.
     */
    private String toGpsRational(String coordinate){
        if(coordinate.contains("-")){
            coordinate = coordinate.replace("-","");
        }
        float degrees = Float.parseFloat(coordinate);
        int supDeg = (int) degrees;
        int supMin = (int)((degrees - supDeg) * 60);
        float supSec = ((degrees - supDeg)*60 - supMin)*60;


        String rational = supDeg+"/1"+","+supMin+"/1"+","+Math.round(supSec*10000)+"/"+"10000";
        Logger.info("XFTransTool","gpsinfo:"+degrees+"    "+rational);
        return rational;
    }

    /**
     * gpsInfo is "lat,lon", and the longitude is index 1. A value of exactly 0 gives W or S, since
     * only values above 0 count as E or N. "Unknown" (matched ignoring case) and a value without a
     * comma give "Unknown", as in toExifGpsValue.
     */
    private String gpsRef(String gpsKey,String gpsInfo){
        if(gpsInfo.compareToIgnoreCase("Unknown") == 0 || !gpsInfo.contains(","))
            return "Unknown";

        String gpsValue = gpsKey.equals(ExifInterface.TAG_GPS_LONGITUDE)?gpsInfo.split(",")[1]:gpsInfo.split(",")[0];

        if(gpsKey.equals(ExifInterface.TAG_GPS_LONGITUDE)){
            if(Double.parseDouble(gpsValue) > 0){
                return "E";
            }else{
                return  "W";
            }
        }else{
            if(Double.parseDouble(gpsValue) > 0){
                return "N";
            }else{
                return "S";
            }
        }
    }


    /**
     * Picks part 0 of "lat,lon" for any key other than the longitude tag, which takes part 1, and
     * converts it with toGpsRational.
     */
    private String toExifGpsValue(String gpsKey, String gpsInfo){
        String gpsValue;

        if(!gpsInfo.contains(","))
            return "Unknown";

        if(gpsKey.equals(ExifInterface.TAG_GPS_LONGITUDE)){
            //获取经度
            gpsValue = gpsInfo.split(",")[1];

        }else{
            gpsValue = gpsInfo.split(",")[0];
        }
        return toGpsRational(gpsValue);
    }

    /**
     * The metadata is built from GlobalHelper.appName, not from the result file. If
     * parsing fails, null is still passed to write.
     */
    private void writeScaledResult(String resultfilepath, int width, int height){

        XMPMeta data = null;
        String appName= GlobalHelper.appName;
        try
        {
            data = XMPMetaFactory.parse(ScaledImageSource.create(appName, width, height));
        }
        catch (XMPException e)
        {
            data = null;
            e.printStackTrace();
        }

        // write exif
        MetadataWriter.write(resultfilepath, data);

    }

    /**
     * getDateTime must hold a date, a space, then a time, which fill the GPS date and time stamps.
     * Without a space, split(" ")[1] throws ArrayIndexOutOfBoundsException, which the IOException
     * handler does not catch.
     */
    private void writeExifInfo(TransTask task) {
        Logger.info("XFTransTool","writeExifInfo exif call in -----------");
        try {
            ExifInterface exifInterface = new ExifInterface(task.getOutputPath());
            exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP,task.getDateTime().split(" ")[0]);
            exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP,task.getDateTime().split(" ")[1]);
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifGpsValue(ExifInterface.TAG_GPS_LATITUDE,task.getGps()));
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsRef(ExifInterface.TAG_GPS_LATITUDE,task.getGps()));
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifGpsValue(ExifInterface.TAG_GPS_LONGITUDE,task.getGps()));
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsRef(ExifInterface.TAG_GPS_LONGITUDE,task.getGps()));

            // Make is the app_name string resource, and Model joins the firmware version and
            // serial number with no separator. DateTime is set to the task name without its
            // extension.
            exifInterface.setAttribute(ExifInterface.TAG_MAKE,task.getContext().getResources().getString(R.string.app_name));
            exifInterface.setAttribute(ExifInterface.TAG_MODEL, AppConfig.getInstance().getFirmwareVersion()+AppConfig.getInstance().getSerialNumber());
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME, GlobalHelper.stripExtension(task.getName()));

            // An IOException here or in the constructor is only logged, and the caller still
            // reports onStitchDone.
            exifInterface.saveAttributes();
        } catch (IOException e1) {
            Logger.info("XFTransTool","transFile() saveBitmap() exif error -----------");
            e1.printStackTrace();
        }
     }

    /**
     * Copies nine tags (GPS date, time, latitude, longitude and both refs, plus make, model and
     * date-time) from source to dst. getAttribute returns null for any tag the source lacks.
     */
    private void copyExifInfo(String source,String dst) {
        Logger.info("XFTransTool","copyExifInfo exif call in -----------");
        try {
            ExifInterface exifInterface = new ExifInterface(source);
            ExifInterface exifInterface_dst = new ExifInterface(dst);
            exifInterface_dst.setAttribute(ExifInterface.TAG_GPS_DATESTAMP,exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
            exifInterface_dst.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP,exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
            exifInterface_dst.setAttribute(ExifInterface.TAG_GPS_LATITUDE, exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
            exifInterface_dst.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
            exifInterface_dst.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
            exifInterface_dst.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
            exifInterface_dst.setAttribute(ExifInterface.TAG_MAKE,exifInterface.getAttribute(ExifInterface.TAG_MAKE));
            exifInterface_dst.setAttribute(ExifInterface.TAG_MODEL, exifInterface.getAttribute(ExifInterface.TAG_MODEL));

            exifInterface_dst.setAttribute(ExifInterface.TAG_DATETIME, exifInterface.getAttribute(ExifInterface.TAG_DATETIME));

            exifInterface_dst.saveAttributes();
        } catch (IOException e1) {
            Logger.info("XFTransTool","copyExifInfo()  exif error -----------");
            e1.printStackTrace();
        }
    }

    /**
     * Deletes any existing file at path, then writes bmp at quality 100 as PNG or JPEG. Each call
     * here passes false, so the output is JPEG. The bitmap is not recycled; callers do that.
     */
    private void saveBitmap(final Bitmap bmp, String path, boolean isPng) {
        File stitchFile =new File(path);
        if(stitchFile.exists()){
            stitchFile.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(stitchFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        bmp.compress(isPng?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the centred square of bitmap, clipped to a circle, onto an output the same size as the
     * input, and pixels outside the circle end up white. Worked case: a 300x150 input gives left
     * 75, right 225, top 0, bottom 150 and a radius of 75.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Integer division happens before the float conversion, so an odd side loses half a pixel:
        // a side of 151 gives a radius of 75.
        float roundPx = height / 2;
        int left = 0;
        int top;
        int right;
        int bottom;
        if (width > height) {
            left = (width - height) / 2;
            right = left + height;
            top = 0;
            bottom = height;
        } else if (height > width) {
            // left stays 0 here, and the square runs from top to top plus width.
            top = (height - width) / 2;
            bottom = top + width;
            roundPx = width / 2;
            right = width;
        } else {
            right = width;
            bottom = height;
            top = 0;
        }
        Logger.info("XFTransTool","ps:"+left+", "+top+", "+right+", "+bottom);

        // ARGB_8888 keeps an alpha channel, which the SRC_IN step below depends on.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = 0xffffffff;


        final Paint paint = new Paint();
        final Rect rect = new Rect(left, top, right, bottom);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        paint.setColor(color);

        // With a square rect and a radius of half its side, this paints an opaque white circle
        // that serves as the mask.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps bitmap pixels only where the mask is opaque, clipping the square to the
        // circle. The source and destination rects are equal, so nothing is scaled.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // DST_OVER paints white behind everything already drawn, so the corners outside the circle
        // become white instead of transparent.
        canvas.drawColor(color, PorterDuff.Mode.DST_OVER);
        return output;
    }
}
