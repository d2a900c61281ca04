/*
 * Marks Flutter PlatformException errors; otherwise it behaves as FlutterDartException.
 */
package ai.enjoy.mgr.flutter;

import androidx.annotation.NonNull;

final class FlutterPlatformException extends FlutterDartException {
    FlutterPlatformException(@NonNull String message) {
        super(message);
    }
}
