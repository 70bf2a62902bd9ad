// Stand-in for the QRGenerator library's constants (not served by any registry here).
package androidmads.library.qrgenearator

object QRGContents {
    object Type {
        const val TEXT = "TEXT_TYPE"
    }
}
