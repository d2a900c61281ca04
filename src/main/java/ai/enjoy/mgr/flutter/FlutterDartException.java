/*
 * Unchecked exception holding only a message; its package-private constructor limits creation to
 * this package.
 */
package ai.enjoy.mgr.flutter;

class FlutterDartException extends RuntimeException {
    FlutterDartException(String message) {
        super(message);
    }
}
