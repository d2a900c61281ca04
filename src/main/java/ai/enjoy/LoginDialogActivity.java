package ai.enjoy;

import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.api.login.UserInfoOfLoginVO;
import ai.enjoy.splash.SplashLaunchSource;
import ai.enjoy.splash.SplashLaunchSourceHandler;
import ai.enjoy.widgets.EToast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The login window the app opens when its session is gone: the server refused the token, the
 * user logged out or deleted the account. It offers sign-in with Google; after a sign-in the app
 * starts over from the splash (LOGIN_RESET), so every part loads the new account.
 */
public class LoginDialogActivity extends AppCompatActivity {

    /** Opens the window from anywhere, also from outside an activity. */
    public static void launch() {
        Context context = EnjoyApplication.getAppInstance();
        Intent intent = new Intent(context, LoginDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_dialog);
        findViewById(R.id.btn_google_login).setOnClickListener(v -> signInWithGoogle());
    }

    private void signInWithGoogle() {
        LoginManager.getInstance().startGoogleSignIn(this, false, new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfoOfLoginVO loginInfo) {
                Intent intent = SplashLaunchSourceHandler.createLaunchIntent(LoginDialogActivity.this, SplashLaunchSource.LOGIN_RESET);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMessage) {
                EToast.show(LoginDialogActivity.this, errorMessage, EToast.LENGTH_SHORT);
            }
        });
    }
}
