/*
 * Holds one bottom-bar button: its interaction type, icon state, server fields such as costs, ids
 * and error codes, and local flags. Its query methods derive UI decisions from those fields.
 * shouldShowAlpha depends on otherAutoPilot and the type. isChangeFrame and isActivated combine
 * nextStepNew with the GET_CUSTOM custom state. getTeamErrorTipText maps the first error code to a
 * string resource. The nested Builder fills one instance through the same setters that the
 * container's converters call.
 */
package ai.enjoy.business.chat.widget.chatbutton;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.net.api.common.InteractivityErrorTypeEnum;

import android.content.Context;

public class ChatBottomButtonModel {
    /**
     * 原子按扭数据模型
     * 保存按扭状态以及按扭是否可点击
     * 保存按扭对应的Type
     * 保存按扭对应的Icon、Title
     */
    private ChatInteractiveType type;
    /**
     * This is not validated. The container's converters always pass START.
     */
    private IconButtonState state ;
    public ChatBottomButtonModel(ChatInteractiveType type, IconButtonState state) {

        this.type = type;
        this.state = state;
    }

    public IconButtonState getState() {
        return state;
    }

    public void setState(IconButtonState state) {
        this.state = state;
    }

    private long interactivityId;
    private String title;

    private boolean freeTry = false;
    /**
     * The default is true, so buttons whose server status is absent, and store or back buttons,
     * count as enabled.
     */
    private boolean enabled = true;
    private boolean otherAutoPilot = false; //其他开启自由陪伴陪伴者

    private boolean isIconic; //是否首席陪伴者

    private Long companionId;
    private int costLove;
    /**
     * The container fills this only for FEED items, whose server costLove value is moved here.
     */
    private int costCoin;

    /**
     * Stored only. None of the shown decision methods read it.
     */
    private boolean executable; //是否可执行

    private boolean customEnableState; //customAction（GET_CUSTOM）单独的enable状态
    
    /**
     * This may be null. The team tip reads only index 0.
     */
    private int[]  errorCodes;  // 第一个errorCode可以作为判断依据
    
    private boolean isSocialAgree;
    
    private boolean nextStepNew;
    
    private IntimacyEnum nextStep; //下一步操作
    private InteractivityErrorTypeEnum errorType; //interactivity返回的error type

    public Long getCompanionId() {
        return companionId;
    }

    public void setCompanionId(Long companionId) {
        this.companionId = companionId;
    }

    public ChatInteractiveType getType() {
        return type;
    }

    public void setType(ChatInteractiveType type) {
        this.type = type;
    }

    public int getCostLove() {
        return costLove;
    }

    public void setCostLove(int costLove) {
        this.costLove = costLove;
    }

    public int getCostCoin() {
        return costCoin;
    }

    public void setCostCoin(int costCoin) {
        this.costCoin = costCoin;
    }

    public boolean isFreeTry() {
        return freeTry;
    }

    public void setFreeTry(boolean freeTry) {
        this.freeTry = freeTry;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isOtherAutoPilot() {
        return otherAutoPilot;
    }

    public void setOtherAutoPilot(boolean otherAutoPilot) {
        this.otherAutoPilot = otherAutoPilot;
    }

    public long getInteractivityId() {
        return interactivityId;
    }

    public void setInteractivityId(long interactivityId) {
        this.interactivityId = interactivityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNextStepNew() {
        return nextStepNew;
    }

    public void setNextStepNew(boolean nextStepNew) {
        this.nextStepNew = nextStepNew;
    }

    public boolean isIconic() {
        return isIconic;
    }

    public void setIconic(boolean iconic) {
        isIconic = iconic;
    }

    public boolean isExecutable() {
        return executable;
    }

    public void setExecutable(boolean executable) {
        this.executable = executable;
    }

    public boolean isCustomEnableState() {
        return customEnableState;
    }

    public void setCustomEnableState(boolean customEnableState) {
        this.customEnableState = customEnableState;
    }

    public int[] getErrorCodes() {
        return errorCodes;
    }

    public void setErrorCodes(int[] errorCodes) {
        this.errorCodes = errorCodes;
    }

    public boolean isSocialAgree() {
        return isSocialAgree;
    }

    public void setSocialAgree(boolean socialAgree) {
        isSocialAgree = socialAgree;
    }

    /**
     * 获取下一步操作枚举
     */
    public IntimacyEnum getNextStep() {
        return nextStep;
    }

    /**
     * 设置下一步操作枚举
     */
    public void setNextStep(IntimacyEnum nextStep) {
        this.nextStep = nextStep;
    }

    public InteractivityErrorTypeEnum getErrorType() {
        return errorType;
    }

    public void setErrorType(InteractivityErrorTypeEnum errorType) {
        this.errorType = errorType;
    }

    /**
     * 是否需要显示透明度效果（启用自由陪伴但不支持的交互类型）
     * @return true表示需要显示alpha效果
     */
    public boolean shouldShowAlpha() {
        // With otherAutoPilot false, every type returns false. With it true, only the listed types
        // are dimmed. The comparisons use identity on the type constants.
        if (!otherAutoPilot) {
            return false;
        }
        
        // 启用自由陪伴时不支持的交互类型
        return type == ChatInteractiveType.KISS ||
               type == ChatInteractiveType.SECRET_HANDSHAKE ||
               type == ChatInteractiveType.DATE ||
               type == ChatInteractiveType.CHILL ||
               type == ChatInteractiveType.HOLD_HANDS ||
               type == ChatInteractiveType.TOUGH_TALK ||
               type == ChatInteractiveType.SEX ||
               type == ChatInteractiveType.INVITE ||
               type == ChatInteractiveType.OUTFIT ||
               type == ChatInteractiveType.FIRST_KISS ||
               type == ChatInteractiveType.LONG_HUG ||
               type == ChatInteractiveType.CROSS_LINE ||
               type == ChatInteractiveType.CONFESSION ||
               type == ChatInteractiveType.PINKY_PACT;
    }

    /**
     * 是否需要切换其他状态
     */

    public boolean isChangeFrame(){
        // Checks run in order. A GET_CUSTOM button whose custom state is off never switches. Next,
        // a button flagged nextStepNew never switches. Only after both checks does the type's own
        // isChangeFrame decide.
        if(ChatInteractiveType.GET_CUSTOM == type && !customEnableState){
            return false;
        }

        if(nextStepNew){
            return false;
        }
        return type.isChangeFrame();
    }



    /**
     * 获取TEAMS组队错误码对应的引导提示文案
     * @param context 上下文用于获取字符串资源
     * @param date 日期字符串
     * @return 引导提示文案，根据errorCodes[0]的值返回不同文案
     */
    public String getTeamErrorTipText(Context context, String date) {
        // A null context or missing codes give an empty string. The date argument is used only by
        // the first case.
        if (context == null) return "";
        
        // 检查errorCodes是否为空或长度为0
        if (errorCodes == null || errorCodes.length == 0) {
            return "";
        }
        
        // Only the first code is used, so {100030, 100037} gives the full-team tip.
        int errorCode = errorCodes[0];
        switch (errorCode) {
            case 100037: // 今天组队失败
                return context.getString(R.string.chat_recruit_failed_today_tip, date);
            case 100029:
            case 100036: // 已经组队
                return context.getString(R.string.chat_recruit_already_teamed_tip);
            case 100030: // 队伍已满员
                return context.getString(R.string.chat_recruit_full_tip);
            default:
                return "";
        }
    }

    /**
     * 判断按钮是否为激活样式
     * 
     * 激活逻辑：
     * 1. 默认：非下一步引导状态（nextStepNew=false）为激活状态
     * 2. 特殊处理：GET_CUSTOM类型按钮在customEnableState为false时为未激活状态
     * 
     * @return true表示激活状态，false表示未激活状态
     */
    public boolean isActivated() {
        // 非下一步引导状态为激活状态
        boolean activated = !isNextStepNew();
        
        // 特殊处理GET_CUSTOM类型按钮
        if (ChatInteractiveType.GET_CUSTOM.equals(getType()) && !isCustomEnableState()) {
            // This always assigns false here. As a result, isActivated is true only when
            // nextStepNew is false and the button is not a GET_CUSTOM with its custom state off.
            activated = isCustomEnableState();
        }
        
        return activated;
    }

    /**
     * The Builder wraps a single instance created in its constructor. Each build call returns that
     * same object, so setters called after build still change the returned model. It offers no
     * setters for nextStep, errorType or state beyond the initial value.
     */
    public static class Builder {
        private ChatBottomButtonModel model;

        public Builder(ChatInteractiveType type, IconButtonState state) {
            model = new ChatBottomButtonModel(type,state);
        }

        public Builder companionId(Long companionId) {
            model.setCompanionId(companionId);
            return this;
        }

        public Builder costLove(int costLove) {
            model.setCostLove(costLove);
            return this;
        }

        public Builder costCoin(int costCoin) {
            model.setCostCoin(costCoin);
            return this;
        }

        public Builder freeTry(boolean freeTry) {
            model.setFreeTry(freeTry);
            return this;
        }

        public Builder enabled(boolean enabled) {
            model.setEnabled(enabled);
            return this;
        }

        public Builder otherAutoPilot(boolean otherAutoPilot) {
            model.setOtherAutoPilot(otherAutoPilot);
            return this;
        }


        /**
         * The int argument is widened to the long id, so only ids within int range can be set this
         * way.
         */
        public Builder interactivityId(int interactivityId) {
            model.setInteractivityId(interactivityId);
            return this;
        }

        public Builder title(String title) {
            model.setTitle(title);
            return this;
        }
        public Builder nextStepNew(boolean nextStepNew) {
            model.setNextStepNew(nextStepNew);
            return this;
        }

        public Builder isIconic(boolean isIconic) {
            model.setIconic(isIconic);
            return this;
        }

        public Builder executable(boolean executable) {
            model.setExecutable(executable);
            return this;
        }

        public Builder customEnableState(boolean customEnableState) {
            model.setCustomEnableState(customEnableState);
            return this;
        }

        public Builder errorCodes(int[] userErrorCode) {
            // The array is stored as given, not copied, so later writes by the caller change the
            // model's codes.
            model.setErrorCodes(userErrorCode);
            return this;
        }

        public Builder socialAgree(boolean socialAgree) {
            model.setSocialAgree(socialAgree);
            return this;
        }        

        public ChatBottomButtonModel build() {
            return model;
        }
    }
}
