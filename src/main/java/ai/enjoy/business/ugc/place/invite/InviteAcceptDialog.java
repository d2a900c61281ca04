/*
 * Shows the confirmation that an invitation was accepted, built on AvatarDialog. newInstance, or
 * the deprecated constructor, passes the optional companion and invite response to buildArguments,
 * which flattens them into entries of the argument Bundle. onViewCreated later reads only those
 * entries to set the title, subtext, avatar and OK button, then hands off to the superclass. The
 * two steps share nothing but the keys declared below.
 */
package ai.enjoy.business.ugc.place.invite;

import ai.enjoy.R;
import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.interactivity.InviteVisitRespVO;
import ai.enjoy.net.api.relation.CompanionRespVO;
import ai.enjoy.net.api.user.CompanionBasicInfoVO;
import ai.enjoy.widgets.dialog.AvatarDialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 邀请被接受对话框
 */
public class InviteAcceptDialog extends AvatarDialog {
    /**
     * Bundle keys shared by buildArguments and onViewCreated; the three companion keys are written
     * only when ARG_HAS_COMPANION is stored as true.
     */
    private static final String ARG_HAS_COMPANION = "arg_has_companion";
    private static final String ARG_COMPANION_AVATAR = "arg_companion_avatar";
    private static final String ARG_COMPANION_NAME = "arg_companion_name";
    private static final String ARG_COMPANION_IS_FEMALE = "arg_companion_is_female";
    private static final String ARG_POP_TITLE = "arg_pop_title";
    private static final String ARG_POP_DESCRIPTION = "arg_pop_description";

    public InviteAcceptDialog() {
    }

    /**
     * @deprecated Use {@link #newInstance(CompanionRespVO, InviteVisitRespVO)} instead.
     */
    @Deprecated
    public InviteAcceptDialog(@NonNull Context context, @Nullable CompanionRespVO companion, @Nullable InviteVisitRespVO inviteResp) {
        // The context parameter is not used; the arguments are built exactly as in newInstance.
        Bundle args = buildArguments(companion, inviteResp);
        setArguments(args);
    }

    /**
     * 创建 InviteAcceptDialog 实例
     *
     * @param companion  伙伴信息，可为 null；非空且 getCompanion() 非 null 时展示该伙伴信息
     * @param inviteResp 邀请弹窗数据，可为 null
     */
    public static InviteAcceptDialog newInstance(@Nullable CompanionRespVO companion, @Nullable InviteVisitRespVO inviteResp) {
        InviteAcceptDialog dialog = new InviteAcceptDialog();
        dialog.setArguments(buildArguments(companion, inviteResp));
        return dialog;
    }

    private static Bundle buildArguments(@Nullable CompanionRespVO companion, @Nullable InviteVisitRespVO inviteResp) {
        Bundle args = new Bundle();
        // A response without an inner companion is treated like no companion at all, so no avatar
        // or arrival text is set. Gender becomes a single flag: only GenderEnum.FEMALE gives true,
        // and any other value or null gives false.
        if (companion != null && companion.getCompanion() != null) {
            CompanionBasicInfoVO info = companion.getCompanion();
            args.putBoolean(ARG_HAS_COMPANION, true);
            args.putString(ARG_COMPANION_AVATAR, info.getAvatar());
            args.putString(ARG_COMPANION_NAME, info.getGivenName());
            args.putBoolean(ARG_COMPANION_IS_FEMALE, GenderEnum.FEMALE.equals(info.getGender()));
        }
        // Title and description are stored even when null or empty; onViewCreated skips them in
        // that case.
        if (inviteResp != null) {
            args.putString(ARG_POP_TITLE, inviteResp.getPopTitle());
            args.putString(ARG_POP_DESCRIPTION, inviteResp.getPopDescription());
        }
        return args;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        Context context = getContext();
        // Without arguments or an attached context nothing is configured, and the superclass runs
        // with whatever it already holds.
        if (args != null && context != null) {
            // These defaults are set first so that the invite response can override them below.
            setMainTitle(context.getString(R.string.invitation_accepted));
            setPositiveButtonText(context.getString(R.string.ok));
            if (args.getBoolean(ARG_HAS_COMPANION, false)) {
                setAvatarUrl(args.getString(ARG_COMPANION_AVATAR));
                boolean isFemale = args.getBoolean(ARG_COMPANION_IS_FEMALE, false);
                String given = args.getString(ARG_COMPANION_NAME);
                // will_arrive_soon receives three format arguments in order: given name,
                // possessive pronoun, subject pronoun. For example, a female companion gives
                // (name, her, she), and any other gender gives (name, his, he).
                setSubText(context.getString(R.string.will_arrive_soon, given,
                        context.getString(isFemale ? R.string.her : R.string.his),
                        context.getString(isFemale ? R.string.she : R.string.he)));
            }
            String popTitle = args.getString(ARG_POP_TITLE);
            // Only non-empty server text replaces the defaults: a null or empty title keeps
            // invitation_accepted, while a non-empty description replaces the arrival sentence
            // even when a companion was set.
            if (!TextUtils.isEmpty(popTitle)) {
                setMainTitle(popTitle);
            }
            String popDesc = args.getString(ARG_POP_DESCRIPTION);
            if (!TextUtils.isEmpty(popDesc)) {
                setSubText(popDesc);
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
