/*
 * Full-screen, non-cancellable dialog that lets the user pick a room to move a pet into and
 * reports the outcome through OnRelocateRoomListener. show(rooms, currentRoomId) stores the
 * non-null rooms with cleared flags and marks the content stale. onStart then rebuilds a
 * RelocateRoomAdapter, preselects a room, sizes the list and plays the enter animation. Row taps
 * keep the confirm button's enabled state in step with the selection. Both buttons fade the dialog
 * out before calling onCancel or onConfirm, and onConfirm receives null when there is no move to
 * make.
 */
package ai.enjoy.business.home.homeplace.pet.relocate;

import ai.enjoy.R;
import ai.enjoy.net.api.location.RoomItemVO;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RelocateRoomDialog extends Dialog {

    /**
     * Both callbacks run only after the exit animation has ended and the dialog has been
     * dismissed.
     */
    public interface OnRelocateRoomListener {
        void onCancel();
        void onConfirm(@Nullable RoomItemVO selectedRoom);
    }

    private OnRelocateRoomListener listener;
    private LinearLayout containerView;
    private RecyclerView listView;
    private EnjoyButton confirmButton;
    private RelocateRoomAdapter adapter;
    private Long currentRoomId;
    /**
     * Holds the non-null items from the last show call. Their flags are reset there, so the
     * selection starts from the adapter's default rule rather than from whatever a previous
     * showing left.
     */
    private final List<RoomItemVO> rooms = new ArrayList<>();
    /**
     * Set by show and consumed in onStart, so the content is rebuilt once per show call even
     * though onCreate runs only on the first one.
     */
    private boolean needsRefresh;

    public RelocateRoomDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    public void setOnRelocateRoomListener(OnRelocateRoomListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter keeps the current room id in a final field, so a new id per call is why
     * refreshContent builds a fresh adapter instead of reusing the old one.
     */
    public void show(List<RoomItemVO> roomItems, Long currentRoomId) {
        rooms.clear();
        if (roomItems != null) {
            for (RoomItemVO item : roomItems) {
                if (item != null) {
                    item.setSelect(false);
                    rooms.add(item);
                }
            }
        }
        this.currentRoomId = currentRoomId;
        this.needsRefresh = true;
        // The fields above must be set before this call, because super.show runs onCreate (first
        // time only) and onStart, which read them.
        super.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (needsRefresh) {
            needsRefresh = false;
            refreshContent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_relocate_room_dialog);
        configureWindow();
        initViews();
    }

    private void configureWindow() {
        // The back key and outside taps cannot close the dialog; only the two buttons dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams params = window.getAttributes();
        // A transparent background with dimAmount 0 leaves the window itself fully see-through, so
        // any dimming has to come from the layout.
        params.dimAmount = 0f;
        window.setAttributes(params);
    }

    private void initViews() {
        containerView = findViewById(R.id.relocate_room_container);
        View root = findViewById(R.id.relocate_room_root);
        listView = findViewById(R.id.relocate_room_list);
        confirmButton = findViewById(R.id.relocate_room_confirm_btn);
        EnjoyButton cancelButton = findViewById(R.id.relocate_room_cancel_btn);

        if (root != null) {
            root.setOnClickListener(v -> { });
        }
        if (containerView != null) {
            containerView.setOnClickListener(v -> { });
        }

        // refreshContent treats a non-null adapter as the sign that the views exist, then replaces
        // this one with an identical setup that knows the current rows.
        adapter = new RelocateRoomAdapter(currentRoomId, (room, position) -> {
            if (room == null) {
                EToast.showCustom(getContext(), getContext().getString(R.string.room_full_capacity), 0);
                return;
            }
            updateConfirmState();
        });
        if (listView != null) {
            listView.setAdapter(adapter);
        }

        if (confirmButton != null) {
            confirmButton.setOnClickListener(v -> onConfirmTap());
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> dismissWithAnimation(() -> {
                if (listener != null) {
                    listener.onCancel();
                }
            }));
        }
    }

    private void refreshContent() {
        // A null adapter means onCreate has not run yet, so there are no views to fill.
        if (adapter == null) {
            return;
        }
        adapter = new RelocateRoomAdapter(currentRoomId, (room, position) -> {
            if (room == null) {
                EToast.showCustom(getContext(), getContext().getString(R.string.room_full_capacity), 0);
                return;
            }
            updateConfirmState();
        });
        if (listView != null) {
            listView.setAdapter(adapter);
        }
        // The order matters. Data must be in place before setDefaultSelection searches it. The
        // confirm state is read after the default choice, so the button starts enabled only if the
        // preselected room is enabled.
        adapter.setData(rooms);
        adapter.setDefaultSelection();
        updateConfirmState();
        applyListHeight();
        performEnterAnimation();
    }

    private void applyListHeight() {
        if (listView == null || adapter == null) {
            return;
        }
        float density = getContext().getResources().getDisplayMetrics().density;
        int minHeight = (int) (280 * density);
        int maxHeight = (int) (420 * density);
        // Example at density 2: 10 rooms give 16 + 10 × 100 = 1016 px, clamped down to the 840 px
        // maximum. 2 rooms give 216 px, raised to the 560 px minimum.
        int contentHeight = (int) (8 * density) + (adapter.getItemCount() * (int) (50 * density));
        int targetHeight = Math.max(minHeight, Math.min(maxHeight, contentHeight));
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = targetHeight;
        listView.setLayoutParams(params);
    }

    private void updateConfirmState() {
        if (confirmButton == null || adapter == null) {
            return;
        }
        boolean enabled = adapter.isSelectedRoomEnabled();
        confirmButton.setEnabled(enabled);
        confirmButton.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Outcomes: no selection or no room id reports null, the current room reports null, and a full
     * room shows a toast and keeps the dialog open. Only a different enabled room is reported.
     */
    private void onConfirmTap() {
        if (adapter == null) {
            notifyConfirm(null);
            return;
        }
        RoomItemVO selected = adapter.getSelectedData();
        if (selected == null || selected.getRoomId() == null) {
            notifyConfirm(null);
            return;
        }
        // Confirming the pet's current room is reported the same way as no choice, because there
        // is nothing to move.
        if (currentRoomId != null && currentRoomId.equals(selected.getRoomId())) {
            notifyConfirm(null);
            return;
        }
        if (!adapter.isRoomEnabled(selected)) {
            EToast.showCustom(getContext(), getContext().getString(R.string.room_full_capacity), 0);
            return;
        }
        notifyConfirm(selected);
    }

    private void notifyConfirm(@Nullable RoomItemVO selectedRoom) {
        dismissWithAnimation(() -> {
            if (listener != null) {
                listener.onConfirm(selectedRoom);
            }
        });
    }

    private void performEnterAnimation() {
        if (containerView == null) {
            return;
        }
        // The container starts slightly enlarged and transparent, then settles to normal size and
        // full opacity over 250 ms.
        containerView.setScaleX(1.06f);
        containerView.setScaleY(1.06f);
        containerView.setAlpha(0f);
        containerView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(250)
                .start();
    }

    /**
     * Without a container the dialog closes at once. Otherwise the completion runs after the 200
     * ms fade and after dismiss, so the listener always sees a closed dialog.
     */
    private void dismissWithAnimation(Runnable completion) {
        if (containerView == null) {
            dismiss();
            if (completion != null) {
                completion.run();
            }
            return;
        }
        containerView.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction(() -> {
                    dismiss();
                    if (completion != null) {
                        completion.run();
                    }
                })
                .start();
    }
}
