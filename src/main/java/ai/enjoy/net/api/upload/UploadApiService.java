/*
 * Declares Retrofit calls for file handling. getPresignedURLs posts a PresignedURLsRequest and
 * gets a wrapped response. uploadToPresignedURL PUTs a raw body to the exact absolute URL passed
 * through @Url and returns the bare response body, not the shared wrapper.
 * uploadFileToBackupServer sends a multipart file together with a fileName part. audioSTT sends a
 * companion id, a file path and a stand-voice flag as query parameters.
 */
package ai.enjoy.net.api.upload;

import ai.enjoy.net.response.BaseResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UploadApiService {

    /**
     * 公共接口 - 文件服务 - 获取上传所需的签名链接
     */
    @POST("/file/presigned-urls")
    Call<BaseResponse<PresignedURLsResponse>> getPresignedURLs(
            @Body PresignedURLsRequest body
    );

    /**
     * 公共接口 - 文件服务 - 上传文件到备份服务器
     */
    @Multipart
    @POST("/file/upload")
    Call<BaseResponse<BackupServerFileInfoModel>> uploadFileToBackupServer(
            @Part MultipartBody.Part file,
            @Part("fileName") RequestBody fileName
    );

    /**
     * 公共接口 - 文件服务 - 上传文件至签名链接
     */
    @PUT
    Call<ResponseBody> uploadToPresignedURL(
            @Url String url, @Body RequestBody body
    );

    /**
     * 公共接口 - 语音 - 语音转文字
     */
    @POST("/interactivity/saveVoice2")
    Call<BaseResponse<AudioSTTModel>> audioSTT(
            @Query("companionUserId") Long companionUserId,
            @Query("filePath") String key,
            @Query("useStandVoice") boolean isStandVoice
     );

}
