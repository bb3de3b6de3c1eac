/*
 * Encodes text as a QR code with ZXing and draws it into a BitMatrix at least as large as the
 * requested size. The hint-taking encode checks its inputs and reads two values from the hints:
 * the error correction level, which defaults to L, and the quiet-zone width, which defaults to 4
 * modules. It then builds the code with Encoder and passes it to toBitMatrix, which scales the
 * modules by a whole factor and centres them.
 */
package barcode.qr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrCodeWriter implements Writer {
    @Override
    public BitMatrix encode(String text, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(text, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String text, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (text.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        // Negative width or height is rejected. Zero is accepted and later raised to the code's
        // own size, including the quiet zone.
        if (width >= 0 && height >= 0) {
            ErrorCorrectionLevel errorLevel = ErrorCorrectionLevel.L;
            int quietZone = 4;
            if (hints != null) {
                EncodeHintType current = EncodeHintType.ERROR_CORRECTION;
                if (hints.containsKey(current)) {
                    // Hint values are read through toString, so the level may be the enum or its
                    // name, and the margin may be a number or a numeric string.
                    errorLevel = ErrorCorrectionLevel.valueOf(hints.get(current).toString());
                }
                EncodeHintType wanted = EncodeHintType.MARGIN;
                if (hints.containsKey(wanted)) {
                    quietZone = Integer.parseInt(hints.get(wanted).toString());
                }
            }
            QRCode qrDocument = Encoder.encode(text, errorLevel, hints);
            return toBitMatrix(qrDocument, width, height, quietZone);
        } else {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + "x" + height);
        }
    }

    // Scales the code up by a whole factor and centers it, keeping the quiet zone around it.
    public static BitMatrix toBitMatrix(QRCode dccDocument,  int width, int height, int quiet) {
        ByteMatrix bitMatrix = dccDocument.getMatrix();
        if (bitMatrix == null) {
            throw new IllegalStateException();
        }
        int inputWidth = bitMatrix.getWidth();
        int inputHeight = bitMatrix.getHeight();
        int qrWidth = inputWidth + (quiet << 1);
        int qrHeight = inputHeight + (quiet << 1);
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);
        // For example, a 21-module code with a quiet zone of 4 needs 29 modules, and at a
        // requested 100 by 100 the factor is 100 / 29 = 3. Each module is then 3 pixels, and the
        // code spans 63 pixels.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding is measured from the code without its quiet zone. With the numbers above, each
        // side gets (100 - 63) / 2 = 18 pixels, which covers the 12-pixel quiet zone.
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        int inputY = 0;
        for (int outputY = topPadding; inputY < inputHeight; outputY += multiple) {
            int inputX = 0;
            for (int outputX = leftPadding; inputX < inputWidth; outputX += multiple) {
                if (bitMatrix.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
                inputX++;
            }
            inputY++;
        }
        return output;
    }
}
