// Stand-in for the Flutter engine's io.flutter.embedding.engine.FlutterEngine (the Flutter
// embedding is not served here, and no Dart code runs): it carries the channels' messenger.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
