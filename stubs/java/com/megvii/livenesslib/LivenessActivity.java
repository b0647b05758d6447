/*
 * Stand-in for the face-liveness SDK's LivenessActivity (com.megvii.livenesslib), which no public
 * registry serves. It runs no detection: it makes a small face-like picture itself and answers the
 * way the SDK answers a passed check, with the extras the app reads:
 *   "result" - JSON text {"result": <the verify_success string>}
 *   "images" - a HashMap<String, byte[]> with the JPEG under "image_best".
 */
package com.megvii.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HashMap<String, byte[]> images = new HashMap<>();
        images.put("image_best", makeImage());

        Intent data = new Intent();
        data.putExtra("result", resultJson());
        data.putExtra("images", images);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The SDK's result text for a passed check, from the string resource "verify_success". */
    private String resultJson() {
        int id = getResources().getIdentifier("verify_success", "string", getPackageName());
        JSONObject json = new JSONObject();
        try {
            json.put("result", getString(id));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** A 240x320 JPEG: a light background with a plain face shape. */
    private static byte[] makeImage() {
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(230, 236, 242));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(240, 200, 170));
        canvas.drawOval(60, 70, 180, 240, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(95, 140, 8, paint);
        canvas.drawCircle(145, 140, 8, paint);
        canvas.drawRect(100, 195, 140, 203, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
