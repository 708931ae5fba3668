/*
 * Draws a fixed 200x80 white bitmap, sharing one Random through a lazily created single instance;
 * the digits go on first and the noise lines are drawn over them.
 */
package app.media.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws a captcha picture: four random digits at random heights over a few noise lines.
 */
public class CaptchaGenerator {
    private static CaptchaGenerator instance;
    private final Random random = new Random();

    public static CaptchaGenerator getInstance() {
        if (instance == null)
            instance = new CaptchaGenerator();
        return instance;
    }

    public Bitmap createBitmap() {
        int width = 200, height = 80;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        paint.setFakeBoldText(true);
        for (int i = 0; i < 4; i++) {
            // Each channel stays below 150, which keeps every digit darker than the white
            // background.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // Digits start at x 20, 65, 110 and 155, with baselines between 50 and 69, so each one
            // sits at its own height.
            canvas.drawText(String.valueOf(random.nextInt(10)), 20 + i * 45, 50 + random.nextInt(20), paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            // Line colours use the full 0-255 range, and the endpoints can fall anywhere in the
            // bitmap.
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }
        return bmp;
    }
}
