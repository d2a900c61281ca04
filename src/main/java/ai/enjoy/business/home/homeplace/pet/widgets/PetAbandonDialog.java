/*
 * Confirmation dialog built on AvatarDialog for sending a pet away. The avatar URL is stored in
 * the arguments bundle under ARG_AVATAR. onViewCreated reads it back and fills the avatar, title,
 * warning subtext and both button labels from string resources before handing the view to the base
 * class.
 */
package ai.enjoy.business.home.homeplace.pet.widgets;

import ai.enjoy.R;
import ai.enjoy.widgets.dialog.AvatarDialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 放弃宠物弹窗
 */
public class PetAbandonDialog extends AvatarDialog {

    private static final String ARG_AVATAR = "arg_avatar";

    public PetAbandonDialog() {
    }

    @Deprecated
    public PetAbandonDialog(@NonNull Context context, String assetUrl) {
        // Stores the same arguments as newInstance; the context parameter is not read.
        setArguments(buildArguments(assetUrl));
    }

    /**
     * Builds the dialog with the no-argument constructor and attaches the URL as arguments.
     */
    public static PetAbandonDialog newInstance(String assetUrl) {
        PetAbandonDialog dialog = new PetAbandonDialog();
        dialog.setArguments(buildArguments(assetUrl));
        return dialog;
    }

    private static Bundle buildArguments(String assetUrl) {
        Bundle args = new Bundle();
        args.putString(ARG_AVATAR, assetUrl);
        return args;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        Context context = getContext();
        // If there are no arguments or no context, nothing is set and the base class receives the
        // view unchanged.
        if (arguments != null && context != null) {
            setAvatarUrl(arguments.getString(ARG_AVATAR));
            setMainTitle(context.getString(R.string.send_pet_away));
            setSubText(context.getString(R.string.cant_undone));
            setPositiveButtonText(context.getString(R.string.send_to_shelter));
            setNegativeButtonText(context.getString(R.string.cancel));
        }
        // The setters run before the superclass call, so the avatar and texts are already in place
        // when AvatarDialog processes the view.
        super.onViewCreated(view, savedInstanceState);
    }
}
