/*
 * Shows a two-button dialog built from the avatar progress layout and forwards each button press
 * to an optional listener. Both buttons close the dialog first and then report the clicked view,
 * the check-progress button as a positive click and the cancel button as a negative click.
 */
package ai.enjoy.business.home.homepage.widgets.dialog;

import ai.enjoy.R;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.dialog.EnjoyDialog;

import android.os.Bundle;
import android.view.View;

/**
 * 角色页进度弹窗
 */
public class AvatarProgressCheckDialog extends EnjoyDialog {

    /**
     * Optional; when it is null the buttons only dismiss the dialog. Each click reads it at that
     * moment, so a listener set late still receives later clicks.
     */
    private OnButtonClickListener buttonClickListener;

    public AvatarProgressCheckDialog() {
        super(R.layout.layout_avatar_progress_dialog);
    }


    public void setButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EnjoyButton checkProgressButton = getDialog().findViewById(R.id.check_progress_button);
        EnjoyButton cancelButton = getDialog().findViewById(R.id.cancel_button);

        checkProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (buttonClickListener != null) {
                    buttonClickListener.onPositiveClick(view);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (buttonClickListener != null) {
                    buttonClickListener.onNegativeClick(view);
                }
            }
        });
    }

}
