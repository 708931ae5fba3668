/*
 * Opens an upload screen in a separately installed app by building a "veer"-scheme URI and firing
 * an ACTION_VIEW intent with it. The URI carries the file path, the tags, the stereo layout and
 * the field of view as query parameters. The package lookup runs first. If the package is missing,
 * the method opens the store page instead, and if nothing handles that, a web page. It returns
 * true only when the upload intent was started.
 */
package app.share.veer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

/**
 * 分享到veer的intent调用
 */

public class VeerShareIntents {

    /**
     * 分享到veer的交互
     *
     * @param localPath        本地视频文件存放路径
     * @param tags             标签的数组
     * @param shareMode        使用的分享模式，单目，左右立体，上下立体
     * @param fov_horizontal   视频文件的水平视场角范围
     * @param fov_vertical     视频文件的垂直视场角范围
     */
    public static boolean share(Context activity, String localPath, ArrayList<String> tags, ShareMode shareMode,
                                int fov_horizontal, int fov_vertical) {
        try {
            // The return value is unused; this call matters only because it throws
            // NameNotFoundException when the package is absent, which sends control to the store
            // fallback.
            activity.getPackageManager().getApplicationInfo(veerPackageName, 0);
            Uri.Builder uri_builder = new Uri.Builder();
            uri_builder.scheme("veer").authority("openios.veervr.tv").appendPath("upload")
                    .appendQueryParameter("file_path", localPath)
                    .appendQueryParameter("share_from_sdk", "1");
            // Blank tags are skipped and the rest are joined with commas, so ["a", " ", "b"] gives
            // "a,b"; if every tag is blank, no tags parameter is added.
            if (tags != null && tags.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String tag : tags) {
                    if (tag.trim().isEmpty()) {
                        continue;
                    }
                    stringBuilder.append(tag).append(",");
                }
                String tag_string = stringBuilder.toString();
                // Removes the one trailing comma the loop always leaves after the last kept tag.
                if (tag_string.endsWith(",")) {
                    tag_string = tag_string.substring(0, tag_string.lastIndexOf(","));
                }
                if (!tag_string.isEmpty()) {
                    uri_builder.appendQueryParameter("tags", tag_string);
                }
            }
            // shareMode must not be null, because a switch on a null enum throws
            // NullPointerException. Mono sends only is_stereo=false; the two stereo modes also
            // send is_left_right.
            switch (shareMode) {
                case Mono:
                    uri_builder.appendQueryParameter("is_stereo", "false");
                    break;
                case SideBySide:
                    uri_builder.appendQueryParameter("is_stereo", "true");
                    uri_builder.appendQueryParameter("is_left_right", "true");
                    break;
                case TopToBottom:
                    uri_builder.appendQueryParameter("is_stereo", "true");
                    uri_builder.appendQueryParameter("is_left_right", "false");
                    break;
                default:
                    break;
            }
            // The field-of-view ints are sent as decimal strings, unchanged and unchecked.
            uri_builder.appendQueryParameter("fov_horizontal", "" + fov_horizontal)
                    .appendQueryParameter("fov_vertical", "" + fov_vertical);
            Uri uri_schema = uri_builder.build();
            Intent share_intent = new Intent(Intent.ACTION_VIEW, uri_schema);
            activity.startActivity(share_intent);
            return true;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            //如果没有安装，则跳转到应用市场
            try {
                // Not installed: first try the store's details page for the package.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + veerPackageName));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                // No activity handles the market URI, so fall back to opening a web page.
                Uri uri = Uri.parse("http://app.veer.tv/third_party");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        }
        // Reached only through the not-installed branch, so false means the user was redirected
        // rather than sent to upload.
        return false;
    }

    private static String veerPackageName = "com.velotech.veer";

    /**
     * The picture layout passed to share; it decides the is_stereo and is_left_right parameters.
     */
    public enum ShareMode {
        Mono,
        SideBySide,
        TopToBottom
    }
}
