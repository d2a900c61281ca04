/*
 * Routes the user's taps on a temporarily exited chat session. A return tap reopens the session's
 * place screen from the current foreground activity, passing a TEMP_BACK FromSourceInfo that
 * carries the group and companion type. A close tap first removes the session through the
 * TempExitManager singleton. For a real user in a group it then broadcasts a leave (unless the
 * session's own group autopilot is on) and expires the live group. Finally it resets the chatting
 * status and marks the contact CHAT_ENDED. Eviction callbacks only log.
 */
package ai.enjoy.business.chat.tempexit;

import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.RealitySocialChatController;
import ai.enjoy.business.chat.groupchat.initpage.GroupChatInitRepository;
import ai.enjoy.business.home.contacts.HomeContactsRepository;
import ai.enjoy.business.status.LiveInfoUpdater;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.utils.UIUtil;

import android.app.Activity;

import com.elvishew.xlog.XLog;

import java.util.List;

/**
 * 准出会话动作分发实现。
 */
public class TempExitActionHandlerImpl implements TempExitActionHandler {

    private static final String TAG = "TempExitActionHandler";

    /**
     * Created per handler instance and used only by the close path to push the contact status
     * change.
     */
    private final HomeContactsRepository homeContactsRepository = new HomeContactsRepository();
    @Override
    public void onSessionEvicted(TempExitChatSession session, TempExitEvictionReason reason) {
        XLog.tag(TAG).i("onSessionEvicted: companionUserId=%d, groupId=%s, reason=%s",
                session.getCompanionUserId(), session.getGroupId(), reason.name());
    }

    @Override
    public void onSessionReturnClick(TempExitChatSession session) {
        XLog.tag(TAG).i("onSessionReturnClick: companionUserId=%d, groupId=%s",
                session.getCompanionUserId(), session.getGroupId());

        // The place launch needs a live activity as its starting context; if none is active, the
        // tap is logged and dropped without navigating.
        Activity currentActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (!UIUtil.isActivityActive(currentActivity)) {
            XLog.tag(TAG).e("onSessionReturnClick: current activity is not active");
            return;
        }

        // 构建 FromSourceInfo（fromSource=TEMP_BACK）+ setGroupId + setCompanionTypeEnum
        FromSourceInfo fromSourceInfo = new FromSourceInfo(
                session.getCompanionUserId(),
                FromSourceInfo.SourceType.TEMP_BACK,
                true
        );
        fromSourceInfo.setGroupId(session.getGroupId());
        // When the session has no companion type, the setter is skipped and FromSourceInfo keeps
        // whatever it holds by default.
        if (session.getCompanionTypeEnum() != null) {
            fromSourceInfo.setCompanionTypeEnum(session.getCompanionTypeEnum());
        }

        // 根据 locationType 跳转对应 Activity
        PlaceTypeEnum placeTypeEnum = PlaceTypeEnum.fromServerType(session.getLocationType());
        // Sessions built without a place provider carry a null locationType, which is why the log
        // below guards against null; an UNKNOWN mapping ends the tap with no navigation.
        if (placeTypeEnum == PlaceTypeEnum.UNKNOWN) {
            // 场所类型未知：不跳转
            XLog.tag(TAG).w("onSessionReturnClick: unknown placeType for %s",
                    session.getLocationType() == null ? "null" : session.getLocationType().name());
            return;
        }

        // List.of rejects null elements, so this relies on the session having a non-null companion
        // user id, which TempExitChatSession.from checks before building a session.
        List<Long> userIds = List.of(session.getCompanionUserId());
        List<Long> userTypeEnum = List.of(session.getCompanionUserId());

        RouterNav.launchPlaceActivity(
                currentActivity,
                placeTypeEnum,
                session.getLocationId(),
                session.getUserLocationId(),
                session.getRoomId(),
                userIds,
                userTypeEnum,
                fromSourceInfo,
                null
        );
    }

    @Override
    public void onSessionCloseClick(TempExitChatSession session) {
        XLog.tag(TAG).i("onSessionCloseClick: companionUserId=%d, groupId=%s",
                session.getCompanionUserId(), session.getGroupId());

        // 1) 移除会话
        TempExitManager.getInstance().removeSession(session.getCompanionUserId(), session.getGroupId(), true, TempExitEvictionReason.USER_DISMISS);

        // 2) 真人：广播离开并让群聊过期
        UserTypeEnum targetUserType = session.getUserType();
        // The constant-first equals treats a null user type as not NORMAL, and isPositive filters
        // out group ids that are not positive, so only real users in an actual group reach the
        // network calls.
        if (UserTypeEnum.NORMAL.equals(targetUserType) && CommonUtil.isPositive(session.getGroupId())) {
            // With the own-group autopilot on, the leave broadcast is skipped but the group is
            // still expired on the next line.
            if (!session.isOwnGroupAutopilot()) {
                RealitySocialChatController.broadcastSocialUserLeave(session.getGroupId());
            }
            GroupChatInitRepository.liveGroupExpire(session.getGroupId(),null);
        }

        // 3) 清除状态信息
        LiveInfoUpdater.getInstance().resetChatting();

        // 4) 更新联系人列表状态为CHAT_ENDED
        homeContactsRepository.updateContactStatus("CHAT_ENDED", session.getCompanionUserId(), null);
    }

}
