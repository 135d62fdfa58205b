/*
 * Stand-in for the QRGenerator library's content types (androidmads.library.qrgenearator), which
 * no registry here serves.
 */
package androidmads.library.qrgenearator;

public final class QRGContents {

    /**
     * Only TEXT is defined here; the library's Type also has EMAIL, PHONE, SMS, CONTACT and
     * LOCATION.
     */
    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";
    }
}
