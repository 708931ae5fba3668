/* Stand-in for libexportvideo.so (XFTransVideoJni): jni_exportShpericalVideo copies the input file to the output and returns 0 (-1 if either cannot be opened). */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL Java_com_dorritix_xftool_util_transtool_XFTransVideoJni_jni_1exportShpericalVideo(JNIEnv *env, jclass cls, jstring in, jstring out)
{
    const char *inPath = (*env)->GetStringUTFChars(env, in, NULL);
    const char *outPath = (*env)->GetStringUTFChars(env, out, NULL);
    int ret = -1;
    FILE *src = fopen(inPath, "rb");
    FILE *dst = src ? fopen(outPath, "wb") : NULL;
    if (dst) {
        char buf[65536];
        size_t n;
        ret = 0;
        while ((n = fread(buf, 1, sizeof buf, src)) > 0) {
            if (fwrite(buf, 1, n, dst) != n) { ret = -1; break; }
        }
        fclose(dst);
    }
    if (src) fclose(src);
    (*env)->ReleaseStringUTFChars(env, in, inPath);
    (*env)->ReleaseStringUTFChars(env, out, outPath);
    return ret;
}
