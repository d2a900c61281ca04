/*
 * Builds the guide sheet's start screen: a throttled Start button and two texts with clickable
 * spans. The login text links one embedded word, and the policy text links the terms and privacy
 * labels. Every span passes a type key to handleLinkClick, which opens the login dialog or a web
 * page. Start first sends a bundle to the activity through sendDataToActivity and then opens
 * SheetGenderFragment with empty username and email values.
 */
package ai.enjoy.business.guide.sheet;

import ai.enjoy.LoginDialogActivity;
import ai.enjoy.R;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.api.login.UserAuthTypeEnum;
import ai.enjoy.pages.WebViewActivity;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.text.SafeLinkMovementMethod;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elvishew.xlog.XLog;

public class SheetStartFragment extends BaseGuideSheetFragment {

    private static final String TAG = "SheetStartFragment";

    private ImageView headImageView;
    private ImageView headImageViewAlpha;
    private ImageView logoImageView;
    private TextView keyTipsTextView;
    private EnjoyButton startButton;
    private TextView loginTipsTextView;
    private TextView termPolicyTextView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_starter;
    }

    @Override
    protected void initViews(View view) {
        headImageView = view.findViewById(R.id.header_image);
        headImageViewAlpha = view.findViewById(R.id.header_image_alpha);
        logoImageView = view.findViewById(R.id.middle_logo);
        keyTipsTextView = view.findViewById(R.id.key_label);
        startButton = view.findViewById(R.id.start_button);
        loginTipsTextView = view.findViewById(R.id.login_tips);
        termPolicyTextView = view.findViewById(R.id.term_policy_text);

        setupLoginTipsText();
        setupPolicyTermText();

        // Start goes through ThrottleUtils.setThrottleClick rather than a plain listener.
        ThrottleUtils.setThrottleClick(startButton, v -> {
            onNextClicked();
        });
    }

    /**
     * This screen reads no arguments.
     */
    @Override
    protected void loadData(Bundle arguments) {
    }

    private void setupLoginTipsText() {
        String loginText = getString(R.string.form_login);
        // The link label is formatted into the sentence and then found again with indexOf. If a
        // translation drops or rewrites the label, loginStart is -1 and the text is shown without
        // a link.
        String fullText = getString(R.string.already_have_an_account_login, loginText);

        SpannableString spannableString = new SpannableString(fullText);

        // indexOf gives the first match. For "Already have an account? Login" with label "Login",
        // start is 25 and end is 30.
        int loginStart = fullText.indexOf(loginText);
        if (loginStart >= 0) {
            int loginEnd = loginStart + loginText.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    handleLinkClick("login");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link colour is set only while the fragment is attached; otherwise the
                    // default colour from super is kept.
                    if (getContext() != null) {
                        ds.setColor(ContextCompat.getColor(getContext(), R.color.orange_500));
                    }
                    ds.setUnderlineText(true);
                }
            }, loginStart, loginEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        loginTipsTextView.setText(spannableString);
        // The spans receive taps only when a movement method is set. A highlight colour of 0
        // removes the tint shown when a link is pressed.
        loginTipsTextView.setMovementMethod(SafeLinkMovementMethod.getInstance());
        loginTipsTextView.setHighlightColor(0);

        if (LoginManager.getInstance().getUserInfo() != null && UserAuthTypeEnum.GOOGLE.equals(LoginManager.getInstance().getUserInfo().getAuthType())) {
            XLog.tag(TAG).d("setupLoginTipsText: account is google, hide the loginTipsTextView");
            loginTipsTextView.setVisibility(View.VISIBLE);
            return;
        }

        loginTipsTextView.setVisibility(View.VISIBLE);
    }

    private void setupPolicyTermText() {
        String privacyPolicy = getString(R.string.form_privacy_policy);
        String termsOfService = getString(R.string.form_terms_of_service);
        // The two labels are located by indexOf, not by argument position, so the format string
        // may put them in either order.
        String fullText = getString(R.string.continuing_with_accept_policy, termsOfService, privacyPolicy);

        SpannableString spannableString = new SpannableString(fullText);

        int privacyStart = fullText.indexOf(privacyPolicy);
        // Each span is added only when its label is found; a missing label leaves that part as
        // plain text.
        if (privacyStart >= 0) {
            int privacyEnd = privacyStart + privacyPolicy.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    handleLinkClick("privacy");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    if (getContext() != null) {
                        ds.setColor(ContextCompat.getColor(getContext(), R.color.white_alpha_60));
                    }
                    ds.setUnderlineText(true);
                }
            }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int termsStart = fullText.indexOf(termsOfService);
        if (termsStart >= 0) {
            int termsEnd = termsStart + termsOfService.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    handleLinkClick("terms");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    if (getContext() != null) {
                        ds.setColor(ContextCompat.getColor(getContext(), R.color.white_alpha_60));
                    }
                    ds.setUnderlineText(true);
                }
            }, termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        termPolicyTextView.setText(spannableString);
        termPolicyTextView.setMovementMethod(SafeLinkMovementMethod.getInstance());
        termPolicyTextView.setHighlightColor(0);
    }

    /**
     * The keys must match the strings passed by the spans, and an unknown key does nothing. The
     * web pages open only while an activity is attached, but the login dialog launches without
     * one.
     */
    private void handleLinkClick(String type) {
        switch (type) {
            case "login":
                LoginDialogActivity.launch();
                break;
            case "privacy":
                if (getActivity() != null) {
                    WebViewActivity.start(getActivity(), "https://help.app.example/privacy");
                }
                break;
            case "terms":
                if (getActivity() != null) {
                    WebViewActivity.start(getActivity(), "https://help.app.example/terms");
                }
                break;
        }
    }

    private void onNextClicked() {
        // Both fields are empty strings, so the next fragment receives the keys without user
        // values.
        Bundle params = new Bundle();
        params.putString("username", "");
        params.putString("email", "");

        // 发送数据给 Activity
        Bundle activityData = new Bundle();
        // The fragment name and fields are sent to the activity before navigation, so the activity
        // gets this data first.
        activityData.putString("fragment_name", "Step1Fragment");
        activityData.putString("username", "");
        activityData.putString("email", "");
        sendDataToActivity(activityData);

        // 打开下一个 Fragment
        openNextFragment(SheetGenderFragment.class, params);
    }

    /**
     * Only delegates to the base class, so the back button id is the inherited one.
     */
    @Override
    protected int getBackButtonId() {
        return super.getBackButtonId();
    }
}
