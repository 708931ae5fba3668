/*
 * Holds app-wide static state and helpers for an Android media app: resource id tables for menus,
 * storage paths, screen and version fields, plus file, date, share and package utilities. initDirs
 * must run before any path field or migration helper is used. It derives every directory from one
 * root name and creates five of them. On first run it moves and renames older files through
 * moveMediaFiles, renameThumbs, renameTransFiles and copyFileByPath. The share helpers map a
 * localized target name to a package and launch explicit SEND intents. The class has no instance
 * fields, so every caller sees the same values.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import app.share.veer.VeerShareIntents;
import app.media.util.Logger;
import app.media.util.PrefsHelper;

import com.mimevex.m.pano.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * App-wide static state. The directory fields stay null until initDirs runs. The label and icon
 * arrays are read by index as pairs.
 */
public class GlobalHelper {
	/**
	 * Set only through setAppStarted and false until then.
	 */
	private static boolean appStarted;
	/**
	 * Can be overridden with the pano.serverUrl system property; otherwise the built-in default
	 * address is used.
	 */
	public static String serverUrl = System.getProperty("pano.serverUrl", "http://203.0.113.10");
	public static int[] timeCaptureLabels = { R.string.time_capture, R.string.explosure };
	public static int[] timeCaptureIcons = { R.drawable.main_regularly, R.drawable.main_exposurecompensation };
	public static int[] resolutionLabels = { R.string.resolution, R.string.explosure };
	public static int[] resolutionIcons = { R.drawable.record_set_resolution, R.drawable.main_exposurecompensation };
	public static int[] awbLabels = {R.string.auto, R.string.cloudy, R.string.sunny, R.string.incandescent};
	public static int[] awbIcons = { R.drawable.main_awb, R.drawable.awb_overcast, R.drawable.awb_sunny, R.drawable.awb_light };
	public static int[] fairLabels = { R.string.none_fair, R.string.minor_fair, R.string.middle_fair, R.string.high_fair };
	public static int[] demoIcons = { R.drawable.demo_0, R.drawable.demo_1, R.drawable.demo_2, R.drawable.demo_3 };
	public static int[] filterLabels = { R.string.filter_off, R.string.filter_1, R.string.filter_2, R.string.filter_3, R.string.filter_4,
			R.string.filter_5, R.string.filter_6, R.string.filter_7, R.string.filter_8 };
	public static int[] modeIcons = { R.drawable.show_prettify, R.drawable.project_mode_fisheye, R.drawable.interact_touch };
	public static int[] modeLabels = { R.string.filter, R.string.crystall, R.string.interact_touch };
	public static int[] moreIcons = { R.drawable.vr, R.drawable.show_photo_video_more_motion, R.drawable.show_photo_video_more_copy, R.drawable.show_photo_video_more_save, R.drawable.delete_selector };
	public static int[] moreLabels = { R.string.show_photo_video_more_vr_mode, R.string.show_photo_video_more_sensor, R.string.show_photo_video_more_copy2photo, R.string.show_photo_video_more_save, R.string.show_photo_video_more_delete };
	public static int[] timeCaptureOptions = { R.string.time_capture_off, R.string.time_capture_3s, R.string.time_capture_5s, R.string.time_capture_10s };
	public static int[] recordResolutionLabels = { R.string.record_resolution_2560_1280, R.string.record_resolution_1920_960 };
	public static int[] exposureLabels = { R.string.explosure_1, R.string.explosure_2, R.string.explosure_3, R.string.explosure_4, R.string.explosure_5 };
	public static String rootDir;
	public static String originDir;
	public static String tmpDir;
	public static String thumbDir;
	public static String updateDir;
	public static String downloadDir;
	public static String mediaDir;
	public static String transDir;
	/**
	 * This class never assigns the screen, bar, version and name fields below, so they hold 0 or
	 * null until they are assigned.
	 */
	public static int screenHeight;
	public static int screenWidth;
	public static float density;
	public static int densityDpi;
	public static int virtualBarHeight;
	public static int statusBarHeight;
	public static String versionName;
	public static int versionCode;
	public static String appName;
	/**
	 * Overwritten with Build.MODEL on each isVivoDevice call.
	 */
	private static String model;
	/**
	 * Created once and never replaced; this class neither adds to nor reads the list.
	 */
	public static List<Activity> activities = new ArrayList<>();

	/**
	 * Maps index 3 to 2 and index 5 to 3, and returns any other value unchanged, so 4 stays 4 and
	 * both 2 and 3 give 2.
	 */
	public static int remapIndex(int index) {
		int effect = index;
		if (index == 3) {
			effect = 2;
		} else if (index == 5) {
			effect = 3;
		}
		return effect;
	}

	public GlobalHelper() {
	}

	/**
	 * Reads the application label for the context's own package from PackageManager.
	 */
	public static String getAppName(Context context) {
		PackageManager pkgManager = null;
		ApplicationInfo applicationInfo = null;

		try {
			pkgManager = context.getPackageManager();
			applicationInfo = pkgManager
					.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			;
		}

		String applicationName = (String) pkgManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * Compares share_to against the localized share target strings and returns a package-name
	 * fragment. The two targets in each of the first two checks share one fragment, the next three
	 * targets each have their own, and an unmatched name returns the empty string.
	 */
	public static String getSharePackage(Context context, String share_to) {
		String share_to_package = "";
		if (!share_to.equals(context.getResources()
				.getString(R.string.share_wechat))
				&& !share_to.equals(context.getResources().getString(
						R.string.share_moment))) {
			if (!share_to.equals(context.getResources().getString(
					R.string.share_qq))
					&& !share_to.equals(context.getResources().getString(
							R.string.share_qzone))) {
				if (share_to.equals(context.getResources().getString(
						R.string.share_facebook))) {
					share_to_package = "facebook.katana";
				} else if (share_to.equals(context.getResources().getString(
						R.string.share_youku))) {
					share_to_package = "youku.phone";
				} else if (share_to.equals(context.getResources().getString(
						R.string.share_youtobe))) {
					share_to_package = "android.youtube";
				}
			} else {
				share_to_package = "tencent.mobileqq";
			}
		} else {
			share_to_package = "tencent.mm";
		}

		return share_to_package;
	}

	/**
	 * A null or empty pattern falls back to the default. A new SimpleDateFormat is built on every
	 * call, using the default locale.
	 */
	public static String formatDate(Date date, String pattern) {
		if (pattern == null || "".equals(pattern)) {
			pattern = "yyyyMMdd_HHmmsss";
		}

		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Same as formatDate, applied to the current time.
	 */
	public static String formatNow(String pattern) {
		if (pattern == null || "".equals(pattern)) {
			pattern = "yyyyMMdd_HHmmsss";
		}

		Date now = new Date(System.currentTimeMillis());
		return new SimpleDateFormat(pattern).format(now);
	}

	public static void shareToFacebook(Activity activity, String path) {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("video/*");
		intent.putExtra("android.intent.extra.STREAM",
				Uri.fromFile(new File(path)));
		intent.setClassName("com.facebook.katana",
				"com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
		activity.startActivity(intent);
	}

	/**
	 * Creates the directory together with any missing parents. The result is only logged and never
	 * returned, so callers cannot tell a failed mkdirs from a success.
	 */
	public static void ensureDir(String filePath) {
		File dir = new File(filePath);
		if (filePath == null) {
			Logger.log("XFGlobal", "checkDir() filePath == null!");
		}

		if (!dir.exists()) {
			if (dir.mkdirs()) {
				Logger.log("XFGlobal", filePath + " (create success)");
			} else {
				Logger.log("XFGlobal", filePath + " (create fail)");
			}
		} else {
			Logger.log("XFGlobal", filePath + " (has been created)");
		}

	}

	public static void initDirs(String rootDirTemp, Context ctx) {
		Logger.log("XFGlobal", "initDirs()");
		// The root is external storage plus the given name, and the media folder sits one level
		// below it; for example, rootDirTemp "P" gives root <ext>/P and media <ext>/P/P_media.
		rootDir = Environment.getExternalStorageDirectory() + File.separator
				+ rootDirTemp;
		mediaDir = rootDir + File.separator + rootDirTemp + "_media";
		updateDir = rootDir + File.separator + "update";
		thumbDir = rootDir + File.separator + "thumb";
		downloadDir = rootDir + File.separator + "download";
		transDir = rootDir + File.separator + "trans";
		tmpDir = rootDir + File.separator + "tmp";
		originDir = rootDir + File.separator + "origin";
		Logger.log("XFGlobal", "MEDIA_DIR=" + mediaDir + " UPDATE_DIR="
				+ updateDir + " THUMB_DIR=" + thumbDir + " DOWNLOAD_DIR="
				+ downloadDir + " ORIGIN_DIR=" + originDir);
		// Only these five directories are created. mediaDir and downloadDir are the old locations
		// that the migration below reads or deletes.
		ensureDir(updateDir);
		ensureDir(thumbDir);
		ensureDir(transDir);
		ensureDir(tmpDir);
		ensureDir(originDir);
		// The preference flag gates the one-time migration; any value other than 1 runs it,
		// including the default 0 on a fresh install.
		int v = ((Integer) PrefsHelper.get(ctx, "is1_2_3", 0)).intValue(); //将旧目录下的文件移至新的图片目录下
		if (v != 1) { //只运行一次
			// moveMediaFiles copies into originDir, which ensureDir created above; copyFileByPath
			// would also create the parent directories if needed.
			moveMediaFiles();
			renameThumbs();
			renameTransFiles();
			File oldDownloadDir = new File(downloadDir);
			// File.delete removes a directory only when it is empty, so a download folder that
			// still holds files stays in place.
			boolean deldm = oldDownloadDir.delete();
			Logger.logMessage("delete media dir " + (deldm ? "success" : "fail"));
			// The flag is set after the migration no matter how many moves or renames failed, so
			// failed entries are never retried.
			PrefsHelper.put(ctx, "is1_2_3", Integer.valueOf(1)); //将标记改为1，之后不再运行
			Logger.log("XFGlobal", "rename all file finish");
		}

	}

	public static void shareMedia(Activity activity, String pathVideo) {
		// Delegates to VeerShareIntents in ShareMode.Mono with a null third argument.
		VeerShareIntents.share(activity, pathVideo, null, VeerShareIntents.ShareMode.Mono, 1, 1);
	}

	public static void setAppStarted(boolean isFirstApp) {
		Logger.log("XFGlobal", "setStartApp() " + isFirstApp);
		appStarted = isFirstApp;
	}

	public static boolean getAppStarted() {
		Logger.log("XFGlobal", "isIsStartApp() " + appStarted);
		return appStarted;
	}

	/**
	 * Stores Build.MODEL in model and matches only the all-lowercase or all-uppercase spelling, so
	 * a model containing only a mixed-case form returns false.
	 */
	public static boolean isVivoDevice() {
		model = Build.MODEL;
		Logger.logMessage("startCheckIsVIVO PHOTO_MODEL=" + model);
		return model.contains("vivo") || model.contains("VIVO");
	}

	/**
	 * Scans every installed package and matches by substring, so a short fragment matches any
	 * package that contains it. An empty name matches the first package, provided any are listed.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean response = false;
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> info = packageManager.getInstalledPackages(0);
		if (info != null) {
			for (int i = 0; i < info.size(); i++) {
				String pn = info.get(i).packageName;
				Logger.log("XFGlobal", "i:" + i + "  pn = " + pn);
				if (pn.contains( packageName)) {
					response = true;
					break;
				}
			}
		}
		return response;
	}

	/**
	 * Resolves share_to to a full package using the same branch order as getSharePackage. It
	 * returns the display name for a hint only when that package is not installed; an installed
	 * app or an unmatched name yields the empty string.
	 */
	public static String getShareHint(Context context, String share_to) {
		String share_to_package = "";
		String appName = "";
		if (!share_to.equals(context.getResources().getString(
				R.string.share_wechat))
				&& !share_to.equals(context.getResources().getString(
						R.string.share_moment))) {
			if (!share_to.equals(context.getResources().getString(
					R.string.share_qq))
					&& !share_to.equals(context.getResources().getString(
							R.string.share_qzone))) {
				if (share_to.equals(context.getResources().getString(
						R.string.share_facebook))) {
					share_to_package = "com.facebook.katana";
					appName = context.getResources().getString(
							R.string.share_facebook);
				} else if (share_to.equals(context.getResources().getString(
						R.string.share_youku))) {
					share_to_package = "com.youku.phone";
					appName = context.getResources().getString(
							R.string.share_youku);
				} else if (share_to.equals(context.getResources().getString(
						R.string.share_youtobe))) {
					share_to_package = "com.google.android.youtube";
					appName = context.getResources().getString(
							R.string.share_youtobe);
				}
			} else {
				share_to_package = "com.tencent.mobileqq";
				appName = context.getResources()
						.getString(R.string.share_qq);
			}
		} else {
			share_to_package = "com.tencent.mm";
			appName = context.getResources().getString(
					R.string.share_app_wechat);
		}

		if (isPackageInstalled(context, share_to_package)) {
			appName = "";
		}

		return appName;
	}

	/**
	 * Keeps only the digits and parses them, so "v1.2.3" gives 123. Input with no digits leaves an
	 * empty string, and parseInt then throws NumberFormatException, as it does for a digit run
	 * beyond the int range.
	 */
	public static int parseDigits(String s) {
		s = s.replaceAll("\\D", "");
		return Integer.parseInt(s);
	}

	/**
	 * Same explicit SEND pattern as shareToFacebook, aimed at the video app's upload activity.
	 */
	public static void shareToYoutube(Activity activity, String path) {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("video/*");
		intent.putExtra("android.intent.extra.STREAM",
				Uri.fromFile(new File(path)));
		intent.setClassName("com.google.android.youtube",
				"com.google.android.youtube.UploadIntentHandlingActivity");
		activity.startActivity(intent);
	}

	public static String stripExtension(String filename) { //去除文件名的后缀
		if (filename == null) {
			return null;
		} else {
			if (filename.length() > 0) {
				// Cuts at the last dot, so "a.b.jpg" gives "a.b". A name without a dot is returned
				// unchanged, and ".ljpg" gives the empty string.
				int i = filename.lastIndexOf('.');
				if (i > -1 && i < filename.length()) {
					filename = filename.substring(0, i);
				}
			}

			return filename;
		}
	}

	/**
	 * Same explicit SEND pattern, aimed at a third app's upload page.
	 */
	public static void shareToYouku(Activity activity, String path) {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("video/*");
		intent.putExtra("android.intent.extra.STREAM",
				Uri.fromFile(new File(path)));
		intent.setClassName("com.youku.phone",
				"com.youku.upload.activity.MyUploadVideoPageActivity");
		activity.startActivity(intent);
	}

	/**
	 * Asks the media scanner to index one path so it appears in the gallery; MediaScanListener
	 * only logs the completion.
	 */
	public static void scanMediaFile(Context context, String path) {
		//更新图库
		Logger.log("XFGlobal", "updateAlbum()");
		MediaScannerConnection.scanFile(context,
				new String[] { path }, null,
				new MediaScanListener());
	}

	/**
	 * Every entry is copied to originDir with the .ljpg extension whatever its original extension,
	 * so IMG_1.png becomes IMG_1.ljpg. Each source is deleted once its copy succeeds; an entry whose
	 * target already exists (IMG_1.jpg next to IMG_1.png) stays where it is.
	 */
	private static void moveMediaFiles() {
		Logger.log("XFGlobal", "moveMediaFile");
		File mediaRootFile = new File(mediaDir);
		File[] files_media = mediaRootFile.listFiles();
		// listFiles returns null when mediaDir is missing or is not a directory, and in that case
		// nothing is moved or deleted.
		if (files_media != null) {
			if (files_media.length > 0) {
				Logger.log("XFGlobal", "files_media.length > 0");

				for (File template : files_media) {
					String src = template.getAbsolutePath();
					String dest = originDir + File.separator
							+ stripExtension(template.getName()) + ".ljpg"; //将MEDIA中的图片复制到ORIGN目录下并重命名
					boolean flag = !new File(dest).exists() && copyFileByPath(src, dest, true);
					Logger.logMessage("move file " + template.getName()
							+ (flag ? " success" : " fail"));
				}
			}

			File md = new File(mediaDir);
			// The old media folder can be deleted only if every entry left it. A file kept because
			// its target already existed leaves the folder non-empty, and the delete fails.
			boolean dm = md.delete();
			Logger.logMessage("delete media dir " + (dm ? "success" : "fail"));
		}
	}

	private static void renameThumbs() {
		Logger.log("XFGlobal", "renameThumbDir");
		File mediaRootFile = new File(thumbDir);
		File[] files_thumb = mediaRootFile.listFiles();
		if (files_thumb != null && files_thumb.length > 0) {
			Logger.log("XFGlobal", "files_thumb.length > 0");

			for (File template : files_thumb) { //给缩略图的文件重命名（去掉jpg后缀）
				// Only names ending in .jpg, in any case, are renamed, and they lose the extension
				// entirely; for example, T1.JPG becomes T1.
				if (template.getName().toLowerCase().endsWith(".jpg")) {
					File filenew = new File(thumbDir + File.separator
							+ stripExtension(template.getName()));
					boolean flag = template.renameTo(filenew);
					Logger.logMessage("THUMB_DIR rename file:" + template.getName()
							+ (flag ? " success" : " fail"));
				}
			}

		}
	}

	private static void renameTransFiles() {
		Logger.log("XFGlobal", "renameTransDir");
		File mediaRootFile = new File(transDir);
		File[] files_tran = mediaRootFile.listFiles();
		if (files_tran != null && files_tran.length > 0) {
			Logger.log("XFGlobal", "files_tran.length > 0");

			for (File template : files_tran) { //将TRAN目录下的jpg和mp4文件重新命名
				boolean flag;
				File filenew;
				// .jpg files get .ljpg and .mp4 files get .lmp4, both matched case-insensitively;
				// every other file is left alone.
				if (template.getName().toLowerCase().endsWith(".jpg")) {
					filenew = new File(transDir + File.separator
							+ stripExtension(template.getName()) + ".ljpg");
					flag = template.renameTo(filenew);
					Logger.logMessage("TRANS_DIR rename file:" + template.getName()
							+ (flag ? " success" : " fail"));
				} else if (template.getName().toLowerCase().endsWith(".mp4")) {
					filenew = new File(transDir + File.separator
							+ stripExtension(template.getName()) + ".lmp4");
					flag = template.renameTo(filenew);
					Logger.logMessage("TRANS_DIR rename file:" + template.getName()
							+ (flag ? " success" : " fail"));
				}
			}

		}
	}

	/**
	 * Parent directories and an empty target are created first. An existing target is overwritten.
	 * With isDel the source is deleted only when the copy succeeded.
	 */
	public static boolean copyFileByPath(String oldPath, String newPath,
			boolean isDel) {
		Logger.log("XFGlobal", "fromPath:" + oldPath + "   toPath:" + newPath);
		File fromFile = new File(oldPath);
		File toFile = new File(newPath);
		if (!fromFile.exists()) {
			Logger.log("XFGlobal", "from file is null!");
			return false;
		} else {
			// The target is created only when missing. An existing file is opened and truncated by
			// the FileOutputStream in copyFile.
			if (!toFile.exists()) {
				try {
					toFile.getParentFile().mkdirs();
					toFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}

			boolean result = copyFile(fromFile, toFile);
			// The source is removed only after copyFile reports success, so a failed copy never
			// loses the original.
			if (isDel && result) {
				fromFile.delete();
			}

			return result;
		}
	}

	/**
	 * Returns true only if the whole stream was copied and closed without an IOException. Closing
	 * the output stream flushes the buffered bytes to disk.
	 */
	public static boolean copyFile(File source, File dest) {
		boolean result = false;
		BufferedOutputStream output = null;
		BufferedInputStream input = null;

		try {
			input = new BufferedInputStream(new FileInputStream(source));
			output = new BufferedOutputStream(new FileOutputStream(dest));
			// Copies in 2048-byte chunks. read returns -1 at the end of the stream, and write uses
			// bytesRead so a short last chunk is not padded.
			byte[] buf = new byte[2048];

			int bytesRead;
			while ((bytesRead = input.read(buf)) != -1) {
				output.write(buf, 0, bytesRead);
			}

			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The input stream is closed before the output stream. An IOException from either
			// close turns the result false, even after a complete copy.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}

		}

		return result;
	}
}
