/*
 * Opens the break-up follow-up sheet for the current chat and turns each of its outcomes into
 * app-wide effects. show collects the companion id, name, first tag and place data from the two
 * providers. newRestrictListener builds a listener that captures the activity, place, companion
 * id, user type and group id. Every callback first hides the chat for the user location. The three
 * break-up outcomes then post place removal or companion refresh events, show an in-app
 * notification and, for NORMAL users only, broadcast the break-up message.
 */
package ai.enjoy.business.chat.widget.breakup;

import ai.enjoy.R;
import ai.enjoy.business.chat.RealitySocialChatController;
import ai.enjoy.business.chat.vo.ChatInteractiveActionState;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.restrict.RestrictBottomSheetFragment;
import ai.enjoy.business.event.BarCompanionsRefreshEventResolver;
import ai.enjoy.business.event.ChatPlaceOperateEventResolver;
import ai.enjoy.business.event.HomepageRefreshEventResolver;
import ai.enjoy.business.event.HouseCompanionsRefreshEventResolver;
import ai.enjoy.business.event.PlaceCompanionRemoveEventResolver;
import ai.enjoy.business.event.VenuesCompanionsRefreshEventResolver;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.notification.handler.InAppNotificationManager;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.ThreadUtil;

import androidx.fragment.app.FragmentActivity;

/**
 * A static-only helper; the private constructor prevents instances.
 */
public final class BreakUpFollowupSheetHelper {

    private BreakUpFollowupSheetHelper() {
    }

    public static void show(
            FragmentActivity activity,
            ChatInfoProvider chatInfo,
            PlaceInfoProvider placeInfo
    ) {
        // If either provider is null there is no chat or place to act on, so nothing is shown.
        if (activity == null || activity.isDestroyed()) return;
        if (chatInfo == null || placeInfo == null) return;

        Long targetUserId = chatInfo.targetUserId();
        // A missing target id becomes 0, and that 0 is still passed on as the companion id.
        long companionUserId = targetUserId != null ? targetUserId : 0L;
        String name = chatInfo.targetUserName() != null ? chatInfo.targetUserName() : "";
        UserCompanionVO companionVO = chatInfo.getCompanionVO();
        String tag = "";
        // Uses the first business tag only when the list exists and is not empty; otherwise the
        // tag stays empty.
        if (companionVO != null && companionVO.getBizTag() != null && !companionVO.getBizTag().isEmpty()) {
            tag = companionVO.getBizTag().get(0);
        }

        // chatInfo.targetUserType() is read twice: once for the sheet arguments and once for the
        // listener, which uses it to decide whether to broadcast.
        BreakUpFollowupBottomSheetFragment.show(
                activity,
                name,
                tag,
                companionUserId,
                placeInfo.getLocationType(),
                chatInfo.targetUserType(),
                newRestrictListener(activity, placeInfo, companionUserId, chatInfo.targetUserType(), chatInfo.getGroupId())
        );
    }

    /**
     * The returned listener captures the activity for strings and navigation, so that activity
     * stays reachable for as long as the sheet holds the listener.
     */
    private static RestrictBottomSheetFragment.OnRestrictActionListener newRestrictListener(FragmentActivity activity,
                                                                PlaceInfoProvider placeInfo,
                                                                long companionUserId,
                                                                UserTypeEnum usertype,
                                                                Long groupId) {
        return new RestrictBottomSheetFragment.OnRestrictActionListener() {
            @Override
            public void onBreakSuccess() {
                hideChat(placeInfo);
                // The room id is passed only for house places and is null for any other place; the
                // event also carries the user location id and companion id.
                PlaceCompanionRemoveEventResolver.post(placeInfo.getUserLocationId(), placeInfo instanceof HouseInfoProvider ? ((HouseInfoProvider) placeInfo).getRoomId() : null, companionUserId);
                InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(activity.getString(R.string.not_retain_memory));
                payload.style = InAppNotificationManager.Style.FAIL;
                InAppNotificationManager.show(payload);

                // Refreshes the my_place section of the home page after the companion is removed.
                HomepageRefreshEventResolver.postRefresh("my_place");

                // Only NORMAL targets get the break-up broadcast to the group; a null user type
                // also skips it, because equals is called on the constant.
                if (UserTypeEnum.NORMAL.equals(usertype)){
                    // 普通用户：广播分手消息
                    RealitySocialChatController.broadcastBreakupMessage(groupId, ChatInteractiveActionState.success);
                }
            }

            @Override
            public void onStartOverSuccess() {
                // Start over posts no removal event; instead it refreshes the companion list that
                // matches the place type.
                hideChat(placeInfo);

                // 按场所类型刷新伴侣列表
                if (LocationTypeEnum.UserCustomize.equals(placeInfo.getLocationType())) {
                    // UserCustomize venues use the venues refresh, Bar and CoffeeShop share the
                    // bar refresh, and MyHome refreshes only when the provider can give a room id;
                    // any other type posts no refresh.
                    VenuesCompanionsRefreshEventResolver.post(placeInfo.getLocationId(), placeInfo.getUserLocationId());
                } else if (LocationTypeEnum.Bar.equals(placeInfo.getLocationType())
                        || LocationTypeEnum.CoffeeShop.equals(placeInfo.getLocationType())) {
                    BarCompanionsRefreshEventResolver.post(placeInfo.getLocationId(), placeInfo.getUserLocationId());
                } else if (LocationTypeEnum.MyHome.equals(placeInfo.getLocationType())) {
                    if (placeInfo instanceof HouseInfoProvider) {
                        HouseCompanionsRefreshEventResolver.postRefreshExist(placeInfo.getLocationId(), placeInfo.getUserLocationId(), ((HouseInfoProvider) placeInfo).getRoomId());
                    }
                }

                // Uses the same not_retain_memory text and FAIL style as the disconnect path.
                InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(activity.getString(R.string.not_retain_memory));
                payload.style = InAppNotificationManager.Style.FAIL;
                InAppNotificationManager.show(payload);

                if (UserTypeEnum.NORMAL.equals(usertype)){
                    // 普通用户：广播分手消息
                    RealitySocialChatController.broadcastBreakupMessage(groupId, ChatInteractiveActionState.success);
                }
            }

            @Override
            public void onRetainMemorySuccess() {
                hideChat(placeInfo);
                // Like disconnect, this removes the companion from the place, but its notification
                // uses retain_memory with the SUCCESS style.
                PlaceCompanionRemoveEventResolver.post(placeInfo.getUserLocationId(), placeInfo instanceof HouseInfoProvider ? ((HouseInfoProvider) placeInfo).getRoomId() : null, companionUserId);

                InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(activity.getString(R.string.retain_memory));
                payload.style = InAppNotificationManager.Style.SUCCESS;
                InAppNotificationManager.show(payload);

                HomepageRefreshEventResolver.postRefresh("my_place");

                if (UserTypeEnum.NORMAL.equals(usertype)){
                    // 普通用户：广播分手消息
                    RealitySocialChatController.broadcastBreakupMessage(groupId, ChatInteractiveActionState.success);
                }
            }

            // The follow-up sheet calls only the three success methods, never this one or
            // onNotNowClick.
            @Override
            public void onRenewClick() {
                hideChat(placeInfo);
                // The subscription page opens one second after the chat is hidden, through a
                // delayed post.
                ThreadUtil.postDelayed(() -> {
                    // 进入订阅页面
                    RouterNav.launchFlutterActivity(activity, "/flutter/subscription", null);
                }, 1000L);
            }

            @Override
            public void onNotNowClick() {
                hideChat(placeInfo);
            }
        };
    }

    private static void hideChat(PlaceInfoProvider placeInfo) {
        // Posts the chat_hide event only when the place has a user location id; without one, the
        // chat is left as it is.
        if (placeInfo.getUserLocationId() != null) {
            ChatPlaceOperateEventResolver.post("chat_hide", placeInfo.getUserLocationId());
        }
    }

}
