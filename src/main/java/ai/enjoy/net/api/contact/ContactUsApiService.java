/*
 * Declares two Retrofit calls. One uploads a single multipart file part; the other posts a
 * tracking event map. Each returns a Call whose result is wrapped in BaseResponse.
 */
package ai.enjoy.net.api.contact;

import ai.enjoy.net.api.upload.BackupServerFileInfoModel;
import ai.enjoy.net.response.BaseResponse;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/*
    联系我们
 */
public interface ContactUsApiService {
    /**
     * 上传系统文件
     *
     * @param file 文件
     */
    @Multipart
    @POST("/file/uploadSystem")
    Call<BaseResponse<BackupServerFileInfoModel>> uploadSystem(@Part MultipartBody.Part file);

    /**
     * The leading slash makes this path resolve against the host root of the base URL.
     */
    @POST("/tracker/event")
    Call<BaseResponse<Map<String, String>>> trackerEvent(@Body Map<String, Object> params);

}
