/*
 * Uploads byte arrays or files to remote storage, trying a presigned PUT URL first and falling
 * back to a multipart upload through the app's backend; for voice clips it then requests
 * speech-to-text. uploadFile asks the backend for upload and download URLs, checks the upload
 * URL's X-Goog-* query parameters, then streams the bytes with an OkHttp PUT that posts progress
 * to the main looper. Any failure on that path goes to fallbackToServerUpload. uploadVoiceFile
 * wraps uploadFile and, on success, sends the resulting remote key to audioSTT. The File overloads
 * read the bytes and fill in a content type and a generated key before delegating, and all results
 * reach caller-supplied callbacks asynchronously, with negative codes for errors.
 */
package ai.enjoy.mgr;

import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.upload.AudioSTTModel;
import ai.enjoy.net.api.upload.BackupServerFileInfoModel;
import ai.enjoy.net.api.upload.PresignedURLsRequest;
import ai.enjoy.net.api.upload.PresignedURLsResponse;
import ai.enjoy.net.api.upload.UploadApiService;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.EnjoyBuildConfig;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import retrofit2.Callback;

/**
 * 文件上传管理器
 * 处理完整的文件上传流程，包括预签名URL、服务器上传、语音识别等
 */
public class FileUploadManager {

    private static final String TAG = "FileUploadManager";

    /**
     * Leading segment of generated remote keys: getFileName picks the PRO pair in release builds
     * and the DEV pair when EnjoyBuildConfig.isDebug() is true, using the PUBLIC variant of either
     * when public_rz is set.
     */
    private static final String GCP_FILE_PREFIX_PRO = "g1";
    private static final String GCP_FILE_PREFIX_DEV = "m2";
    private static final String GCP_FILE_PREFIX_PUBLIC_PRO = "g3";
    private static final String GCP_FILE_PREFIX_PUBLIC_DEV = "m4";

    /**
     * This client is used only for the presigned PUT in uploadToPresignedURL; the backend calls go
     * through the Retrofit service that RetrofitAPIManager provides.
     */
    private OkHttpClient okHttpClient;

    private FileUploadManager() {
        initRetrofit();
    }

    /**
     * The JVM initializes Holder on the first getInstance call, so the single instance and its
     * OkHttpClient are built lazily and exactly once.
     */
    private static class Holder {
        private static final FileUploadManager INSTANCE = new FileUploadManager();
    }

    public static FileUploadManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * All three upload timeouts are 30 seconds; a PUT that stalls longer on connect, read or write
     * ends in onFailure and, through uploadFile, in the backend fallback.
     */
    private void initRetrofit() {
        // 初始化专门用于文件上传的OkHttpClient
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The service is looked up again on every call instead of being cached in a field.
     */
    private UploadApiService getApiService() {
        return RetrofitAPIManager.getInstance().provideClientApi(UploadApiService.class);
    }

    /**
     * 获取预签名URL
     */
    public void getPresignedURLs(String remoteFileKey, String contentType, 
                               Callback<BaseResponse<PresignedURLsResponse>> callback) {
        // This only enqueues the request. The caller's callback gets the raw Retrofit response, so
        // it must check body().isSuccess() and extract the upload and download URLs itself, as
        // uploadFile does.
        Log.d(TAG, "步骤1: 获取预签名URL - remoteFileKey: " + remoteFileKey + ", contentType: " + contentType);
        
        PresignedURLsRequest request = new PresignedURLsRequest(remoteFileKey, contentType);
        UploadApiService apiService = getApiService();
        
        apiService.getPresignedURLs(request).enqueue(callback);
    }

    /**
     * 使用预签名URL上传文件
     */
    public void uploadToPresignedURL(byte[] fileData, String uploadUrl, String contentType, 
                                   ProgressCallback callback, Callback<ResponseBody> retrofitCallback) {
        // Adapts an OkHttp call to a Retrofit Callback so uploadFile can handle both steps the
        // same way. Every call to retrofitCallback passes null as the Call, so the callback must
        // not use it.
        Log.d(TAG, "步骤2: 使用预签名URL上传文件");
        
        // 验证预签名URL格式
        if (!validatePresignedURL(uploadUrl)) {
            Log.e(TAG, "预签名URL验证失败");
            if (retrofitCallback != null) {
                retrofitCallback.onFailure(null, new IOException("预签名URL格式无效"));
            }
            return;
        }
        
        // 验证并确定文件的MIME类型
        String detectedContentType = getContentTypeForFile(fileData);
        String finalContentType = contentType;
        
        // 如果检测到MIME类型，使用检测到的类型
        if (detectedContentType != null && !detectedContentType.isEmpty()) {
            finalContentType = detectedContentType;
        }
        
        MediaType mediaType = MediaType.parse(finalContentType);
        
        ProgressRequestBody requestBody = new ProgressRequestBody(mediaType, fileData, callback);
        
        // The header and the body's media type both come from finalContentType, so the request
        // cannot carry two different types.
        Request request = new Request.Builder()
                .url(uploadUrl)
                .put(requestBody)
                .header("Content-Type", finalContentType)
                .build();

        // OkHttp runs these callbacks on its own worker thread, not the main looper, so everything
        // reached through retrofitCallback, including UploadCallback.onSuccess in uploadFile, runs
        // off the main thread.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "预签名URL上传失败", e);
                if (retrofitCallback != null) {
                    retrofitCallback.onFailure(null, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any 2xx counts as success and becomes a synthetic successful Retrofit response
                // with an empty body. Other status codes become onFailure with an IOException
                // naming the code, so retrofitCallback.onResponse only ever sees a successful
                // response.
                if (response.isSuccessful()) {
                    Log.d(TAG, "预签名URL上传成功");
                    if (retrofitCallback != null) {
                        retrofitCallback.onResponse(null, 
                            retrofit2.Response.success(ResponseBody.create(null, "")));
                    }
                } else {
                    Log.e(TAG, "预签名URL上传失败，状态码: " + response.code());
                    if (retrofitCallback != null) {
                        retrofitCallback.onFailure(null, 
                            new IOException("上传失败，状态码: " + response.code()));
                    }
                }
            }
        });
    }

    /**
     * 通过备用服务器上传文件
     */
    public void uploadFileToBackupServer(byte[] fileData, String filePath, String contentType,
                                       Callback<BaseResponse<BackupServerFileInfoModel>> callback) {
        // The multipart part is named file and uses filePath as its filename, and the same path is
        // sent again as a separate text/plain field. A null contentType gives the part no media
        // type instead of failing.
        Log.d(TAG, "步骤3: 通过备用服务器上传文件");
        
        MediaType mediaType = contentType != null ? MediaType.parse(contentType) : null;
        RequestBody requestBody = RequestBody.create(mediaType, fileData);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", filePath, requestBody);
        
        RequestBody fileKeyBody = RequestBody.create(MediaType.parse("text/plain"), filePath);
        
        UploadApiService apiService = getApiService();
        apiService.uploadFileToBackupServer(filePart, fileKeyBody).enqueue(callback);
    }

    /**
     * 音频语音转文字（STT）
     */
    public void audioSTT(byte[] audioData, String localUrl, String remoteUrl, 
                        Long roleId, boolean isGlobalRole,
                        Callback<BaseResponse<AudioSTTModel>> callback) {
        // Only roleId, remoteUrl and isGlobalRole go into the request, so transcription works from
        // the file already uploaded. The Retrofit result goes straight to the caller's callback.
        Log.d(TAG, "步骤4: 音频语音转文字（STT）");
        
        UploadApiService apiService = getApiService();
        apiService.audioSTT(roleId, remoteUrl, isGlobalRole).enqueue(callback);
    }

    /**
     * 完整的文件上传流程
     */
    public void uploadFile(byte[] fileData, String filePath, String contentType, 
                          ProgressCallback progressCallback, UploadCallback callback) {
        // 如果filePath为空，使用默认值
        if (filePath == null || filePath.isEmpty()) {
            // A missing key is generated from the content type: image/png gives a chat key ending
            // in .png, and a null or unknown type gives .bin.
            filePath = getFileName(getFileTypeFromContentType(contentType), "chat");
        }
        // Copied into a final local so the nested anonymous callbacks can capture it after
        // filePath has been reassigned.
        final String finalFilePath = filePath;
        
        Log.d(TAG, "开始完整文件上传流程 - remoteFileKey: " + finalFilePath);
        
        if (progressCallback != null) {
            // onStart fires before any network call and receives the remote key, so a listener
            // learns the key even if the upload later falls back.
            progressCallback.onStart(finalFilePath);
        }
        
        // 步骤1: 获取预签名URL
        getPresignedURLs(finalFilePath, contentType, new Callback<BaseResponse<PresignedURLsResponse>>() {
            @Override
            public void onResponse(retrofit2.Call<BaseResponse<PresignedURLsResponse>> call, 
                                 retrofit2.Response<BaseResponse<PresignedURLsResponse>> response) {
                // A missing body, or a body that reports failure, is handled like a network error
                // and goes to the backend fallback.
                if (response.body() != null && response.body().isSuccess()) {
                    PresignedURLsResponse urls = response.body().getData();
                    String uploadUrl = urls.getUploadURL();
                    // downloadUrl is captured here and returned on success, because the presigned
                    // PUT itself returns no URL.
                    String downloadUrl = urls.getDownloadURL();
                    
                    Log.d(TAG, "获取预签名URL成功");
                    
                                    // 步骤2: 使用预签名URL上传
                uploadToPresignedURL(fileData, uploadUrl, contentType, progressCallback, 
                    new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                            // uploadToPresignedURL calls onResponse only with a successful
                            // response, so the fallback is reached through onFailure, for example
                            // on a 403 or on a URL that fails validation.
                            if (response.isSuccessful()) {
                                Log.d(TAG, "预签名URL上传成功");
                                if (callback != null) {
                                    // On this path the reported object name is the key that was
                                    // requested, not one returned by a server.
                                    callback.onSuccess(finalFilePath, downloadUrl);
                                }
                            } else {
                                Log.e(TAG, "预签名URL上传失败，回退到服务器上传");
                                // 回退到备用服务器上传
                                fallbackToServerUpload(fileData, finalFilePath, contentType, callback);
                            }
                        }
                        
                        @Override
                        public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                            Log.e(TAG, "预签名URL上传失败，回退到服务器上传", t);
                            // 回退到备用服务器上传
                            fallbackToServerUpload(fileData, finalFilePath, contentType, callback);
                        }
                    });
                } else {
                    Log.e(TAG, "获取预签名URL失败，回退到服务器上传");
                    // 回退到备用服务器上传
                    fallbackToServerUpload(fileData, finalFilePath, contentType, callback);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BaseResponse<PresignedURLsResponse>> call, Throwable t) {
                Log.e(TAG, "获取预签名URL失败，回退到服务器上传", t);
                // 回退到备用服务器上传
                fallbackToServerUpload(fileData, finalFilePath, contentType, callback);
            }
        });
    }

    /**
     * 文件上传流程（支持File类型）
     */
    public void uploadFile(File file, String filePath, String contentType,
                          ProgressCallback progressCallback, UploadCallback callback) {
        // The file is read synchronously on the caller's thread before any network work. An
        // IOException is reported as -1001 and nothing is uploaded.
        try {
            byte[] fileData = readFileToBytes(file);
            // An explicit contentType is kept as given; only a null or empty one is replaced by
            // sniffing the bytes.
            String detectedContentType = contentType;

            // 如果未指定contentType，自动检测
            if (detectedContentType == null || detectedContentType.isEmpty()) {
                detectedContentType = getContentTypeForFile(fileData);
            }

            // 如果未指定filePath，使用文件名
            String finalFilePath = filePath;
            if (finalFilePath == null || finalFilePath.isEmpty()) {
                String fileName = file.getName();
                String extension = "";
                int dotIndex = fileName.lastIndexOf('.');
                // dotIndex > 0 skips a leading dot and dotIndex < length - 1 skips a trailing one.
                // So photo.jpg yields jpg, while .profile or photo. fall back to the extension
                // derived from the content type.
                if (dotIndex > 0 && dotIndex < fileName.length() - 1) {
                    extension = fileName.substring(dotIndex + 1);
                } else {
                    // 如果没有扩展名，从ContentType推断
                    extension = getFileTypeFromContentType(detectedContentType);
                }
                // Only the extension comes from the local name and the rest of the key is
                // generated, so two uploads of the same file get different keys.
                finalFilePath = getFileName(extension, "chat");
            }

            // 调用byte[]版本的上传方法
            uploadFile(fileData, finalFilePath, detectedContentType, progressCallback, callback);

        } catch (IOException e) {
            Log.e(TAG, "读取文件失败", e);
            if (callback != null) {
                callback.onError(-1001, "读取文件失败: " + e.getMessage());
            }
        }
    }

    /**
     * 回退到服务器上传
     */
    private void fallbackToServerUpload(byte[] fileData, String filePath, String contentType, 
                                      UploadCallback callback) {
        // This is the final stage of uploadFile and has no further retry. Callers get -1002 for a
        // missing or unsuccessful body and -1003 for a transport failure.
        uploadFileToBackupServer(fileData, filePath, contentType, 
            new Callback<BaseResponse<BackupServerFileInfoModel>>() {
                @Override
                public void onResponse(retrofit2.Call<BaseResponse<BackupServerFileInfoModel>> call, 
                                     retrofit2.Response<BaseResponse<BackupServerFileInfoModel>> response) {
                    if (response.body() != null && response.body().isSuccess()) {
                        BackupServerFileInfoModel fileInfo = response.body().getData();
                        Log.d(TAG, "服务器上传成功");
                        
                        if (callback != null) {
                            // The path the server reports is preferred, and the requested key is
                            // used only when the server returns none. The URL is passed through
                            // exactly as returned.
                            callback.onSuccess(fileInfo.getFilePath() != null ? fileInfo.getFilePath() : filePath,
                                             fileInfo.getFileUrl());
                        }
                    } else {
                        Log.e(TAG, "服务器上传失败");
                        if (callback != null) {
                            callback.onError(-1002, "上传失败");
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<BaseResponse<BackupServerFileInfoModel>> call, Throwable t) {
                    Log.e(TAG, "服务器上传失败", t);
                    if (callback != null) {
                        callback.onError(-1003, t.getMessage());
                    }
                }
            });
    }

    /**
     * 语音文件专用上传流程
     */
    public void uploadVoiceFile(byte[] voiceData, String filePath, Long roleId, boolean isGlobalRole, int second,
                              ProgressCallback progressCallback, VoiceUploadCallback callback) {
        // 如果filePath为空，使用默认值
        if (filePath == null || filePath.isEmpty()) {
            // Voice clips always get a generated m4a key when none is given, whatever their bytes
            // contain.
            filePath = getFileName("m4a", "chat");
        }
        final String finalFilePath = filePath;
        
        // The presign request and the fallback both receive the fixed type audio/m4a, but the
        // presigned PUT still sends the type sniffed from the bytes.
        Log.d(TAG, "开始完整语音文件上传流程 - remoteFileKey: " + finalFilePath);
        
        // 使用通用的文件上传流程
        uploadFile(voiceData, finalFilePath, "audio/m4a", progressCallback, 
            new UploadCallback() {
                @Override
                public void onSuccess(String uploadedFilePath, String downloadUrl) {
                    // uploadedFilePath is the key the upload stage reported, either the requested
                    // one or the backend's own, and it is sent to transcription as remoteUrl.
                    Log.d(TAG, "文件上传成功，开始语音识别和转译");
                    
                    // 步骤4: 音频语音转文字（STT）
                    audioSTT(voiceData, finalFilePath, uploadedFilePath, roleId, isGlobalRole,
                        new Callback<BaseResponse<AudioSTTModel>>() {
                            @Override
                            public void onResponse(retrofit2.Call<BaseResponse<AudioSTTModel>> call, 
                                                 retrofit2.Response<BaseResponse<AudioSTTModel>> response) {
                                if (response.body() != null && response.body().isSuccess()) {
                                    // The duration comes from the caller's second argument and
                                    // overwrites whatever the response carried.
                                    AudioSTTModel sttResult = response.body().getData();
                                    // 设置音频时长
                                    sttResult.setDuration(second);
                                    Log.d(TAG, "语音识别和转译成功");
                                    
                                    if (callback != null) {
                                        callback.onSuccess(sttResult);
                                    }
                                } else {
                                    // Transcription errors use -2 for an unsuccessful body and -3
                                    // for a transport failure, while upload-stage errors are
                                    // forwarded with their own codes, so callers can tell which
                                    // stage failed.
                                    Log.e(TAG, "语音识别和转译失败");
                                    if (callback != null) {
                                        callback.onError(-2, "语音识别失败");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(retrofit2.Call<BaseResponse<AudioSTTModel>> call, Throwable t) {
                                Log.e(TAG, "语音识别和转译失败", t);
                                if (callback != null) {
                                    callback.onError(-3, t.getMessage());
                                }
                            }
                        });
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "文件上传失败: " + message);
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                }
            });
    }

    /**
     * 语音文件专用上传流程（支持File类型）
     */
    public void uploadVoiceFile(File voiceFile, String filePath, Long roleId, boolean isGlobalRole, int second,
                              ProgressCallback progressCallback, VoiceUploadCallback callback) {
        // The whole clip is read into memory first. A read error is reported as -1, unlike the
        // -1001 used by the generic File overload.
        try {
            byte[] voiceData = readFileToBytes(voiceFile);
            
            // 如果filePath为空，使用默认值
            String finalFilePath = filePath;
            if (finalFilePath == null || finalFilePath.isEmpty()) {
                voiceFile.getName();
                // The key is always generated as m4a, whatever the local file's extension.
                finalFilePath = getFileName("m4a", "chat");
            }
            
            // 调用byte[]版本的语音上传方法
            uploadVoiceFile(voiceData, finalFilePath, roleId, isGlobalRole, second, progressCallback, callback);
            
        } catch (IOException e) {
            Log.e(TAG, "读取音频文件失败", e);
            if (callback != null) {
                callback.onError(-1, "读取文件失败: " + e.getMessage());
            }
        }
    }

    /**
     * Shorthand for a key without the public prefix.
     */
    public String getFileName(String ext, String prefix) {
        return getFileName(ext, prefix, false);
    }

    /**
     * Key layout is <segment>_<prefix lowercased, hyphens removed>_<yyyyMMdd><24 random
     * chars>.<ext>. For example, getFileName("m4a", "Voice-Chat") in a release build gives
     * g1_voicechat_, then the current date, 24 random letters or digits, and .m4a. prefix must not
     * be null, because toLowerCase is called on it.
     */
    public String getFileName(String ext, String prefix, boolean public_rz) {
        String prefixUpper = prefix;
        String prdPrefix = public_rz ? GCP_FILE_PREFIX_PUBLIC_PRO : GCP_FILE_PREFIX_PRO;
        if (EnjoyBuildConfig.isDebug()) {
            prdPrefix = public_rz ? GCP_FILE_PREFIX_PUBLIC_DEV : GCP_FILE_PREFIX_DEV;
        }
        prdPrefix = prdPrefix+"_"+prefixUpper.toLowerCase().replace("-", "")+"_";
        String name = getRandomString(32, prdPrefix);
        return name + "." + ext;
    }

    /**
     * length includes the date: with 32 and an 8-character yyyyMMdd date, 24 random characters
     * from the 62-symbol alphabet follow. The prefix is not counted, so the result is longer than
     * length whenever prex is non-empty. The date uses the device's default locale and current
     * day.
     */
    private String getRandomString(int length, String prex) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String currentDateTime = sdf.format(new Date());
        if (prex == null) {
            prex = "";
        }

        StringBuilder str = new StringBuilder(prex + currentDateTime);
        int dataLength = currentDateTime.length();
        String randomElement = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random rand = new Random();
        int range = length - dataLength;
        for (int i = 0; i < range; i++) {
            str.append(randomElement.charAt(rand.nextInt(randomElement.length())));
        }
        return str.toString();
    }

    /**
     * 根据文件数据确定正确的ContentType
     * 通过分析文件头部的魔术字节来确定文件类型
     */
    private String getContentTypeForFile(byte[] fileData) {
        // Anything shorter than 4 bytes, including null or empty data, is treated as generic
        // binary, so the later length >= 2 and >= 3 guards always hold.
        if (fileData == null || fileData.length < 4) {
            return "application/octet-stream";
        }
        
        // 检查常见的文件格式魔术字节
        if (fileData.length >= 2) {
            // JPEG: FF D8
            if (fileData[0] == (byte) 0xFF && fileData[1] == (byte) 0xD8) {
                return "image/jpeg";
            }
        }
        
        if (fileData.length >= 8) {
            // PNG: 89 50 4E 47 0D 0A 1A 0A
            if (fileData[0] == (byte) 0x89 && fileData[1] == 0x50 && fileData[2] == 0x4E && fileData[3] == 0x47 &&
                fileData[4] == 0x0D && fileData[5] == 0x0A && fileData[6] == 0x1A && fileData[7] == 0x0A) {
                return "image/png";
            }
        }
        
        if (fileData.length >= 3) {
            // GIF: 47 49 46
            if (fileData[0] == 0x47 && fileData[1] == 0x49 && fileData[2] == 0x46) {
                return "image/gif";
            }
        }
        
        if (fileData.length >= 4) {
            // WebP: 52 49 46 46 (RIFF)
            if (fileData[0] == 0x52 && fileData[1] == 0x49 && fileData[2] == 0x46 && fileData[3] == 0x46) {
                return "image/webp";
            }
        }
        
        // The checks run in order and the first match wins, so data whose first four bytes are 00
        // 00 00 18 is reported as video/mp4 before the ftyp test at offset 4 is reached.
        if (fileData.length >= 4) {
            // MP4: 00 00 00 18
            if (fileData[0] == 0x00 && fileData[1] == 0x00 && fileData[2] == 0x00 && fileData[3] == 0x18) {
                return "video/mp4";
            }
        }
        
        // Bytes 4 to 7 are decoded with the platform default charset and compared with the ASCII
        // text ftyp, so any ftyp-based data not caught by the earlier check is reported as
        // audio/m4a.
        if (fileData.length >= 8) {
            // M4A: 检查ftyp box
            if (fileData.length >= 8 && "ftyp".equals(new String(fileData, 4, 4))) {
                return "audio/m4a";
            }
        }
        
        // 默认返回通用二进制类型
        return "application/octet-stream";
    }

    /**
     * 根据ContentType确定文件扩展名
     */
    private String getFileTypeFromContentType(String contentType) {
        // Matching uses contains, so extra parameters after the type still match. audio/mp4 and
        // audio/m4a both map to m4a, and null or unknown types map to bin.
        if (contentType == null) {
            return "bin";
        }
        
        if (contentType.contains("audio/m4a") || contentType.contains("audio/mp4")) {
            return "m4a";
        } else if (contentType.contains("image/jpeg")) {
            return "jpg";
        } else if (contentType.contains("image/png")) {
            return "png";
        } else if (contentType.contains("image/gif")) {
            return "gif";
        } else if (contentType.contains("image/webp")) {
            return "webp";
        } else if (contentType.contains("video/mp4")) {
            return "mp4";
        } else {
            return "bin";
        }
    }

    /**
     * 验证预签名URL的格式和参数完整性
     */
    private boolean validatePresignedURL(String url) {
        // A URL is accepted only if it parses, has a query string and carries all six X-Goog-*
        // parameters. Expiry and date are only logged, so a short or unparsable X-Goog-Expires
        // still returns true.
        if (url == null || url.isEmpty()) {
            Log.e(TAG, "❌ 预签名URL为空");
            return false;
        }

        try {
            URL parsedUrl = new URL(url);

            // 检查必要的查询参数
            String query = parsedUrl.getQuery();
            if (query == null || query.isEmpty()) {
                Log.e(TAG, "❌ 预签名URL缺少查询参数");
                return false;
            }

            // 检查必需参数
            String[] requiredParams = {
                    "X-Goog-Algorithm",
                    "X-Goog-Credential",
                    "X-Goog-Date",
                    "X-Goog-Expires",
                    "X-Goog-SignedHeaders",
                    "X-Goog-Signature"
            };

            // Parameter names are compared after URL-decoding, and case-sensitively, because they
            // are HashMap keys.
            Map<String, String> params = parseQueryString(query);
            List<String> missingParams = new ArrayList<>();

            for (String param : requiredParams) {
                if (!params.containsKey(param)) {
                    missingParams.add(param);
                }
            }

            if (!missingParams.isEmpty()) {
                Log.e(TAG, "❌ 预签名URL缺少必要参数: " + missingParams);
                return false;
            }

            // 检查过期时间
            String expiresStr = params.get("X-Goog-Expires");
            if (expiresStr != null) {
                try {
                    int expires = Integer.parseInt(expiresStr);
                    Log.d(TAG, "预签名URL过期时间: " + expires + " 秒");

                    // The value is read as a count of seconds, as the log text states. Anything
                    // under 300 only logs a warning, and the URL is still accepted.
                    if (expires < 300) { // 少于5分钟
                        Log.w(TAG, "⚠️ 预签名URL即将过期（剩余 " + expires + " 秒）");
                    }
                } catch (NumberFormatException e) {
                    Log.w(TAG, "无法解析过期时间: " + expiresStr);
                }
            }

            // 检查签名日期
            String dateStr = params.get("X-Goog-Date");
            if (dateStr != null) {
                Log.d(TAG, "预签名URL签名日期: " + dateStr);
            }

            return true;

        } catch (MalformedURLException e) {
            Log.e(TAG, "❌ 预签名URL格式无效", e);
            return false;
        }
    }

    /**
     * 解析查询字符串
     */
    private Map<String, String> parseQueryString(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }

        // Example: a=1&b=x%3Dy&flag gives {a=1, b=x=y}. The limit of 2 keeps later = signs in the
        // value, a= gives an empty value, a part without = is dropped, duplicate keys keep the
        // last value, and URLDecoder turns + into a space.
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                try {
                    String key = URLDecoder.decode(keyValue[0], "UTF-8");
                    String value = URLDecoder.decode(keyValue[1], "UTF-8");
                    params.put(key, value);
                } catch (UnsupportedEncodingException e) {
                    Log.w(TAG, "解析查询参数失败: " + pair, e);
                }
            }
        }

        return params;
    }

    // 回调接口定义
    public interface ProgressCallback {
        /**
         * onStart gets the remote key before step 1. onProgress gets the fraction of bytes written
         * so far, up to 1.0, posted to the main looper, and only during the presigned PUT, never
         * during the backend fallback.
         */
        void onStart(String objectName);
        void onProgress(double progress);
    }

    /**
     * onSuccess carries the object key and a download URL. onError carries -1001, -1002 or -1003
     * from the flows in this class.
     */
    public interface UploadCallback {
        void onSuccess(String objectName, String fileUrl);

        void onError(int code, String message);
    }

    /**
     * onSuccess delivers the transcription model with its duration already set from the caller's
     * seconds value.
     */
    public interface VoiceUploadCallback {
        void onSuccess(AudioSTTModel audioInfo);

        void onError(int code, String message);
    }

    /**
     * 带进度的请求体
     */
    private static class ProgressRequestBody extends RequestBody {
        /**
         * The body stores the caller's array reference and writes from it directly, so the array
         * must not change until the upload finishes.
         */
        private final MediaType mediaType;
        private final byte[] data;
        private final ProgressCallback progressCallback;

        ProgressRequestBody(MediaType mediaType, byte[] data, ProgressCallback progressCallback) {
            this.mediaType = mediaType;
            this.data = data;
            this.progressCallback = progressCallback;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() throws IOException {
            // Because the exact length is known, OkHttp can send a Content-Length header instead
            // of using chunked encoding.
            return data.length;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Writes in 8192-byte slices and reports progress after each one: 20000 bytes gives
            // slices of 8192, 8192 and 3616 and progress values of 0.4096, 0.8192 and 1.0. Empty
            // data writes nothing and reports no progress, so the division is never reached with a
            // total of zero.
            long total = data.length;
            long uploaded = 0;
            int bufferSize = 8192; // 8KB 缓冲区
            
            for (int i = 0; i < data.length; i += bufferSize) {
                int length = Math.min(bufferSize, data.length - i);
                sink.write(data, i, length);
                uploaded += length;
                
                if (progressCallback != null) {
                    double progress = (double) uploaded / total;
                    // Each slice posts its own Runnable through a new Handler, so onProgress runs
                    // on the UI thread while the write continues on OkHttp's thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progressCallback.onProgress(progress);
                        }
                    });
                }
            }
        }
    }

    /**
     * Public and static, so it can be used without the singleton. The array is sized from
     * file.length(), and the loop repeats because read may return fewer bytes than requested.
     */
    public static byte[] readFileToBytes(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            int length = (int) file.length();
            byte[] data = new byte[length];
            int bytesRead = 0;
            while (bytesRead < length) {
                int result = in.read(data, bytesRead, length - bytesRead);
                if (result == -1) break; // 文件结束
                bytesRead += result;
            }
            return data;
        }
    }

}
