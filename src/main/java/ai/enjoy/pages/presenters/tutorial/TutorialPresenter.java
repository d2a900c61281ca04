/*
 * Runs the home-screen onboarding overlay in two steps and, for one tutorial type, opens a Flutter
 * tutorial page instead. parseIntent reads the tutorial type from the launch intent, and the home
 * flow waits until two homepage tasks have been reported before handleTutorial runs. Step 1 either
 * requests notification permission or goes on without it. Either way a reward claim must succeed
 * before step 2 appears, and step 2 routes to a place and records the guide step. Texts,
 * highlighted views, skip buttons and destinations follow the A/B-test variant from ABTestManager,
 * not the intent's tutorialType, which only decides whether the home flow runs.
 */
package ai.enjoy.pages.presenters.tutorial;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.guide.tutorial.TutorialHelper;
import ai.enjoy.business.guide.tutorial.TutorialOverlayView;
import ai.enjoy.business.guide.vo.GuideConstants;
import ai.enjoy.business.guide.vo.GuideConstants.TutorialForceCafeMapEnum;
import ai.enjoy.business.guide.vo.GuideStepEnum;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.ABTestManager;
import ai.enjoy.net.api.activity.BatchClaimRewardReqVO;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.rights.RightsQuantityDTO;
import ai.enjoy.net.api.user.GuidanceRsLocationVO;
import ai.enjoy.pages.VenuesActivity;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.PermissionHelper;
import ai.enjoy.utils.taskcoordinator.TaskCoordinator;
import ai.enjoy.utils.taskcoordinator.TaskResult;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

public class TutorialPresenter implements TutorialContract.Presenter {

    private static final String TAG = "TutorialPresenter";
    public static final String INTENT_KEY_TUTORIAL_TYPE = "tutorial_type";

    private TutorialContract.View view;
    private TutorialModel model;
    /**
     * Holds the overlay shown most recently. Each showTutorialMask call replaces it, and the click
     * handlers and the skip dialog dismiss whatever it holds at that moment.
     */
    TutorialOverlayView overlayView;

    /**
     * Starts as UNKNOWN, so handleTutorial only logs until parseIntent supplies a type it handles.
     */
    private GuideConstants.TutorialForceCafeMapEnum tutorialType = GuideConstants.TutorialForceCafeMapEnum.UNKNOWN;

    /**
     * Gates the home tutorial until two homepage results have been reported through
     * completeHomepageTask and failHomepageTask.
     */
    private TaskCoordinator homepageTaskCoordinator;
    private Handler handler;

    public TutorialPresenter() {
        this.overlayView = null;
        this.handler = new Handler(Looper.getMainLooper());

        // 回调计数器对象
        this.homepageTaskCoordinator = new TaskCoordinator(2, new TaskCoordinator.CoordinatorCallback() {
            @Override
            public void onAllTasksCompleted(List<TaskResult> results) {
                // If any task failed, the coordinator is reset and no tutorial is shown, so a
                // later pair of reports can trigger it again.
                if (homepageTaskCoordinator.hasFailedTask()) {
                    homepageTaskCoordinator.reset();
                    return;
                }
                // 所有任务完成后，延迟执行引导
                if (view != null && view.getRootView() != null) {
                    // Posting on the root view runs handleTutorial on the UI thread one second
                    // later. The view is checked only when posting, not when the runnable runs.
                    view.getRootView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleTutorial();
                        }
                    }, 1000);
                }
            }
        });

        this.model = new TutorialModel();
    }

    @Override
    public void attachView(TutorialContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void parseIntent(Intent intent) {
        if (intent != null) {
            String tutorialTypeName = intent.getStringExtra(INTENT_KEY_TUTORIAL_TYPE);
            tutorialType = TutorialForceCafeMapEnum.fromName(tutorialTypeName);
            // 引导已完成则不进入引导
            if (GuideManager.getInstance().isFinished()) {
                tutorialType = TutorialForceCafeMapEnum.UNKNOWN;
            }
        }
    }

    @Override
    public void handleTutorial() {
        // The three home variants share one overlay flow, and the variant-specific choices inside
        // it are made later from ABTestManager.
        switch (tutorialType) {
            case UGC_VENUE:
            case DASHBOARD:
            case CAFE:
                /* 首页的引导流程 */
                showPlaceTutorial();
                break;
            case BAZAAR_FIRST:
                // Bazaar Activity Flutter
                TutorialContract.View mView0 = view;
                if (mView0 != null) {
                    // Opens the Flutter bazaar tutorial route with no arguments, and only while a
                    // view is attached.
                    RouterNav.launchFlutterActivity(mView0.getActivity(), "/flutter/bazaar/tutorial", null);
                }
                break;
            default:
                // Unhandled types, including UNKNOWN, are only logged.
                XLog.tag(TAG).d("handleTutorial: tutorialType=%s can not be handled",
                        tutorialType == null ? "" : tutorialType.getName());
                break;
        }
    }

    @Override
    public void completeHomepageTask(String resId) {
        if (homepageTaskCoordinator != null) {
            // Each completed id counts toward the two results the coordinator waits for.
            homepageTaskCoordinator.completeTask(resId);
        }
    }

    @Override
    public void failHomepageTask(String resId) {
        if (homepageTaskCoordinator != null) {
            // No error object is passed. Any failure makes the coordinator callback reset instead
            // of showing the tutorial.
            homepageTaskCoordinator.failTask(resId, null);
        }
    }

    /**
     * 首页第一步引导
     */
    private void showPlaceTutorial() {
        // 1. ----- 获取主界面区域 -----
        if (view == null) {
            return;
        }

        // 出现的文案
        Context context = view.getContext();
        // For DASHBOARD the default home tip is replaced. The variant is read from ABTestManager
        // on each call.
        String tipText = context.getString(R.string.this_is_your_home_tip);
        if (TutorialForceCafeMapEnum.DASHBOARD.equals(ABTestManager.getInstance().getTutorialForceCafeMapEnum())) {
            tipText = context.getString(R.string.new_characters_show);
        }
        // These locals are passed crosswise below: buttonText fills the sub-text slot and subText
        // fills the button slot. The allow string therefore sits on the button that requests
        // permission, and not_now_set on the sub-text that skips it.
        String buttonText = context.getString(R.string.not_now_set);
        String subText = context.getString(R.string.allow);

        // 出现的区域
        View targetView = view.getTutorialHomeCardView();
        // DASHBOARD highlights the bar card in step 1 and the home card in step 2, the reverse of
        // the other variants.
        if (TutorialForceCafeMapEnum.DASHBOARD.equals(ABTestManager.getInstance().getTutorialForceCafeMapEnum())) {
            targetView = view.getTutorialBarCardView();
        }
        boolean isShowSkipButton = false;
        // In step 1, only the CAFE variant gets a skip button.
        if (TutorialForceCafeMapEnum.CAFE.equals(ABTestManager.getInstance().getTutorialForceCafeMapEnum())) {
            isShowSkipButton = true;
        }

        TutorialHelper.GuideConfig config = buildTutorialConfig(
                targetView, tipText, buttonText,subText, isShowSkipButton,
                TutorialHelper.BubbleAlignment.LEFT, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // if push permission then go Step 2
                        PermissionHelper.requestPermission(view.getActivity(), "android.permission.POST_NOTIFICATIONS", new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                // The step-1 overlay is dismissed before step 2 stores a new one
                                // in overlayView, which would otherwise lose the reference.
                                TutorialHelper.dismissGuide(overlayView);
                                doStep2Tutorial(context);
                            }

                            @Override
                            public void onPermissionDenied() {
                                // A plain denial leaves the overlay up, so the user can tap again
                                // or take the sub-text path.
                                view.showToast("Permission is denied");
                            }

                            @Override
                            public void onPermissionDeniedPermanently() {
                                view.showToast("please grant the push permission in settings");
                                // A permanent denial sends the user to app settings, and the
                                // overlay stays shown.
                                PermissionHelper.openAppSettings(view.getActivity());
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // if not push permission then go Step 2
                        TutorialHelper.dismissGuide(overlayView);
                        doStep2Tutorial(context);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // if click Skip, finish Tutorial
                        doSkipTutorial();
                    }
                });
        // Automatic dismissal is turned off, so the overlay stays until one of the handlers calls
        // dismissGuide.
        config.autoDismiss = false;
        // The returned overlay is kept so the listeners above can dismiss it later.
        overlayView = view.showTutorialMask(config);
    }

    /**
     * Step 2引导
     */
    private void doStep2Tutorial(Context context) {
        // 调用Claim
        batchClaimTutorialReward(new DataCallback<RightsQuantityDTO>() {
            @Override
            public void onSuccess(RightsQuantityDTO data) {
                // Step 2 appears only after the reward claim succeeds. On failure the step-1
                // overlay is already dismissed, and the toast from batchClaimTutorialReward is the
                // only feedback.
                showStep2PlaceTutorial(context);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * 弹出第二步引导
     */
    private void showStep2PlaceTutorial(Context context) {
        // The view may have been detached while the claim request was running.
        if (view == null) {
            return;
        }
        // 重新选出提示
        String tipText = context.getString(R.string.cafe_tip);
        // The tip is chosen by variant: UGC_VENUE and DASHBOARD have their own texts, and every
        // other variant gets the cafe tip.
        if (TutorialForceCafeMapEnum.UGC_VENUE.equals(ABTestManager.getInstance().getTutorialForceCafeMapEnum())) {
            tipText = context.getString(R.string.ugc_venue_tip);
        } else if (TutorialForceCafeMapEnum.DASHBOARD.equals(ABTestManager.getInstance().getTutorialForceCafeMapEnum())) {
            tipText = context.getString(R.string.enjoy_your_time);
        }
        String buttonText = context.getString(R.string.next);

        View targetView = view.getTutorialBarCardView();
        if (TutorialForceCafeMapEnum.DASHBOARD.equals(ABTestManager.getInstance().getTutorialForceCafeMapEnum())) {
            // DASHBOARD 定位到Home区域上
            targetView = view.getTutorialHomeCardView();
        }
        // The skip button shows in step 2 for DASHBOARD and CAFE. UGC_VENUE, and any other
        // variant, gets none.
        boolean isShowSkipButton = false;
        if (TutorialForceCafeMapEnum.DASHBOARD.equals(ABTestManager.getInstance().getTutorialForceCafeMapEnum())) {
            isShowSkipButton = true;
        }
        if (TutorialForceCafeMapEnum.CAFE.equals(ABTestManager.getInstance().getTutorialForceCafeMapEnum())) {
            isShowSkipButton = true;
        }

        // Step 2 has no sub-text and no sub-text listener. Only the next button, which routes, and
        // the optional skip button react.
        TutorialHelper.GuideConfig config = buildTutorialConfig(
                targetView, tipText, null, buttonText, isShowSkipButton,
                TutorialHelper.BubbleAlignment.RIGHT,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到对应Place
                        TutorialHelper.dismissGuide(overlayView);

                        // The overlay is dismissed before routing, because the place screen is
                        // launched on top.
                        doTutorialRoute();
                    }
                }, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // if click Skip, finish Tutorial
                        doSkipTutorial();
                    }
                });
        config.autoDismiss = false;
        // This step-2 overlay replaces the step-1 reference, so the skip dialog dismisses this
        // one.
        overlayView = view.showTutorialMask(config);
    }

    /**
     * 跳过引导
     */
    private void doSkipTutorial() {
        // Claim逻辑
        batchClaimTutorialReward(new DataCallback<RightsQuantityDTO>() {
            @Override
            public void onSuccess(RightsQuantityDTO data) {
                // The skip dialog appears only after the claim succeeds, so skipping still grants
                // the tutorial reward.
                showTutorialSkipDialog();
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * Every overlay shares one look: a rounded rectangle with zero padding and corner radius 8,
     * and a highlighted area set to non-clickable. The third text parameter becomes the button
     * text.
     */
    private TutorialHelper.GuideConfig buildTutorialConfig(
            View targetView, String tipText, String subText, String bottomText,
            boolean isShowSkipButton, TutorialHelper.BubbleAlignment bubbleAlignment,
            View.OnClickListener onButtonClickListener, View.OnClickListener onSubTextClickListener,
            View.OnClickListener onSkipClickListener) {
        TutorialHelper.GuideConfig config = new TutorialHelper.GuideConfig();
        config.targetView = targetView;
        config.tipText = tipText;
        config.subText = subText;
        config.buttonText = bottomText;
        config.shape = TutorialHelper.HighlightShape.ROUND_RECT;
        config.padding = 0;
        config.cornerRadius = 8;
        config.bubbleAlignment = bubbleAlignment;
        config.highlightAreaClickable = false;
        config.showSkipButton = isShowSkipButton;
        config.onSubTextClick = onSubTextClickListener;
        config.onButtonClick = onButtonClickListener;
        config.onSkipClick = onSkipClickListener;
        return config;
    }


    /**
     * 根据ABTest的Tutorial种类进行地点导流，默认走 RouterNav
     */
    private void doTutorialRoute() {
        // UGC_VENUE needs a location fetched from the server before launching. The other variants
        // launch a place screen directly.
        if (TutorialForceCafeMapEnum.UGC_VENUE.equals(ABTestManager.getInstance().getTutorialForceCafeMapEnum())) {
            if (view != null) {
                view.showGlobalLoading();
            }
            // The global loading indicator shown above is hidden in both callbacks.
            model.getGuidanceLocation(new DataCallback<GuidanceRsLocationVO>() {
                @Override
                public void onSuccess(GuidanceRsLocationVO data) {
                    if(view != null) {
                        view.hideGlobalLoading();
                        // The venue opens with the fetched location id and companion user ids, and
                        // the guide step is recorded only after that launch.
                        VenuesActivity.launch(view.getActivity(), data.getLocationId(), null, data.getCompanionUserIds(), null, true);
                        finishHomepageTutorial();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (view != null) {
                        view.hideGlobalLoading();
                        // On failure no step is recorded, and the overlay has already been
                        // dismissed.
                        view.showToast(message);
                    }
                }
            });
        } else if (TutorialForceCafeMapEnum.DASHBOARD.equals(ABTestManager.getInstance().getTutorialForceCafeMapEnum())) {
            // DASHBOARD opens the HOME place type.
            RouterNav.launchPlaceActivity(view.getActivity(), PlaceTypeEnum.HOME, null, null, null, null, null);
            finishHomepageTutorial();
        } else {
            // Every other variant, CAFE included, opens the COFFEE_BAR place type.
            RouterNav.launchPlaceActivity(view.getActivity(), PlaceTypeEnum.COFFEE_BAR, null, null, null, null, null);
            finishHomepageTutorial();
        }
    }

    /**
     * 批量领引导奖励
     */
    public void batchClaimTutorialReward(DataCallback<RightsQuantityDTO> userCallback) {
        // The loading indicator is shown for the duration of the request and hidden in both
        // callbacks.
        if (view != null) {
            view.showGlobalLoading();
        }
        BatchClaimRewardReqVO claimRewardReqVO = new BatchClaimRewardReqVO();
        // Every claim asks for both MyHome and CoffeeShop rewards in one request, whatever the
        // variant.
        List<LocationTypeEnum> locationTypeEnums = new ArrayList<>();
        locationTypeEnums.add(LocationTypeEnum.MyHome);
        locationTypeEnums.add(LocationTypeEnum.CoffeeShop);
        claimRewardReqVO.setLocationTypeEnums(locationTypeEnums);
        model.batchClaimTutorialReward(claimRewardReqVO, new DataCallback<RightsQuantityDTO>() {
            @Override
            public void onSuccess(RightsQuantityDTO data) {
                if (view != null) {
                    view.hideGlobalLoading();
                }
                // 更新新的金币数
                RightsManager.getInstance().updateCachedCurrency(data);
                if (userCallback != null) {
                    userCallback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    view.hideGlobalLoading();
                    // The error message is shown here, so callers' onError handlers can stay
                    // empty.
                    view.showToast(message);
                }
                if (userCallback != null) {
                    userCallback.onError(code, message);
                }
            }
        });
    }

    /**
     * 展示TutorialDialog
     */
    @Override
    public void showTutorialSkipDialog() {
        if (view == null) {
            return;
        }
        // The first runnable dismisses whichever overlay is currently held. No second action is
        // given.
        TutorialHelper.tutorialSkipFlow(view.getActivity(), new Runnable() {
            @Override
            public void run() {
                TutorialHelper.dismissGuide(overlayView);
            }
        }, null);
    }

    /**
     * 按当前ABTest对应的Tutorial类型设置引导步骤
     */
    private void finishHomepageTutorial() {
        // Converts the current A/B variant into a guide step through fromTutorialType and stores
        // it, so the guide resumes from that step.
        GuideManager.getInstance().setGuideStep(GuideStepEnum.fromTutorialType(ABTestManager.getInstance().getTutorialForceCafeMapEnum()));
    }
}
