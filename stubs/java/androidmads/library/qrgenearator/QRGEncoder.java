/*
 * Stand-in for the QRGenerator library's encoder (androidmads.library.qrgenearator), which no
 * registry here serves: it hands the text to zxing's QR writer and draws the code into a bitmap.
 */
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRGEncoder {

    private final String contents;
    private final int dimension;

    /**
     * Bundle and type are ignored here and the data is encoded as given; the library formats the
     * data by type, such as tel: for phones.
     */
    public QRGEncoder(String data, Bundle bundle, String type, int dimension) {
        this.contents = data;
        this.dimension = dimension;
    }

    /** The QR code as a black-on-white bitmap, or null when the text can't be encoded. */
    public Bitmap getBitmap() {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension);
            int[] pixels = new int[dimension * dimension];
            for (int y = 0; y < dimension; y++) {
                for (int x = 0; x < dimension; x++) {
                    pixels[y * dimension + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, dimension, dimension, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
