/*
 * Static helpers that turn the server's grouped button JSON into ChatBottomButtonModel lists, then
 * query or change those lists in place. parseButtonsFromJson reads five named arrays in a fixed
 * order and passes each entry to parseButtonFromJson. That method maps the type key and copies
 * only the fields that are present onto a Builder that starts in START. The list helpers share one
 * meaning of "expanded", state SELECT, so collapseAllButtons, hasExpandedButton and
 * getExpandedButton agree with each other. canExecuteButton and getButtonDisabledReason both test
 * freeTry, costLove, executable and enabled against a love score the caller passes in, and
 * sortButtons orders buttons by a four-tier type priority. No state is held: every method works
 * only on the list or model it is given.
 */
package ai.enjoy.business.chat.widget.chatbutton;

import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IconButtonState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按钮辅助工具类
 * 提供各种按钮操作的静态方法
 */
public class ChatButtonHelper {

    /**
     * 从服务器数据解析按钮信息
     * @param jsonData 服务器返回的JSON数据
     * @return 按钮列表
     */
    public static List<ChatBottomButtonModel> parseButtonsFromJson(String jsonData) {
        // The list is created before the try, so buttons parsed before a failure are still
        // returned. A JSONException in a later group stops that group and all groups after it, but
        // keeps what was already added.
        List<ChatBottomButtonModel> buttons = new ArrayList<>();

        try {
            // Malformed text throws JSONException here, which is caught below, so the caller gets
            // an empty list instead of an exception.
            JSONObject root = new JSONObject(jsonData);

            // 解析stage类型的按钮
            if (root.has("stage")) {
                // getJSONArray throws if the key holds a non-array value, which ends parsing of
                // this group and every later one. Groups are appended in the order stage, store,
                // interactivity, back, action, and that is the list order until sortButtons is
                // called.
                JSONArray stageArray = root.getJSONArray("stage");
                for (int i = 0; i < stageArray.length(); i++) {
                    JSONObject buttonObj = stageArray.getJSONObject(i);
                    // parseButtonFromJson catches its own errors and returns null, so a bad entry
                    // is skipped and the loop goes on. Only getJSONObject failing on a non-object
                    // element reaches the outer catch.
                    ChatBottomButtonModel button = parseButtonFromJson(buttonObj);
                    if (button != null) {
                        // This is set after build, so it overrides any isIconic value the entry
                        // carried. Buttons from the other groups keep whatever isIconic the JSON
                        // gave them.
                        button.setIconic(true); // stage类型按钮是图标按钮
                        buttons.add(button);
                    }
                }
            }

            // 解析store类型的按钮（商店按钮）
            if (root.has("store")) {
                JSONArray storeArray = root.getJSONArray("store");
                for (int i = 0; i < storeArray.length(); i++) {
                    JSONObject buttonObj = storeArray.getJSONObject(i);
                    ChatBottomButtonModel button = parseButtonFromJson(buttonObj);
                    if (button != null) {
                        // There is no de-duplication. The same type in two groups gives two
                        // buttons, and findButtonByType returns whichever comes first.
                        buttons.add(button);
                    }
                }
            }

            // 解析interactivity类型的按钮（互动按钮）
            if (root.has("interactivity")) {
                JSONArray interactivityArray = root.getJSONArray("interactivity");
                for (int i = 0; i < interactivityArray.length(); i++) {
                    JSONObject buttonObj = interactivityArray.getJSONObject(i);
                    ChatBottomButtonModel button = parseButtonFromJson(buttonObj);
                    if (button != null) {
                        buttons.add(button);
                    }
                }
            }

            // 解析back类型的按钮
            if (root.has("back")) {
                JSONArray backArray = root.getJSONArray("back");
                for (int i = 0; i < backArray.length(); i++) {
                    JSONObject buttonObj = backArray.getJSONObject(i);
                    ChatBottomButtonModel button = parseButtonFromJson(buttonObj);
                    if (button != null) {
                        buttons.add(button);
                    }
                }
            }

            // 解析action类型的按钮
            if (root.has("action")) {
                JSONArray actionArray = root.getJSONArray("action");
                for (int i = 0; i < actionArray.length(); i++) {
                    JSONObject buttonObj = actionArray.getJSONObject(i);
                    ChatBottomButtonModel button = parseButtonFromJson(buttonObj);
                    if (button != null) {
                        buttons.add(button);
                    }
                }
            }

        } catch (JSONException e) {
            // The error is only printed. The caller receives the partial or empty list and cannot
            // tell it apart from a short payload.
            e.printStackTrace();
        }

        return buttons;
    }

    /**
     * 解析单个按钮JSON数据
     * @param buttonObj 按钮JSON对象
     * @return 解析出的ChatBottomButtonModel，如果解析失败（包括ERROR_NULL）返回null
     */
    private static ChatBottomButtonModel parseButtonFromJson(JSONObject buttonObj) {
        try {
            String typeKey = buttonObj.optString("type", "");
            ChatInteractiveType type = ChatInteractiveType.fromServerKey(typeKey);

            // 如果解析出来是ERROR_NULL类型，返回null以跳过这个按钮
            if (type == ChatInteractiveType.ERROR_NULL) {
                return null;
            }

            // Every parsed button starts in START. Each field below is set only when its key
            // exists, so an absent key leaves the Builder's own default in place.
            ChatBottomButtonModel.Builder builder = new ChatBottomButtonModel.Builder(type, IconButtonState.START);

            // 解析基础字段
            if (buttonObj.has("costLove")) {
                // getInt and getBoolean throw on a value of the wrong kind. Control then goes to
                // the catch and the whole button is dropped, not just this field.
                builder.costLove(buttonObj.getInt("costLove"));
            }

            if (buttonObj.has("freeTry")) {
                builder.freeTry(buttonObj.getBoolean("freeTry"));
            }

            if (buttonObj.has("interactivityId")) {
                builder.interactivityId(buttonObj.getInt("interactivityId"));
            }

            if (buttonObj.has("name")) {
                // The server's "name" key fills the title field.
                builder.title(buttonObj.getString("name"));
            }

            if (buttonObj.has("nextStepNew")) {
                builder.nextStepNew(buttonObj.getBoolean("nextStepNew"));
            }

            if (buttonObj.has("isIconic")) {
                builder.isIconic(buttonObj.getBoolean("isIconic"));
            }

            // 解析 executable 字段（可执行权限）
            if (buttonObj.has("executable")) {
                builder.executable(buttonObj.getBoolean("executable"));
            }

            // 解析 code 字段（错误码数组）
            if (buttonObj.has("code")) {
                JSONArray codeArray = buttonObj.getJSONArray("code");
                // The array is sized from the JSON length, so an empty code array still calls
                // errorCodes, with an empty int[]. Example: [3, 7] becomes codes {3, 7}.
                int[] codes = new int[codeArray.length()];
                for (int i = 0; i < codeArray.length(); i++) {
                    codes[i] = codeArray.getInt(i);
                }
                builder.errorCodes(codes);
            }

            ChatBottomButtonModel buildModel = builder.build();

            return buildModel;

        } catch (JSONException e) {
            // Any field error discards the entry. The caller sees null and skips it the same way
            // as ERROR_NULL.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 批量更新按钮状态
     * @param buttons 按钮列表
     * @param newState 新状态
     */
    public static void updateButtonsState(List<ChatBottomButtonModel> buttons, IconButtonState newState) {
        // Each model is changed in place, so anything else holding the same models sees the new
        // state. An empty list does nothing.
        for (ChatBottomButtonModel button : buttons) {
            button.setState(newState);
        }
    }

    /**
     * 根据类型查找按钮
     * @param buttons 按钮列表
     * @param type 按钮类型
     * @return 找到的按钮，如果没找到返回null
     */
    public static ChatBottomButtonModel findButtonByType(List<ChatBottomButtonModel> buttons,
                                                         ChatInteractiveType type) {
        // A linear scan returns the first button whose enum type is the same reference. Later
        // buttons of the same type are never returned.
        for (ChatBottomButtonModel button : buttons) {
            if (button.getType() == type) {
                return button;
            }
        }
        return null;
    }

    /**
     * 根据类型查找按钮位置
     * @param buttons 按钮列表
     * @param type 按钮类型
     * @return 按钮位置索引，如果没找到返回-1
     */
    public static int findButtonPosition(List<ChatBottomButtonModel> buttons,
                                         ChatInteractiveType type) {
        // This is the index form of findButtonByType. The index refers to the list as currently
        // ordered, so it shifts after sortButtons or when used against the list returned by
        // filterButtonsByLevel.
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 收起所有展开的按钮
     * @param buttons 按钮列表
     */
    public static void collapseAllButtons(List<ChatBottomButtonModel> buttons) {
        for (ChatBottomButtonModel button : buttons) {
            // Only SELECT counts as expanded, and it drops to NORMAL, not back to START. Buttons
            // in any other state are left untouched.
            if (button.getState() == IconButtonState.SELECT) {
                button.setState(IconButtonState.NORMAL);
            }
        }
    }

    /**
     * 检查是否有展开的按钮
     * @param buttons 按钮列表
     * @return 是否有展开的按钮
     */
    public static boolean hasExpandedButton(List<ChatBottomButtonModel> buttons) {
        for (ChatBottomButtonModel button : buttons) {
            // This uses the same SELECT test as collapseAllButtons, so it returns false right
            // after that call.
            if (button.getState() == IconButtonState.SELECT) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取展开的按钮
     * @param buttons 按钮列表
     * @return 展开的按钮，如果没有返回null
     */
    public static ChatBottomButtonModel getExpandedButton(List<ChatBottomButtonModel> buttons) {
        // Only the first SELECT button is returned; if several are selected, the rest are ignored.
        for (ChatBottomButtonModel button : buttons) {
            if (button.getState() == IconButtonState.SELECT) {
                return button;
            }
        }
        return null;
    }

    /**
     * 批量设置otherAutoPilot状态
     * @param buttons 按钮列表
     * @param otherAutoPilot otherAutoPilot状态
     */
    public static void updateOtherAutoPilotState(List<ChatBottomButtonModel> buttons, boolean otherAutoPilot) {
        for (ChatBottomButtonModel button : buttons) {
            // The flag is applied to every button, whatever its type or state.
            button.setOtherAutoPilot(otherAutoPilot);
        }
    }

    /**
     * 根据当前关系阶段过滤按钮
     * @param buttons 原始按钮列表
     * @param currentStage 当前关系阶段（未使用）
     * @return 过滤后的按钮列表
     */
    public static List<ChatBottomButtonModel> filterButtonsByLevel(List<ChatBottomButtonModel> buttons,
                                                                   int currentStage) {
        // Builds a new list, leaving the input list unchanged. The kept entries are the same model
        // instances, not copies.
        List<ChatBottomButtonModel> filtered = new ArrayList<>();

        for (ChatBottomButtonModel button : buttons) {
            // 下一步的新功能按钮隐藏
            if (button.isNextStepNew()) {
                continue;
            }

            // Every button without nextStepNew passes. Example: nextStepNew values false, true,
            // false give a two-element list in the original order.
            filtered.add(button);
        }

        return filtered;
    }

    /**
     * 创建测试数据
     * @return 测试按钮列表
     */
    public static List<ChatBottomButtonModel> createTestButtons() {
        // Returns a fixed sample of ten START buttons with hard-coded costs. It does not go
        // through JSON parsing.
        List<ChatBottomButtonModel> buttons = new ArrayList<>();

        buttons.add(new ChatBottomButtonModel.Builder(
                ChatInteractiveType.FIRST_KISS,
                IconButtonState.START
        ).costLove(10).build());

        buttons.add(new ChatBottomButtonModel.Builder(
                ChatInteractiveType.CONFESSION,
                IconButtonState.START
        ).costLove(15).build());

        buttons.add(new ChatBottomButtonModel.Builder(
                ChatInteractiveType.COFFEE,
                IconButtonState.START
        ).costLove(5).freeTry(true).build());

        buttons.add(new ChatBottomButtonModel.Builder(
                ChatInteractiveType.GIFT,
                IconButtonState.START
        ).costLove(8).build());

        buttons.add(new ChatBottomButtonModel.Builder(
                ChatInteractiveType.HOLD_HANDS,
                IconButtonState.START
        ).costLove(6).build());

        buttons.add(new ChatBottomButtonModel.Builder(
                ChatInteractiveType.HUG,
                IconButtonState.START
        ).costLove(10).build());

        buttons.add(new ChatBottomButtonModel.Builder(
                ChatInteractiveType.KISS,
                IconButtonState.START
        ).costLove(12).build());

        buttons.add(new ChatBottomButtonModel.Builder(
                ChatInteractiveType.DATE,
                IconButtonState.START
        ).costLove(20).build());

        // 特殊按钮测试
        buttons.add(new ChatBottomButtonModel.Builder(
                ChatInteractiveType.ROLL_EYES,
                IconButtonState.START
        ).enabled(true).build());

        buttons.add(new ChatBottomButtonModel.Builder(
                ChatInteractiveType.OUTFIT,
                IconButtonState.START
        ).costLove(5).build());

        return buttons;
    }

    /**
     * 检查按钮是否可以点击
     * @param button 按钮模型
     * @param userLoveScore 用户当前好感度
     * @return 是否可以点击
     */
    public static boolean canExecuteButton(ChatBottomButtonModel button, int userLoveScore) {
        // 免费尝试可以直接执行
        if (button.isFreeTry()) {
            // freeTry short-circuits every later check. A free-try button is reported executable
            // even when it is disabled, not executable or too costly.
            return true;
        }

        // 检查好感度是否足够
        if (button.getCostLove() > userLoveScore) {
            // The comparison is strict, so a cost equal to the score is allowed. Example: cost 10
            // passes with score 10 and fails with score 9.
            return false;
        }

        // 检查是否可执行
        if (!button.isExecutable()) {
            return false;
        }

        // 检查错误状态
        if (!button.isEnabled()) {
            return false;
        }

        // This is reached only when the button is affordable, executable and enabled. nextStepNew
        // is not consulted here.
        return true;
    }

    /**
     * 获取按钮不可用的原因
     * @param button 按钮模型
     * @param userLoveScore 用户当前好感度
     * @return 不可用原因描述
     */
    public static String getButtonDisabledReason(ChatBottomButtonModel button, int userLoveScore) {
        // Checks run in a fixed order and the first one that fails decides the message: enabled,
        // then executable, then love, then nextStepNew. Example: a button that is both disabled
        // and not executable gets the enabled message, not the subscribe one.
        if (!button.isEnabled()) {
            // 特殊处理 ROLL_EYES 按钮
            if (button.getType() == ChatInteractiveType.ROLL_EYES) {
                return "You can only roll your eyes at someone's response";
            }
            return "This interaction is not available";
        }

        if (!button.isExecutable()) {
            return "Subscribe to unlock this interaction";
        }

        // Here freeTry only exempts the love check; it does not bypass the enabled or executable
        // checks above.
        if (!button.isFreeTry() && button.getCostLove() > userLoveScore) {
            return "Not enough love";
        }

        if (button.isNextStepNew()) {
            return "Unlock by reaching next relationship level";
        }

        // An empty string means no check failed, so callers test for emptiness, not null.
        return "";
    }

    /**
     * 对按钮列表进行排序
     * @param buttons 按钮列表
     * 排序规则：
     * 1. 按钮优先级：进度按钮 > 商店按钮 > 互动按钮 > 其他按钮
     * 2. 同类型按钮按添加顺序
     */
    public static void sortButtons(List<ChatBottomButtonModel> buttons) {
        // Sorts in place. List.sort is stable, so buttons of equal priority keep their relative
        // order. Example: FIRST_KISS(1), ROLL_EYES(4), HUG(3), GIFT(2) becomes FIRST_KISS, GIFT,
        // HUG, ROLL_EYES.
        buttons.sort((a, b) -> {
            // 获取按钮优先级（数值越小越优先）
            int priorityA = getButtonPriority(a);
            int priorityB = getButtonPriority(b);

            // 按优先级升序：1=最高优先级先显示
            return Integer.compare(priorityA, priorityB);
        });
    }

    /**
     * 获取按钮的显示优先级（数值越小优先级越高）
     * @param button 按钮模型
     * @return 优先级数值
     */
    private static int getButtonPriority(ChatBottomButtonModel button) {
        // A pure mapping from type to a tier from 1 to 4 that ignores state, cost and flags. Any
        // type not listed in the three groups, including ERROR_NULL, falls through to 4 and sorts
        // last.
        ChatInteractiveType type = button.getType();

        // 进度按钮优先级最高（1）
        if (type == ChatInteractiveType.LIVE_TOGETHER ||
                type == ChatInteractiveType.FIRST_KISS ||
                type == ChatInteractiveType.CONFESSION ||
                type == ChatInteractiveType.ADOPT_CHILD) {
            return 1;
        }

        // 商店按钮优先级其次（2）
        if (type == ChatInteractiveType.COFFEE ||
                type == ChatInteractiveType.COCKTAIL ||
                type == ChatInteractiveType.GIFT ||
                type == ChatInteractiveType.FOOD) {
            return 2;
        }

        // 互动按钮优先级（3）
        if (type == ChatInteractiveType.HOLD_HANDS ||
                type == ChatInteractiveType.HUG ||
                type == ChatInteractiveType.KISS ||
                type == ChatInteractiveType.DATE ||
                type == ChatInteractiveType.SEX ||
                type == ChatInteractiveType.PHOTO ||
                type == ChatInteractiveType.ANNIVERSARY) {
            return 3;
        }

        // 其他按钮优先级最低（4）
        // ROLL_EYES, OUTFIT 等其他按钮
        return 4;
    }
}
