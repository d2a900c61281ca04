/*
 * Declares the Retrofit story endpoints: paged lists of the user's stories and of story templates,
 * a template's relationship to the user, and stopping a story by posting its id.
 */
package ai.enjoy.net.api.story;

import ai.enjoy.net.response.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface StoryApiService {
    @GET("/story/listMyStory")
    Call<BaseResponse<List<StoryListItemVO>>> listMyStory(
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize,
            @Query("filterType") String filterType
    );

    /**
     * cursor is boxed and may be null, and Retrofit then leaves that query parameter out. The
     * other parameters are primitives and are always sent.
     */
    @GET("/story/listStoryTemplate")
    Call<BaseResponse<StorySeriesResponseVO>> listStoryTemplate(
            @Query("pageNo") int pageNo,
            @Query("cursor") Long cursor,
            @Query("mainCompanionUserId") long mainCompanionUserId,
            @Query("filterType") String filterType
    );

    @GET("/story/getUserTemplateRelationship")
    Call<BaseResponse<UserTemplateRelationshipVO>> getUserTemplateRelationship(
            @Query("templateId") int templateId
    );

    @POST("/story/stopStory")
    Call<BaseResponse<Boolean>> stopStory(
            @Body StoryStopReqVO vo
    );
}
