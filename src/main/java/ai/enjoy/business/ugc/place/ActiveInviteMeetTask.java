package ai.enjoy.business.ugc.place;

import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.pages.presenters.PlaceUIStatusProvider;
import ai.enjoy.widgets.blockingtask.Task;
import ai.enjoy.widgets.blockingtask.TaskPriority;

import android.view.View;

/**
 * Blocking task at normal priority that shows the visit/meet dialog for one invitation. When the
 * dialog is shown, complete() is called from its two buttons, so the task ends when the user presses
 * either one; otherwise the task completes at once.
 */
public class ActiveInviteMeetTask extends Task {

    private PlaceOperationContract.View placeOptView;
    private Long userId;
    private String avatar;
    private String givenName;
    private Long notificationId;
    private boolean dialogMsg;
    private Long userInteractivityId;

    public ActiveInviteMeetTask(PlaceOperationContract.View view, Long userId, String avatar, String givenName, Long notificationId, boolean dialogMsg, Long userInteractivityId) {
        super(TaskPriority.NORMAL);
        this.placeOptView = view;
        this.userId = userId;
        this.avatar = avatar;
        this.givenName = givenName;
        this.notificationId = notificationId;
        this.dialogMsg = dialogMsg;
        this.userInteractivityId = userInteractivityId;
    }

    @Override
    protected void onExecute() {

        // Nothing is shown when the view has no status provider.
        if(placeOptView.getPlaceUIStatusProvider()==null){
            complete();
            return;
        }

        PlaceUIStatusProvider placeUIStatusProvider = placeOptView.getPlaceUIStatusProvider();

        if(!placeUIStatusProvider.isRoomCompanionFull() && !placeUIStatusProvider.isCompanionAlreadyExist(userId)){
            // 会话不满 且 该会话中不存在当前用户
            placeOptView.showVisitMeetDialog(userId, avatar, givenName, notificationId, dialogMsg, userInteractivityId, new OnButtonClickListener() {
                @Override
                public void onPositiveClick(View view) {
                    // Either button finishes the task the same way, whichever choice the user
                    // makes.
                    complete();
                }
                @Override
                public void onNegativeClick(View view) {
                    complete();
                }
            });
        } else {
            complete();
        }
    }

}
