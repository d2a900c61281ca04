/*
 * Final subtype of FlutterDartException, so catching the parent also catches this.
 */
package ai.enjoy.mgr.flutter;

final class FlutterFrameworkException extends FlutterDartException {
    FlutterFrameworkException(String message) {
        super(message);
    }
}
