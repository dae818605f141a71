/*
 * Wraps an Android Bitmap so it can go through Java serialization. The bitmap field is transient,
 * so custom writeObject and readObject save it and rebuild it as width, height and an ARGB pixel
 * array.
 */
package com.lanralix.pvcpcore;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * a serializable bitmap
 */
public class PVCPBitmap implements Serializable {
    private static final long serialVersionUID = 1L;
    protected transient Bitmap _bitmap;

    /**
     * holds a bitmap
     * @param bitmap android.graphics.Bitmap
     */
    public PVCPBitmap(Bitmap bitmap) {
        _bitmap = bitmap;
    }

    /**
     * returns the bitmap
     * @return android.graphics.Bitmap
     */
    public Bitmap getBitmap() {
        return _bitmap;
    }

    /**
     * Writes width, then height, then the pixel array. readObject reads them in that exact order,
     * so both methods must change together.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        int width = _bitmap.getWidth();
        int height = _bitmap.getHeight();
        int[] pixels = new int[width * height];
        _bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        out.writeInt(width);
        out.writeInt(height);
        out.writeObject(pixels);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int width = in.readInt();
        int height = in.readInt();
        // The bitmap is rebuilt as ARGB_8888 whatever config the original had.
        _bitmap = Bitmap.createBitmap((int[]) in.readObject(), width, height, Bitmap.Config.ARGB_8888);
    }
}
