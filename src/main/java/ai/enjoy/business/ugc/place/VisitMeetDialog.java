package ai.enjoy.business.ugc.place;

import ai.enjoy.R;
import ai.enjoy.widgets.dialog.AvatarDialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Dialog that announces a visitor or companion with their avatar and name and offers greet and
 * decline buttons. Its inputs travel in the fragment arguments Bundle, which Android restores when
 * it recreates the fragment through the no-argument constructor; onViewCreated reads them back and
 * fills in the texts before the base class builds the view.
 */
public class VisitMeetDialog extends AvatarDialog {
    private static final String ARG_AVATAR = "arg_avatar";
    private static final String ARG_NAME = "arg_name";
    private static final String ARG_IS_HOME = "arg_is_home";

    /**
     * Kept for the framework, which needs a no-argument constructor to recreate the fragment.
     */
    public VisitMeetDialog() {
    }

    @Deprecated
    public VisitMeetDialog(Context context, String url, String visitor, boolean isHomepage) {
        super();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_AVATAR, url);
        bundle.putString(ARG_NAME, visitor);
        bundle.putBoolean(ARG_IS_HOME, isHomepage);
        setArguments(bundle);
    }

    /**
     * Preferred factory: stores the avatar url, visitor name and homepage flag as arguments.
     */
    public static VisitMeetDialog newInstance(String url, String visitor, boolean isHomepage) {
        VisitMeetDialog dialog = new VisitMeetDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_AVATAR, url);
        bundle.putString(ARG_NAME, visitor);
        bundle.putBoolean(ARG_IS_HOME, isHomepage);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments the base dialog is shown with none of these texts set.
        if (null != arguments) {
            Context context = this.requireContext();
            boolean isHomepage = arguments.getBoolean(ARG_IS_HOME);
            // A missing name becomes an empty string, so the subtext still formats.
            String visitor = arguments.getString(ARG_NAME, "");
            // Avatar的url
            setAvatarUrl(arguments.getString(ARG_AVATAR));

            // The homepage flag picks between the visitor title and the company title.
            setMainTitle(isHomepage ? context.getString(R.string.have_visitor) : context.getString(R.string.you_have_company));
            setSubText(context.getString(R.string.somebody_is_here, visitor));
            setPositiveButtonText(context.getString(R.string.greet));
            setNegativeButtonText(context.getString(R.string.decline));
        }
        // Runs after the setters, so the base class sees the texts already set.
        super.onViewCreated(view, savedInstanceState);
    }
}
