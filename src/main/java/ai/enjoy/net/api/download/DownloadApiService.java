package ai.enjoy.net.api.download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 通用文件下载服务
 */
public interface DownloadApiService {

    /**
     * 下载文件
     * @param fileUrl 文件的完整URL地址
     * @return 返回文件流
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
