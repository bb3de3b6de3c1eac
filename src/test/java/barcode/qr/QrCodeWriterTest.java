/*
 * Round-trips text through QrCodeWriter and ZXing's QRCodeReader. The encoded BitMatrix is turned
 * into ARGB pixels, binarized and decoded back to the same text.
 */
package barcode.qr;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.Test;

public class QrCodeWriterTest {
    @Test
    public void encodedTextIsReadBackByTheDecoder() throws Exception {
        BitMatrix matrix = new QrCodeWriter().encode("https://www.expense-app.example/r/0001", BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major index y × width + x. Set modules become opaque black and the rest
                // opaque white, since the reader works from luminance.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels)));
        assertEquals("https://www.expense-app.example/r/0001", new QRCodeReader().decode(bitmap).getText());
    }
}
