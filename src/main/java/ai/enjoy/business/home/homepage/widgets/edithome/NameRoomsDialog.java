/*
 * Lists one editable name field per room, limited to ASCII letters and digits and to 14
 * characters, and hands back the new names keyed by room id. The rooms passed in are serialized to
 * JSON in the arguments and parsed back in onCreate, so onViewCreated builds its rows from that
 * parsed copy. On confirm, the trimmed name of each row is collected; a blank name stops the
 * confirm with a toast. Otherwise RoomItemVO objects carrying only id and name go to
 * OnConfirmListener before the dialog dismisses.
 */
package ai.enjoy.business.home.homepage.widgets.edithome;

import ai.enjoy.R;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.location.RoomItemVO;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.dialog.EnjoyDialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NameRoomsDialog extends EnjoyDialog {

    public interface OnConfirmListener {
        void onConfirm(List<RoomItemVO> updatedRooms);
    }

    /**
     * Rooms to show. After onCreate it holds objects parsed from the arguments whenever the
     * arguments carry JSON.
     */
    private List<RoomItemVO> rooms = new ArrayList<>();
    private OnConfirmListener confirmListener;

    private static final String KEY_ROOMS_JSON = "key_rooms_json";

    public NameRoomsDialog() {
        super(R.layout.layout_name_rooms_dialog);
    }

    public NameRoomsDialog(List<RoomItemVO> rooms) {
        this();
        setRooms(rooms);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    private void setRooms(List<RoomItemVO> rooms) {
        // Makes a shallow copy of the list, with null becoming empty, and stores its JSON so a
        // recreated fragment can rebuild the rows.
        this.rooms = rooms != null ? new ArrayList<>(rooms) : new ArrayList<>();
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString(KEY_ROOMS_JSON, RetrofitAPIManager.getInstance().createGson().toJson(this.rooms));
        setArguments(args);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, restores included, so the rows come back after recreation.
        restoreArguments();
    }

    private void restoreArguments() {
        Bundle args = getArguments();
        if (args != null) {
            String json = args.getString(KEY_ROOMS_JSON);
            if (json != null && !json.isEmpty()) {
                RoomItemVO[] parsed = RetrofitAPIManager.getInstance().createGson().fromJson(json, RoomItemVO[].class);
                if (parsed != null) {
                    this.rooms = new ArrayList<>(Arrays.asList(parsed));
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        Context context = getContext();
        if (context == null) return;

        LinearLayout container = view.findViewById(R.id.room_fields_container);
        EnjoyButton confirmButton = view.findViewById(R.id.confirm_button);
        EnjoyButton cancelButton = view.findViewById(R.id.cancel_button);

        LayoutInflater inflater = LayoutInflater.from(context);

        // 根据实际数据构建列表：每个房间一行
        for (RoomItemVO room : rooms) {
            // Rows are made only for rooms with an id. The id is stored as the row tag, and it is
            // the only link back to the room on confirm.
            if (room == null || room.getRoomId() == null) continue;
            View item = inflater.inflate(R.layout.item_name_room_field, container, false);
            EditText input = item.findViewById(R.id.room_name_input);
            TextView counter = item.findViewById(R.id.char_counter);

            item.setTag(room.getRoomId());

            // Existing names are reduced to allowed characters and cut to the length limit; for
            // example, "Room #1!" shows as "Room1".
            input.setText(sanitize(room.getRoomName()));
            input.setFilters(new InputFilter[]{asciiAlphanumericFilter(), new InputFilter.LengthFilter(MAX_LEN)});
            // The counter reads length/14 and is refreshed after every edit.
            updateCounter(counter, input.length());
            TextWatcher watcher = new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override public void afterTextChanged(Editable s) {
                    updateCounter(counter, s.length());
                }
            };
            input.addTextChangedListener(watcher);

            container.addView(item);
        }

        cancelButton.setOnClickListener(v -> dismiss());

        confirmButton.setOnClickListener(v -> {
            List<RoomItemVO> updated = new ArrayList<>();
            for (int i = 0; i < container.getChildCount(); i++) {
                View row = container.getChildAt(i);
                EditText input = row.findViewById(R.id.room_name_input);
                Object tag = row.getTag();
                // Only rows tagged with a Long id are read; any other row is skipped without
                // notice.
                if (tag instanceof Long) {
                    Long roomId = (Long) tag;
                    String text = input.getText() != null ? input.getText().toString().trim() : "";
                    // 限制非空
                    if (text.isEmpty()) {
                        // One blank name aborts the whole confirm. Nothing is sent and the dialog
                        // stays open.
                        Toast.makeText(context, R.string.name_rooms_name_required, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The returned objects carry only the id and the new name, no other room
                    // fields.
                    RoomItemVO v2 = new RoomItemVO();
                    v2.setRoomId(roomId);
                    v2.setRoomName(text);
                    updated.add(v2);
                }
            }
            if (updated.isEmpty()) {
                // Reached when no row had a Long tag, for example when no room had an id.
                Toast.makeText(context, R.string.name_rooms_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (confirmListener != null) {
                confirmListener.onConfirm(updated);
            }
            dismiss();
        });
    }

    private static void updateCounter(TextView counter, int length) {
        counter.setText(length + "/" + MAX_LEN);
    }

    private static final int MAX_LEN = 14;

    /**
     * Keeps only ASCII letters and digits, then cuts the result to MAX_LEN; for example,
     * "MasterBedroomNorth" (18 characters) becomes "MasterBedroomN".
     */
    private static String sanitize(String input) {
        if (input == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (isAsciiAlphaNum(c)) sb.append(c);
        }
        String s = sb.toString();
        if (s.length() > MAX_LEN) s = s.substring(0, MAX_LEN);
        return s;
    }

    private static InputFilter asciiAlphanumericFilter() {
        // Returning null accepts the input as typed. Returning the filtered text drops the
        // rejected characters, so pasting "a-b" inserts "ab". If nothing is left, the empty string
        // rejects the whole insertion. The length filter placed after this one then applies.
        return (source, start, end, dest, dstart, dend) -> {
            boolean valid = true;
            StringBuilder filtered = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isAsciiAlphaNum(c)) {
                    filtered.append(c);
                } else {
                    valid = false;
                }
            }
            if (valid) return null;
            if (filtered.length() == 0 && end - start > 0) return "";
            return filtered;
        };
    }

    private static boolean isAsciiAlphaNum(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

}
