/*
 * Reacts to server notifications on a place or house screen. For each notification type it updates
 * the place model's companion data, then posts refreshes to other resolvers for the floating bar,
 * chat action buttons, pet images and companion lists, and may show a toast or a dialog.
 * Relation-stage and growth-stage upgrades fill in the dialog data from the cached companion card,
 * then either show the stage-up dialog at once or queue it with SetSceneStageUpGate;
 * showDeferredStageUpDialog is the static entry for showing a queued one. Closing the dialog runs
 * a chain that, for a cohabitation stage outside dating chat, hides the current place chat,
 * removes the companion here, asks the server where the companion is and opens that place. Each
 * constructor sets only one of placeView or houseView, and the other stays null; houseView
 * supplies the room id for model lookups.
 */
package ai.enjoy.business.event;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.IChatLauncher;
import ai.enjoy.business.chat.PlaceChatHelper;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.privatechat.dating.DatingChatInfoProvider;
import ai.enjoy.business.chat.setscene.SetSceneStageUpGate;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.rightstoast.RightsToast;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.notification.NotificationGrowthImageFinish;
import ai.enjoy.business.notification.NotificationGrowthStageUp;
import ai.enjoy.business.notification.NotificationImage;
import ai.enjoy.business.notification.NotificationLevelUp;
import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.notification.base.NotificationType;
import ai.enjoy.business.profile.widget.steppopup.StageUpDialogDataHelper;
import ai.enjoy.business.profile.widget.steppopup.StageUpDialogView;
import ai.enjoy.business.review.AppPreferCoordinator;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.business.ugc.place.base.IPlaceModel;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.CompanionGrowthStageEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.homepage.HomepageApiService;
import ai.enjoy.net.api.location.CompanionInPositionVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;

import android.app.Activity;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import retrofit2.Call;
import retrofit2.Response;

public class PlaceNotificationEventResolver extends EventResolver<NotificationContent> {
    private static final String TAG = "PlaceNotificationEventResolver";
    private final Activity activity;
    private final IPlaceModel placeModel;
    private final PlaceInfoProvider placeInfoProvider;
    private PlaceView placeView;
    private HouseView houseView;

    /**
     *
     * @param placeView  用于地点
     */
    public PlaceNotificationEventResolver(Activity activity, PlaceView placeView, IPlaceModel placeModel, PlaceInfoProvider placeInfoProvider) {
        this.activity = activity;
        this.placeView = placeView;
        this.placeModel = placeModel;
        this.placeInfoProvider = placeInfoProvider;
    }

    /**
     *
     * @param houseView  用于房屋
     */
    public PlaceNotificationEventResolver(Activity activity, HouseView houseView, IPlaceModel placeModel, PlaceInfoProvider placeInfoProvider) {
        this.activity = activity;
        this.houseView = houseView;
        this.placeModel = placeModel;
        this.placeInfoProvider = placeInfoProvider;
    }

    @Override
    public void handleEvent(NotificationContent event) {
        // Dispatches on the notification type string; a type that matches no branch is ignored.
        // The expression-switch and level-up branches cast without an instanceof check, so they
        // rely on the sender pairing those types with those subclasses.
        if (NotificationType.RELATION_EXP_UPGRADE.equals(event.getNotificationType())) {
            //关系经验值获得（关系级别没有变）
            if (placeModel != null) {
                // On a house screen the model lookup is scoped to the selected room; on a place
                // screen the room id is null. The other branches below pass the room id the same
                // way.
                placeModel.updateCompanionInfoFromNotification(event, houseView != null ? houseView.getSelectedRoomId() : null);
            }
            FloatBarRefreshEventResolver.postRefresh();
        } else if (NotificationType.COMPANION_EXPRESSION_SWITCH.equals(event.getNotificationType())) {
            NotificationImage notificationImage = (NotificationImage) event;

            // Without a file in the notification, neither the map cell nor the bubble images
            // change.
            if (notificationImage.getFile() != null) {
                // Because only one of the two views is ever set, this updates whichever screen the
                // resolver was built for.
                if (placeView != null) {
                    //更新图片
                    placeView.changeMapCellImage(notificationImage.getCompanionUserId(), ((NotificationImage) event).getFile().getFileUrl(), true);
                } else if (houseView != null) {
                    houseView.changeMapCellImage(notificationImage.getCompanionUserId(), ((NotificationImage) event).getFile().getFileUrl(), true);
                }
                //更新地点列表中朋友图片和地点中的气泡图片
                PetInteractEventResolver.postUpdate(null, notificationImage.getFile().getFileUrl(), notificationImage.getCompanionUserId());
            }
        } else if (NotificationType.RELATION_STEP_UPGRADE.equals(event.getNotificationType())) {
            //关系阶段升级，显示弹窗
            if (placeModel != null) {
                placeModel.updateCompanionInfoFromNotification(event, houseView != null ? houseView.getSelectedRoomId() : null);
            }
            // The model update and floating-bar refresh run for every relation stage upgrade, but
            // the dialog and place side effects need the NotificationStageUp subclass.
            if (event instanceof NotificationStageUp) {
                NotificationStageUp notificationStageUp = (NotificationStageUp) event;
                //更新各会话的服务端返回的聊天按钮行为数据
                ChatActionButtonRefreshEventResolver.post(notificationStageUp.getCompanionUserId());
                enrichStageUpFromCompanionAndShow(notificationStageUp);
                // Runs after the dialog step, and runs even when that step skipped, deferred or
                // failed to find the companion, so companion lists and hearts still refresh.
                applyStageUpPlaceSideEffects();
            }
            //通知底部悬浮栏刷新
            FloatBarRefreshEventResolver.postRefresh();
        } else if (NotificationType.RELATION_LEVEL_UPGRADE.equals(event.getNotificationType())) {
            //关系级别
            NotificationLevelUp notificationLevelUp = (NotificationLevelUp) event;
            if (placeModel != null) {
                placeModel.updateCompanionInfoFromNotification(event, houseView != null ? houseView.getSelectedRoomId() : null);
            }
            // Shows the love gained, the gold coins and the new level as a toast inside the
            // current activity.
            RightsToast.show(activity, notificationLevelUp.getGainLove(), notificationLevelUp.getGoldCoin(), notificationLevelUp.getCurrentLevel(), RightsToast.DisplayMode.IN_ACTIVITY);
            //通知底部悬浮栏刷新
            FloatBarRefreshEventResolver.postRefresh();
            //更新各会话的服务端的聊天按钮行为数据
            ChatActionButtonRefreshEventResolver.post(notificationLevelUp.getCompanionUserId());

        } else if (NotificationType.COMPANION_GROWTH_STAGE_UPGRADE.equals(event.getNotificationType())) {
            //友友成长阶段
            if (placeModel != null) {
                placeModel.updateCompanionInfoFromNotification(event, houseView != null ? houseView.getSelectedRoomId() : null);
            }
            if (event instanceof NotificationGrowthStageUp) {
                NotificationGrowthStageUp notificationGrowthStageUp = (NotificationGrowthStageUp) event;
                //更新各会话的服务端返回的聊天按钮行为数据
                ChatActionButtonRefreshEventResolver.post(notificationGrowthStageUp.getCompanionUserId());
                // The growth notification is converted into stage-up form so it shares the
                // enrichment and dialog path; unlike the relation branch, the place side effects
                // are not run here.
                enrichStageUpFromCompanionAndShow(StageUpDialogDataHelper.toStageUpForDialog(notificationGrowthStageUp));
            }
            //通知底部悬浮栏刷新
            FloatBarRefreshEventResolver.postRefresh();
        } else if (NotificationType.COMPANION_GROWTH_IMAGE_FINISH.equals(event.getNotificationType())) {
            if (placeModel != null) {
                placeModel.updateCompanionInfoFromNotification(event, houseView == null ? null : houseView.getSelectedRoomId());
            }
            //宠物图片生成完成
            //更新小队成员（全部好友、小队成员）卡片宠物图片
            if (event instanceof NotificationGrowthImageFinish) {
                NotificationGrowthImageFinish result = (NotificationGrowthImageFinish) event;
                // The notification body goes in the same image argument that the expression-switch
                // branch fills with the file URL.
                PlaceCompanionsLocalRefreshEventResolver.postRefreshTargetPetImage(result.getCompanionUserId());

                //更新聊天消息的宠物图片
                PetInteractEventResolver.postUpdate(null, result.getBody(), result.getCompanionUserId());
            }
        }
    }

    /**
     * 关系阶段升级等弹窗所需字段从好友卡片补全
     */
    private void enrichStageUpFromCompanionAndShow(NotificationStageUp notificationStageUp) {
        // Returns silently with no notification or no model, so no dialog and no baby message
        // appear.
        if (notificationStageUp == null || placeModel == null) {
            return;
        }

        //未知阶段不处理
        if ("unknown".equalsIgnoreCase(notificationStageUp.getCurrentStepName())) {
            return;
        }

        // The dialog's display fields come from the cached companion card, scoped to the selected
        // room on a house screen.
        UserCompanionVO vo = placeModel.getUserCompanionVO(
                notificationStageUp.getCompanionUserId(),
                houseView != null ? houseView.getSelectedRoomId() : null);
        // Without a cached card nothing is shown and no baby system message is posted.
        if (vo == null) {
            return;
        }
        // Name and avatar are always overwritten from the card, while relation line and companion
        // type only fill gaps; a null family flag counts as false.
        notificationStageUp.setUserName(vo.getGivenName());
        notificationStageUp.setCompanionAvatar(vo.getAvatar());
        if (vo.getRelationLine() != null) {
            notificationStageUp.setRelationLine(vo.getRelationLine());
        }
        if (notificationStageUp.getCompanionType() == null && vo.getType() != null) {
            notificationStageUp.setCompanionType(vo.getType());
        }
        notificationStageUp.setFamily(Boolean.TRUE.equals(vo.isFamily()));

        //friendship 补全
        StageUpDialogDataHelper.enrichRelationTagFromFriendship(notificationStageUp, vo);

        // When the helper vetoes the dialog, the method also returns before the baby message
        // below.
        if (StageUpDialogDataHelper.shouldSkipStageUpDialog(notificationStageUp, vo)) {
            return;
        }

        // A deferred notification is held by the gate instead of being shown;
        // showDeferredStageUpDialog is the static path for showing such a queued item later.
        if (SetSceneStageUpGate.shouldDeferStageUp()) {
            SetSceneStageUpGate.enqueueStageUp(notificationStageUp);
        } else {
            showStageUpDialogForPlace(notificationStageUp);
        }

        if (notificationStageUp.isBaby()) {
            // CompanionGrowthStageEnum.valueOf throws when the step name is not an exact,
            // case-sensitive constant name, or is null. The catch logs it so that only the chat
            // tip is lost, and the dialog has already been handled.
            try {
                //确保聊天界面有提示message
                ChatMessageUpdateEventResolver.postAddSystemMessage(MessageConverter.assembleConversationId(String.valueOf(notificationStageUp.getCompanionUserId())),
                        MessageConverter.getBabyGrowthChangeMessageTips(EnjoyApplication.getAppInstance(), CompanionGrowthStageEnum.valueOf(notificationStageUp.getCurrentStepName()), vo.getGivenName()));
            } catch (Exception e) {
                XLog.tag(TAG).e("enrichStageUpFromCompanionAndShow:", e);
            }
        }

    }

    /**
     * 在当前页面展示延迟入队的阶段升级弹窗
     */
    public static void showDeferredStageUpDialog(NotificationStageUp notificationStageUp, PlaceInfoProvider placeInfoProvider) {
        // Being static, this has no stored activity and uses the foreground one; with none, the
        // queued dialog is dropped.
        Activity currentActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (currentActivity == null || notificationStageUp == null) {
            return;
        }
        StageUpDialogView.show(currentActivity, notificationStageUp, true, createStageUpDismissListener(currentActivity, notificationStageUp, placeInfoProvider));
    }

    private void showStageUpDialogForPlace(NotificationStageUp notificationStageUp) {
        // Shares the close chain with the deferred path but uses the resolver's own activity and
        // provider.
        StageUpDialogView.show(activity, notificationStageUp, true, createStageUpDismissListener(activity, notificationStageUp, placeInfoProvider));
    }

    private void applyStageUpPlaceSideEffects() {
        // Without a provider even the heart refresh below is skipped.
        if (placeInfoProvider == null) {
            return;
        }
        // Refreshes the list for the current place kind. Custom venues use one resolver, bars and
        // coffee shops share another, and home needs a HouseInfoProvider for the room id. Any
        // other location type refreshes no list but still refreshes hearts.
        if (LocationTypeEnum.UserCustomize.equals(placeInfoProvider.getLocationType())) {
            VenuesCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId());
        } else if (LocationTypeEnum.Bar.equals(placeInfoProvider.getLocationType())
                || LocationTypeEnum.CoffeeShop.equals(placeInfoProvider.getLocationType())) {
            BarCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId());
        } else if (LocationTypeEnum.MyHome.equals(placeInfoProvider.getLocationType())
                && placeInfoProvider instanceof HouseInfoProvider) {
            HouseCompanionsRefreshEventResolver.postRefreshExist(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId(),
                    ((HouseInfoProvider) placeInfoProvider).getRoomId());
        }

        RightsManager.getInstance().refreshHeart(null);
    }

    private static StageUpDialogView.OnCloseListener createStageUpDismissListener(Activity activity,
                                                                                 NotificationStageUp notificationStageUp,
                                                                                 PlaceInfoProvider placeInfoProvider) {
        // The lambda captures activity, notification and provider, so the close chain works for
        // both the instance path and the static deferred path.
        return () -> onStageUpDialogClosed(activity, notificationStageUp, placeInfoProvider);
    }

    //step_up 弹窗关闭后
    private static void onStageUpDialogClosed(Activity activity,
                                              NotificationStageUp notificationStageUp,
                                              PlaceInfoProvider placeInfoProvider) {
        AppPreferCoordinator.onStageUpDialogDismissed(activity, "relation_step_upgrade");

        // The chat info provider is found only when the activity implements IChatLauncher; a null
        // at any step of the chain yields null, and the move-in handling continues.
        ChatInfoProvider chatInfoProvider = Optional.of(activity)
                .filter(iActivity -> iActivity instanceof IChatLauncher)
                .map(iActivity -> (IChatLauncher) iActivity)
                .map(IChatLauncher::getPlaceChatHelper)
                .map(PlaceChatHelper::getChatInfoProvider)
                .orElse(null);

        if (chatInfoProvider instanceof DatingChatInfoProvider) {
            //分身聊天，不处理后续逻辑
            return;
        }
        handleMoveInTrackingAction(notificationStageUp, placeInfoProvider);
    }

    private static void handleMoveInTrackingAction(NotificationStageUp notificationStageUp, PlaceInfoProvider placeInfoProvider) {
        if (notificationStageUp == null || placeInfoProvider == null) {
            return;
        }
        // Only the cohabitation stage, matched case-insensitively against its server key, leads
        // anywhere; every other stage returns without action.
        boolean coHabitation = IntimacyEnum.COHABITATION.getServerKey().equalsIgnoreCase(notificationStageUp.getCurrentStepName());
        if (coHabitation) {
            //同住应该追踪到好友那里
            //（1）【关闭】当前地点会话弹窗
            //（2）【删除】当前地点的好友列表位置
            //（3）查询好友最新位置，并【追踪】好友位置
            ChatPlaceOperateEventResolver.post("chat_hide", placeInfoProvider.getUserLocationId());
            // Only a house provider has a room; for other places the removal is posted with a null
            // room id.
            Long roomId = null;
            if (placeInfoProvider instanceof HouseInfoProvider) {
                roomId = ((HouseInfoProvider) placeInfoProvider).getRoomId();
            }
            PlaceCompanionRemoveEventResolver.post(placeInfoProvider.getUserLocationId(), roomId, notificationStageUp.getCompanionUserId());
            listCompanionInLocationsRequest(String.valueOf(notificationStageUp.getCompanionUserId()), new DataCallback<List<CompanionInPositionVO>>() {
                @Override
                public void onSuccess(List<CompanionInPositionVO> data) {
                    if (data == null || data.isEmpty()) {
                        return;
                    }
                    // Only the first location returned is used; an empty or null list leaves the
                    // user where they are after the hide and removal.
                    CompanionInPositionVO companionInPositionVO = data.get(0);
                    if (companionInPositionVO.getUserId() != null) {
                        PlaceTypeEnum placeTypeEnum = PlaceTypeEnum.fromServerType(companionInPositionVO.getLocationType());
                        List<Long> companionUserIds = new ArrayList<>();
                        companionUserIds.add(companionInPositionVO.getUserId());
                        // Opens the companion's place focused on that one companion, using
                        // whichever activity is in front when the response arrives.
                        RouterNav.launchPlaceActivity(ActivityLifecycleManager.getInstance().getCurrentActivity(), placeTypeEnum, companionInPositionVO.getLocationId(), companionInPositionVO.getUserLocationId(),
                                companionInPositionVO.getUserLocationAreaId(), companionUserIds, null, null, null);
                    }
                }

                // Errors are ignored; the hide and removal posted above are not undone.
                @Override
                public void onError(int code, String message) {

                }
            });
        }
    }

    private static void listCompanionInLocationsRequest(String userId, DataCallback<List<CompanionInPositionVO>> callback) {
        // The request is enqueued asynchronously. CommonCallback receives the same callback, and
        // onResponseDo forwards the extracted list to onSuccess.
        RetrofitAPIManager.getInstance().provideClientApi(HomepageApiService.class).listCompanionsLocation(userId).enqueue(new CommonCallback<BaseResponse<List<CompanionInPositionVO>>, List<CompanionInPositionVO>>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<List<CompanionInPositionVO>>> call, Response<BaseResponse<List<CompanionInPositionVO>>> response, List<CompanionInPositionVO> data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }
}
