/*
 * Plays a gift animation over an Activity. Each send is counted against the previous one of the
 * same interactive type, and any background music that is playing is turned down while the
 * send-gift sound plays. The gift image is then loaded with Glide and handed to a
 * GiftAnimationView overlay, with a start point near the bottom-right and an end point near the
 * top-left. The hit-count record is the only state carried between sends, and cleanup drops it
 * together with the player and the overlay.
 */
package ai.enjoy.widgets.giftanim;

import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.mgr.sound.SoundEffect;
import ai.enjoy.mgr.sound.SoundEffectManager;
import ai.enjoy.utils.DensityUtil;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class GiftAnimationHelper {

    // 用于记录点击数
    private static class HitCountRecord {
        /**
         * 道具类型
         */
        private final ChatInteractiveType type;

        /**
         * 上一次点击时刻
         */
        private long lastTimestamp;

        /**
         * 点击数计数器
         */
        private int count;

        public HitCountRecord(ChatInteractiveType type, long lastTimestamp, int count) {
            this.type = type;
            this.lastTimestamp = lastTimestamp;
            this.count = count;
        }

        public ChatInteractiveType getType() {
            return type;
        }

        public long getLastTimestamp() {
            return lastTimestamp;
        }

        public int getCount() {
            return count;
        }

        public void setLastTimestamp(long lastTimestamp) {
            this.lastTimestamp = lastTimestamp;
        }

        public void countIncrement() {
            this.count++;
        }
    }

    // 计数时间间隔 （这里 ms）
    private static final long HITCOUNT_TIME_INTERVAL_IN_MILLIS = 20 * 1000L;

    private Activity activity;
    /**
     * The overlay that draws each run. It is null after cleanup, and then playAnimation returns
     * early.
     */
    private GiftAnimationView giftAnimationView;

    // 用于记录点击数
    private HitCountRecord lastHitCountRecord;

    // 背景音乐播放器
    private MediaPlayer backgroundMusicPlayer;
    /**
     * The level restored 1.5 s after each send. The ducking step lowers the music to 0.05 of full.
     */
    private float originalVolume = 1.0f;

    public GiftAnimationHelper(Activity activity) {
       this(activity, null);
    }

    /**
     * A supplied view is used as given and is not attached anywhere here, so the caller must
     * already have placed it in a layout.
     */
    public GiftAnimationHelper(Activity activity, GiftAnimationView view) {
        this.activity = activity;
        if (view == null) {
            initGiftAnimationView();
        } else {
            this.giftAnimationView = view;
        }

    }

    private void initGiftAnimationView() {
        // 获取 content 视图作为父容器
        giftAnimationView = new GiftAnimationView(activity);
        // The overlay is added after the content frame's existing children, so it draws over the
        // activity's layout.
        ViewGroup decorView = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        decorView.addView(giftAnimationView, layoutParams);
    }

    public void playPropAnimationWithType(ChatInteractiveType type, String url){
        // The streak only extends for the same non-null type within 20 s of the previous send, and
        // the window slides from the last send, not the first. Example: sends of one type at 0 s,
        // 15 s and 30 s give counts 1, 2 and 3. A send at 55 s (a 25 s gap) or of another type
        // restarts at 1.
        if (lastHitCountRecord != null && type != null &&
            type.equals(lastHitCountRecord.getType()) &&
            System.currentTimeMillis() - lastHitCountRecord.getLastTimestamp() < HITCOUNT_TIME_INTERVAL_IN_MILLIS) {
            lastHitCountRecord.setLastTimestamp(System.currentTimeMillis());
            lastHitCountRecord.countIncrement();
        } else {
            // A null type always ends up here, so it never builds a streak.
            lastHitCountRecord = new HitCountRecord(type, System.currentTimeMillis(), 1);
        }

        // The count goes to the overlay, which shows an xN badge only when the count is above 1.
        int currentCount = lastHitCountRecord.getCount();
        playGiftAnimation(url, currentCount);
    }

    public void resetHitCount() {
        lastHitCountRecord = null;
    }

    /**
     * The sound and the ducking happen immediately, before the image is fetched, so they still
     * occur if the load fails or the overlay was cleaned up.
     */
    public void playGiftAnimation(String interactiveImageUrl, int count) {
        adjustBackgroundMusicVolume(0.05f);
        SoundEffectManager.getInstance().play(SoundEffect.SEND_GIFT);
        // The main looper runs the restore on the UI thread. Overlapping sends each schedule their
        // own restore.
        new Handler(Looper.getMainLooper()).postDelayed(() -> adjustBackgroundMusicVolume(originalVolume), 1500);
        // The animation starts only from Glide's success callback.
        loadGiftDrawable(interactiveImageUrl, drawable -> playAnimation(drawable, count));
    }

    // Glide 加载图片辅助回调接口
    private interface DrawableCallback {
        void onDrawableLoaded(Drawable drawable);
    }

    /**
     * The image is requested at 340×340 dp, the same size as the overlay's gift container, and
     * both source and resized data are cached on disk. Glide.with(activity) ties the request to
     * the activity lifecycle and delivers results on the main thread. A failed or cleared load is
     * ignored, so no animation plays, although the hit count has already moved.
     */
    private void loadGiftDrawable(String url, DrawableCallback onLoaded) {
        // 用 Glide 加载图片
        RequestOptions options = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(dpToPx(340), dpToPx(340));

        Glide.with(activity)
            .load(url)
            .apply(options)
            .into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    if (onLoaded != null) {
                        onLoaded.onDrawableLoaded(drawable);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                }
            });
    }

    /**
     * The points are in the overlay's own coordinates, 48 dp in from opposite corners. If 48 dp is
     * 96 px on a 1080×1920 px overlay, start is (984, 1824) and end is (96, 96).
     */
    private void playAnimation(Drawable giftDrawable, int count) {
        if (giftAnimationView == null) {
            return;
        }
        // The overlay is shown again on every run because the completion below hides it.
        giftAnimationView.setVisibility(View.VISIBLE);

        // 动画路径配置
        int width = giftAnimationView.getWidth();
        int height = giftAnimationView.getHeight();

        PointF startPoint = new PointF(width - dpToPx(48), height - dpToPx(48));
        PointF endPoint = new PointF(dpToPx(48), dpToPx(48));

        giftAnimationView.playGiftAnimation(
            giftDrawable,
            startPoint,
            endPoint, count, this::onAnimationComplete);
    }

    /**
     * Does nothing unless a player exists and is playing. Both channels get the same level.
     */
    private void adjustBackgroundMusicVolume(float volume) {
        if (backgroundMusicPlayer != null && backgroundMusicPlayer.isPlaying()) {
            backgroundMusicPlayer.setVolume(volume, volume);
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the overlay laid out, so its width and height stay valid for
     * the next run's points.
     */
    private void onAnimationComplete() {
        if (giftAnimationView != null) {
            giftAnimationView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * After this, later sends still play the sound, but the animation step returns early because
     * the overlay reference is null.
     */
    public void cleanup() {
        resetHitCount();
        if (backgroundMusicPlayer != null) {
            backgroundMusicPlayer.release();
            backgroundMusicPlayer = null;
        }

        if (giftAnimationView != null) {
            giftAnimationView.cleanup();
            giftAnimationView = null;
        }
    }

    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(activity.getApplicationContext(), dp);
    }

}
