package com.pw.megacrosswords;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured square of the grid, drawn by its centre at depth z, with a number of texture slots
 * of which draw shows one.
 */
public class Sprite {
    private static final FloatBuffer texCoords = floatBuffer(new float[] {0, 0, 0, 1, 1, 0, 1, 1});

    private int width, height;
    private float z;
    private int textures[];
    private FloatBuffer vertices;

    public Sprite(int width, int height, float z, int textureCount) {
        this.width = width;
        this.height = height;
        this.z = z;
        textures = new int[textureCount];
        setPosition(0, 0);
    }

    public void setPosition(int x, int y) {
        float l = x - width / 2f, r = x + width / 2f, t = y - height / 2f, b = y + height / 2f;
        // A strip of two triangles: top left, bottom left, top right, bottom right
        vertices = floatBuffer(new float[] {l, t, z, l, b, z, r, t, z, r, b, z});
    }

    // Uploads the bitmap into the given texture slot.
    public void loadGLTexture(GL10 gl, Bitmap bitmap, int slot) {
        gl.glGenTextures(1, textures, slot);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[slot]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount()).order(ByteOrder.nativeOrder());
        bitmap.copyPixelsToBuffer(pixels);
        pixels.position(0);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
                GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
    }

    /**
     * Draws the text onto the drawable and uploads it. wrap breaks the text into as many lines as
     * the drawable's width needs (a clue), drawn smaller than textSize where they would not fit;
     * secondColor outlines the letters so that they stay readable on any ground.
     */
    public void loadGLTexture(GL10 gl, Context context, int resId, int slot, boolean wrap, String text,
                              int textSize, int textColor, int secondColor) {
        Bitmap bitmap = drawTextToBitmap(context, resId, text, textSize, textColor, secondColor, wrap);
        loadGLTexture(gl, bitmap, slot);
        bitmap.recycle();
    }

    // Returns a mutable copy of the drawable with the text centred on it, on one line.
    public Bitmap drawTextToBitmap(Context context, int resId, String text, int textSize, int textColor, int secondColor) {
        return drawTextToBitmap(context, resId, text, textSize, textColor, secondColor, false);
    }

    private Bitmap drawTextToBitmap(Context context, int resId, String text, int textSize, int textColor,
                                    int secondColor, boolean wrap) {
        Bitmap ground = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap bitmap = ground.copy(Bitmap.Config.ARGB_8888, true);
        ground.recycle();
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);

        // Wrapped text that would run past the drawable is drawn at the largest smaller size that fits
        List<String> lines;
        Rect bounds = new Rect();
        for (;; textSize--) {
            paint.setTextSize(textSize);
            lines = new ArrayList<String>();
            String line = "";
            for (String word : text.split(" ")) {
                if (wrap && line.length() > 0 && paint.measureText(line + " " + word) > bitmap.getWidth() * 0.9f) {
                    lines.add(line);
                    line = word;
                }
                else line = line.length() > 0 ? line + " " + word : word;
            }
            lines.add(line);
            boolean fits = true;
            float y = (bitmap.getHeight() - paint.getFontSpacing() * lines.size()) / 2 - paint.ascent();
            for (String l : lines) {
                paint.getTextBounds(l, 0, l.length(), bounds);
                fits &= paint.measureText(l) <= bitmap.getWidth() * 0.9f
                        && y + bounds.top - textSize / 6f >= 0 && y + bounds.bottom + textSize / 6f <= bitmap.getHeight();
                y += paint.getFontSpacing();
            }
            if (!wrap || fits || textSize == 1) break;
        }

        float spacing = paint.getFontSpacing();
        float y = (bitmap.getHeight() - spacing * lines.size()) / 2 - paint.ascent();
        for (String l : lines) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(textSize / 6f);
            paint.setColor(secondColor);
            canvas.drawText(l, bitmap.getWidth() / 2f, y, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            canvas.drawText(l, bitmap.getWidth() / 2f, y, paint);
            y += spacing;
        }
        return bitmap;
    }

    public void draw(GL10 gl) {
        draw(gl, 0);
    }

    public void draw(GL10 gl, int slot) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[slot]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
