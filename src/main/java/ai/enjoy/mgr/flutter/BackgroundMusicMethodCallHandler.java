/*
 * Routes three Flutter channel calls to the MusicPlayManager singleton. pause and resume act, then
 * reply true. isEnabled replies with the negation of the manager's disable flag. Any other method
 * name gets notImplemented, so the Dart side sees a missing-implementation error rather than a
 * silent reply.
 */
package ai.enjoy.mgr.flutter;

import ai.enjoy.business.ugc.place.music.MusicPlayManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 背景音乐 Flutter Channel 处理器
 */
public class BackgroundMusicMethodCallHandler implements MethodChannel.MethodCallHandler {

    /**
     * FlutterChannelManager registers this handler under its own constant holding this same
     * string, so the two must change together.
     */
    public static final String CHANNEL_NAME = "ai.enjoy/background_music";

    private static final String METHOD_PAUSE = "pause";
    private static final String METHOD_RESUME = "resume";
    private static final String METHOD_IS_ENABLED = "isEnabled";

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case METHOD_PAUSE:
                MusicPlayManager.getInstance().pause();
                result.success(true);
                break;
            case METHOD_RESUME:
                MusicPlayManager.getInstance().resume();
                result.success(true);
                break;
            case METHOD_IS_ENABLED:
                result.success(!MusicPlayManager.getInstance().isDisableMusic());
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
