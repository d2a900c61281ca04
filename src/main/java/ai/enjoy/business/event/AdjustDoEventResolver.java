/*
 * Sends Adjust analytics events for two creation milestones when an AdjustDoEvent is posted.
 * postAdjustEvent wraps a type string in an event and hands it to the inherited post, and
 * handleEvent then compares that string against the two constants. Creating a user avatar logs its
 * Adjust event at once. Creating a companion first fetches the user's own companion history
 * asynchronously, and logs a tiered event only when the number of confirmed public companions
 * reaches a milestone. Any other type string is ignored.
 */
package ai.enjoy.business.event;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.adjust.AdjustEventType;
import ai.enjoy.business.adjust.AdjustManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.AiGeneratorOrderStatusEnum;
import ai.enjoy.net.api.common.CompanionHistoryFilterTypeEnum;
import ai.enjoy.net.api.companion.CompanionHistoryReqVO;
import ai.enjoy.net.api.companion.CreationCompanionResultVO;
import ai.enjoy.net.api.cultivation.UGCApiService;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 描述 Adjust埋点事件处理
 *
 */

public class AdjustDoEventResolver extends EventResolver<AdjustDoEventResolver.AdjustDoEvent> {
    /**
     * The type should be one of the AdjustDoEvent constants, because handleEvent matches by string
     * equality and drops anything else.
     */
    public static void postAdjustEvent(String type) {
        post(new AdjustDoEvent(type));
    }

    @Override
    public void handleEvent(AdjustDoEvent message) {
        // Putting the constant on the left keeps the comparison from throwing when the event type
        // is null.
        if (AdjustDoEvent.EVENT_TYPE_CREATE_USER.equals(message.getType())) {
            //埋点 创作角色
            AdjustManager.getInstance().commonEvent(AdjustEventType.createUserAvatarSuccess);
        }else if (AdjustDoEvent.EVENT_TYPE_CREATE_COMPANION.equals(message.getType())){
            //埋点 创作公开角色
            //3个
            //6个
            //9个
            DataCallback<CreationCompanionResultVO> dataCallback = new DataCallback<CreationCompanionResultVO>() {
                @Override
                public void onSuccess(CreationCompanionResultVO data) {
                    // A null finish list means nothing is counted and no event is sent.
                    if (data.getFinishList() != null) {
                        //状态为CONFIRM，并且是公开的
                        long count = data.getFinishList().stream().filter(e -> {
                            return AiGeneratorOrderStatusEnum.CONFIRM.equals(e.getStatus()) && e.getOpen();
                        }).count();
                        // Matching is exact, so only counts of exactly 3, 6 or 9 log an event; for
                        // example, 5 or 10 confirmed public companions send nothing.
                        if (count == 3) {
                            AdjustManager.getInstance().commonEvent(AdjustEventType.createPublicCompanionSuccess_3);
                        } else if (count == 6) {
                            AdjustManager.getInstance().commonEvent(AdjustEventType.createPublicCompanionSuccess_6);
                        } else if (count == 9) {
                            AdjustManager.getInstance().commonEvent(AdjustEventType.createPublicCompanionSuccess_9);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            };
            // The MY filter limits the history request to the current user's companions, which the
            // milestone count above relies on.
            CompanionHistoryReqVO reqVO = new CompanionHistoryReqVO();
            reqVO.setFilterType(CompanionHistoryFilterTypeEnum.MY);
            RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class)
                    .getCompanionHistoryV2(reqVO)
                    .enqueue(new CommonCallback<BaseResponse<CreationCompanionResultVO>, CreationCompanionResultVO>(dataCallback) {
                        @Override
                        public void onResponseDo(Call<BaseResponse<CreationCompanionResultVO>> call, Response<BaseResponse<CreationCompanionResultVO>> response, CreationCompanionResultVO body) {
                            // The response body goes to the same callback, so counting happens
                            // only after the request completes, not inside handleEvent.
                            dataCallback.onSuccess(body);
                        }
                    });
        }
    }

    /**
     * The event carries only the type string; each constant's text equals the name of the
     * AdjustEventType member that handleEvent logs for it.
     */
    public static class AdjustDoEvent {
        public static final String EVENT_TYPE_CREATE_USER = "createUserAvatarSuccess";
        public static final String EVENT_TYPE_CREATE_COMPANION = "createPublicCompanionSuccess";
        private String type;

        public AdjustDoEvent(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
