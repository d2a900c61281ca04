/*
 * Sets out how a tutorial page and its presenter talk to each other. The presenter reads the
 * launching intent, runs the tutorial, reports homepage tasks as completed or failed, and offers a
 * skip dialog. The view supplies context and the card views that serve as anchors, shows loading,
 * toasts and tutorial masks, and opens a place screen.
 */
package ai.enjoy.pages.presenters.tutorial;

import ai.enjoy.business.guide.tutorial.TutorialHelper;
import ai.enjoy.business.guide.tutorial.TutorialOverlayView;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface TutorialContract {

    interface Presenter {
        void attachView(View view);
        void detachView();
        void parseIntent(Intent intent);
        void handleTutorial();
        void completeHomepageTask(String taskId);
        void failHomepageTask(String taskId);
        void showTutorialSkipDialog();
    }

    interface View {
        // Context
        Activity getActivity();
        Context getContext();

        // Loading
        void showGlobalLoading();
        void hideGlobalLoading();
        void showToast(String msg);

        // Tutorial overlay
        android.view.View getRootView();
        android.view.View getTutorialBarCardView();
        android.view.View getTutorialHomeCardView();
        /**
         * Shows a mask built from the given guide configuration and hands back the overlay view it
         * created.
         */
        TutorialOverlayView showTutorialMask(TutorialHelper.GuideConfig guideConfig);

        // Navigation
        void launchPlaceActivity(PlaceTypeEnum placeType, Long ownerUserId,
                                 Long placeLocationDetailId, Long parentLocationId,
                                 List<Long> chatUserIds,
                                 List<Long> notifyInvitePetUserIds);
    }
}
