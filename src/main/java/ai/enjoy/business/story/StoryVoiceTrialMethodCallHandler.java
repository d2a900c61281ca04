/*
 * Handles Flutter calls on the story voice trial channel. A recordPlay call counts one chat audio
 * play in the shared business cache, but only for a downloaded file that is not the user's own
 * role; every recordPlay answers true, and any other method answers not implemented.
 */
package ai.enjoy.business.story;

import ai.enjoy.mgr.BusinessDataCacheManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class StoryVoiceTrialMethodCallHandler implements MethodChannel.MethodCallHandler {

    public static final String CHANNEL_NAME = "ai.enjoy/story_voice_trial";
    private static final String METHOD_RECORD_PLAY = "recordPlay";

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case METHOD_RECORD_PLAY:
                recordPlay(methodCall);
                result.success(true);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void recordPlay(MethodCall methodCall) {
        Boolean isUserRole = methodCall.argument("isUserRole");
        String source = methodCall.argument("source");
        // A missing isUserRole counts as not the user's role, but a missing source skips counting,
        // because null never equals downloadedFile.
        if (Boolean.TRUE.equals(isUserRole) || !"downloadedFile".equals(source)) {
            return;
        }
        BusinessDataCacheManager.getInstance().increaseChatAudioPlayCount();
    }
}
