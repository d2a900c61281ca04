/*
 * Shows a relationship tree in a transparent full-screen overlay. Callers either pass the tree
 * users directly through the Context launch, which packs them into Parcelable UserInfoData extras,
 * or pass Flutter route options. Those options are read for a companion id and avatar URL, the
 * tree is fetched from HomepageModel, and the result goes to the first launch. onCreate unpacks
 * the extras back into RelationShipTreeUserInfo objects, adds a RelationTreeView to a clickable
 * container that finishes the activity on tap, and starts the view's entry animation after layout.
 * Back presses are swallowed.
 */
package ai.enjoy.business.home.homepage.pages;

import ai.enjoy.base.BaseActivity;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.home.homepage.widgets.relationtree.RelationTreeView;
import ai.enjoy.business.home.homepage.widgets.relationtree.RelationTreeView.RelationShipTreeUserInfo;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.pages.presenters.homepage.HomepageModel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.WindowCompat;

import com.elvishew.xlog.XLog;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 关系树 Activity
 *
 * 两种入口：
 * 1. 原生直接调用：{@link #launch(Context, List, String, UserTypeEnum, boolean)}
 *    直接传入数据。
 * 2. Flutter 路由跳转：{@link #launch(Activity, FlutterBoostRouteOptions)}
 *    接收 Flutter 传递的 companionId 参数，内部调用关系树接口获取数据。
 *
 * 使用透明无背景的全屏窗口。
 */
public class RelationTreeActivity extends BaseActivity {

    private static final String TAG = "RelationTreeActivity";

    // ====== Extra Keys（原生直接调用入口使用） ======
    private static final String EXTRA_USER_LIST = "extra_user_list";
    private static final String EXTRA_AVATAR_URL = "extra_avatar_url";
    private static final String EXTRA_USER_TYPE = "extra_user_type";
    private static final String EXTRA_IS_SELF = "extra_is_self";

    // ====== Flutter 路由参数 Key ======
    private static final String INTENT_PARAM_KEY_COMPANION_USER_ID = "companionId";
    /**
     * Both keys are read from the map stored under "data" in the Flutter route arguments.
     */
    private static final String INTENT_PARAM_KEY_AVATAR_URL = "avatarUrl";

    private FrameLayout containerView;
    private RelationTreeView relationTreeView;

    // ====== 原生直接调用入口段落 ======

    /**
     * 启动关系树 Activity
     *
     * @param context   上下文
     * @param userList  关系树用户列表数据
     * @param avatarUrl 头像URL
     * @param userType  用户类型
     * @param isSelf    当前用户是否为自己
     */
    public static void launch(Context context,
                              List<RelationShipTreeUserInfo> userList,
                              String avatarUrl,
                              UserTypeEnum userType,
                              boolean isSelf) {
        Intent intent = new Intent(context, RelationTreeActivity.class);
        intent.putExtra(EXTRA_AVATAR_URL, avatarUrl);
        // The user type travels as its enum name and is parsed back with valueOf in onCreate; a
        // null type becomes a null extra.
        intent.putExtra(EXTRA_USER_TYPE, userType != null ? userType.name() : null);
        intent.putExtra(EXTRA_IS_SELF, isSelf);
        // When userList is null no list extra is added, so onCreate reads null and hands a null
        // list to the view.
        if (userList != null) {
            ArrayList<UserInfoData> data = new ArrayList<>();
            for (RelationShipTreeUserInfo u : userList) {
                // Each user is copied into a UserInfoData so the list can travel as Parcelable
                // extras and be rebuilt in onCreate.
                data.add(new UserInfoData(u.getUserId(),
                        u.getUserType() != null ? u.getUserType().name() : null,
                        u.getAvatar()));
            }
            intent.putParcelableArrayListExtra(EXTRA_USER_LIST, data);
        }
        // Starts the activity through the static helper below, which skips a null intent.
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
    }

    // ====== Flutter 路由跳转入口段落 ======

    /**
     * 启动 Flutter 路由跳转的关系树 Activity
     *
     * Activity 接收 Flutter 传递的 companionId 参数，
     * 内部调用 HomepageModel.relationshipTree 获取关系树数据。
     *
     * @param activity 上下文 Activity
     * @param options  Flutter 路由参数
     */
    public static void launch(Activity activity, FlutterBoostRouteOptions options) {
        // With null options or null arguments the method returns without launching anything.
        if (options == null || options.arguments() == null) {
            return;
        }
        Long companionId = null;
        String avatarUrl = null;
        try {
            // A missing or non-map "data" entry throws inside the try, as a null dereference or
            // ClassCastException; the exception is logged and companionId stays null, so nothing
            // launches.
            Map<?, ?> args = (Map<?, ?>) options.arguments().get("data");
            Object companionIdObj = args.get(INTENT_PARAM_KEY_COMPANION_USER_ID);
            // Accepts the id as Integer or Long; for example, Integer 42 becomes 42L, and any
            // other type, such as a String, leaves it null.
            if (companionIdObj instanceof Integer) {
                companionId = ((Integer) companionIdObj).longValue();
            } else if (companionIdObj instanceof Long) {
                companionId = (Long) companionIdObj;
            }
            Object avatarUrlObj = args.get(INTENT_PARAM_KEY_AVATAR_URL);
            if (avatarUrlObj instanceof String) {
                avatarUrl = (String) avatarUrlObj;
            }
        } catch (Exception e) {
            XLog.tag(TAG).e("launch: ", e);
        }

        if (companionId != null) {
            // 使用 HomepageModel 获取关系树数据
            HomepageModel presenter = new HomepageModel();
            // Copied into a final local so the anonymous callback can capture it.
            final String finalAvatarUrl = avatarUrl;
            // On success the fetched list goes to the Context launch with COMPANION type and
            // isSelf false; errors are ignored, so the page does not open when the fetch fails.
            presenter.relationshipTree(companionId, new DataCallback<List<RelationShipTreeUserInfo>>() {
                @Override
                public void onSuccess(List<RelationShipTreeUserInfo> data) {
                    // 获取成功后启动关系树页面
                    launch(activity, data, finalAvatarUrl, UserTypeEnum.COMPANION, false);
                }
                @Override
                public void onError(int code, String message) {
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ====== 段落一：透明窗口配置 ======
        setupTransparentWindow();

        // ====== 段落二：添加 BackHandler ======
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            // Back is consumed with no action, so back navigation does not close the page; tapping
            // the container does.
            @Override
            public void handleOnBackPressed() {
                // 拦截返回事件，什么都不做
            }
        });

        // ====== 段落三：创建容器 + 点击空白区域关闭 ======
        containerView = new FrameLayout(this);
        containerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Any tap that reaches the container finishes the activity.
        containerView.setClickable(true);
        containerView.setOnClickListener(v -> finish());

        setContentView(containerView);

        // ====== 段落四：解析参数 ======
        Intent intent = getIntent();
        String avatarUrl = intent.getStringExtra(EXTRA_AVATAR_URL);
        String userTypeStr = intent.getStringExtra(EXTRA_USER_TYPE);
        boolean isSelf = intent.getBooleanExtra(EXTRA_IS_SELF, false);
        // Unparcelled through UserInfoData.CREATOR; the result is null when the launcher added no
        // list.
        ArrayList<UserInfoData> rawData = intent.getParcelableArrayListExtra(EXTRA_USER_LIST);

        UserTypeEnum userType = null;
        // An unknown name makes valueOf throw IllegalArgumentException, which is caught, leaving
        // the type null instead of crashing.
        if (userTypeStr != null) {
            try {
                userType = UserTypeEnum.valueOf(userTypeStr);
            } catch (IllegalArgumentException ignored) {
            }
        }

        // 解析数据列表为 RelationShipTreeUserInfo
        List<RelationShipTreeUserInfo> userList = null;
        // Rebuilds each user in order; an unknown type string gives a null type for that user
        // only, and the rest of the list is unaffected.
        if (rawData != null) {
            userList = new ArrayList<>();
            for (UserInfoData raw : rawData) {
                UserTypeEnum type = null;
                if (raw.userType != null) {
                    try {
                        type = UserTypeEnum.valueOf(raw.userType);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                userList.add(new RelationShipTreeUserInfo(raw.userId, type, raw.avatar));
            }
        }

        // ====== 段落五：创建树视图并执行入场动画 ======
        relationTreeView = new RelationTreeView(this);
        // 配置树视图数据
        relationTreeView.configData(userList, avatarUrl, userType, isSelf,
                RelationTreeActivity.this);
        containerView.addView(relationTreeView);

        // 视图布局完成后启动入场动画
        relationTreeView.post(() -> relationTreeView.startShowAnimation());
    }

    /**
     * 配置全屏透明窗口
     *
     * 清除 FLAG_TRANSLUCENT_STATUS，添加 FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS，
     * 状态栏透明，内容延伸到全屏。
     */
    private void setupTransparentWindow() {
        // Called from onCreate after super and before setContentView.
        Window window = getWindow();

        // 透明背景
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // 禁用 fitsSystemWindows，内容延伸到全屏
        WindowCompat.setDecorFitsSystemWindows(window, false);
        
        // 状态栏处理：清除半透明标志，由窗口绘制系统栏背景，并设为透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // 关闭窗口动画，动画由 RelationTreeView 内部控制
        window.setWindowAnimations(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        relationTreeView = null;
    }

    /**
     * Writes a debug log line, then calls startActivity unless the intent is null; a null context
     * would still throw.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context p0, Intent p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (p1 == null) {
            return;
        }
        p0.startActivity(p1);
    }

    /**
     * 可序列化的用户信息数据（用于 Intent 传递）
     */
    public static class UserInfoData implements android.os.Parcelable {
        public Long userId;
        public String userType;
        public String avatar;

        public UserInfoData(Long userId, String userType, String avatar) {
            this.userId = userId;
            this.userType = userType;
            this.avatar = avatar;
        }

        protected UserInfoData(android.os.Parcel in) {
            // Reads the fields in the order writeToParcel writes them: a marker byte, the long
            // only when the marker is nonzero, then userType and avatar.
            if (in.readByte() == 0) {
                userId = null;
            } else {
                userId = in.readLong();
            }
            userType = in.readString();
            avatar = in.readString();
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            // A null userId is written as marker byte 0 with no long after it, otherwise as marker
            // 1 followed by the long, so the constructor above can restore null.
            if (userId == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(userId);
            }
            dest.writeString(userType);
            dest.writeString(avatar);
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Creator used when the list extra is read back in onCreate; newArray only allocates an
         * empty typed array.
         */
        public static final android.os.Parcelable.Creator<UserInfoData> CREATOR = new Creator<UserInfoData>() {
            @Override
            public UserInfoData createFromParcel(android.os.Parcel in) {
                return new UserInfoData(in);
            }

            @Override
            public UserInfoData[] newArray(int size) {
                return new UserInfoData[size];
            }
        };
    }
}
