/*
 * Keeps two kinds of audio in FileCacheManager under separate type keys: microphone recordings and
 * downloaded audio. On first construction it registers a count-based config for recordings and a
 * size-based config for downloads. Later calls address files by type key plus bare file name.
 * Downloads are named either by the caller's string as given or by a hash of it, and saving and
 * looking up must make the same choice to find each other.
 */
package ai.enjoy.mgr;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.mgr.filecache.FileCacheManager;
import ai.enjoy.mgr.filecache.FileTypeConfig;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 音频文件管理器
 * 基于 FileCacheManager 实现，专门用于管理录音(Record)和下载(Download)两类文件
 * 
 * 职责：
 * 1. 管理用户录音文件，最多保存50个
 * 2. 管理下载的音频文件，最多保存50MB
 */
public class AudioFileManager {

    // 录音文件最大存储数量
    private static final long MAX_RECORD_COUNT = 50L;

    // 下载文件最大存储大小：50MB
    private static final long MAX_DOWNLOAD_SIZE = 50L * 1024 * 1024;

    // 文件类型标识
    private static final String FILE_TYPE_RECORD = "audio_record";
    public static final String FILE_TYPE_DOWNLOAD = "audio_download";

    /**
     * Created once; later getInstance calls return it whatever Context they pass.
     */
    private static AudioFileManager instance;
    private FileCacheManager fileCacheManager;
    private Context context;

    private AudioFileManager(Context context) {
        // Holds the application context rather than the caller's, so an Activity passed in is not
        // retained by the singleton.
        this.context = context.getApplicationContext();
        this.fileCacheManager = FileCacheManager.getInstance(context);
        // Registration runs inside the constructor, so both types are registered before any caller
        // can reach save, lookup or delete.
        initFileTypes();
    }

    public static synchronized AudioFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioFileManager(context);
        }
        return instance;
    }


    /**
     * 获取实例，使用应用实例作为 Context
     */
    public static synchronized AudioFileManager getInstance() {
        return getInstance(EnjoyApplication.getAppInstance());
    }

    /**
     * 初始化文件类型配置
     */
    private void initFileTypes() {
        // 注册录音文件类型：按数量限制，最多50个文件
        FileTypeConfig recordConfig = FileTypeConfig.createCountBased(MAX_RECORD_COUNT);
        fileCacheManager.registerFileType(FILE_TYPE_RECORD, recordConfig);

        // 注册下载文件类型：按大小限制，最多50MB
        FileTypeConfig downloadConfig = FileTypeConfig.createSizeBased(MAX_DOWNLOAD_SIZE);
        // The value passed is 50 * 1024 * 1024 = 52,428,800 bytes.
        fileCacheManager.registerFileType(FILE_TYPE_DOWNLOAD, downloadConfig);
    }

    /**
     * 创建录音文件路径
     *
     * @return 录音文件路径
     */
    public String createRecordFilePath() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Names are the epoch milliseconds, e.g. record_1700000000000.m4a; two calls within the
        // same millisecond produce the same name.
        String fileName = "record_" + timestamp + ".m4a";
        return fileCacheManager.createFilePath(FILE_TYPE_RECORD, fileName);
    }

    /**
     * 保存下载的音频文件，使用原文件名
     *
     * @param originalFilePath 文件名
     * @param audioFile 临时下载的音频文件
     * @return 是否保存成功
     */
    public boolean saveDownloadedAudio(String originalFilePath, File audioFile) {
        return saveDownloadedAudio(originalFilePath, audioFile, true);
    }

    /**
     * 保存下载的音频文件
     *
     * @param originalFilePath 文件名或原始地址
     * @param audioFile 临时下载的音频文件
     * @param preserveAudioName 是否保持原文件名
     * @return 是否保存成功
     */
    public boolean saveDownloadedAudio(String originalFilePath, File audioFile, boolean preserveAudioName) {

        if (audioFile == null || !audioFile.exists()) {
            return false;
        }

        try {
            FileInputStream fis = new FileInputStream(audioFile);
            // Reads the whole temporary file into memory in one buffer sized from its length,
            // since saveFile takes bytes rather than a stream.
            byte[] audioBytes = new byte[(int) audioFile.length()];
            fis.read(audioBytes);
            fis.close();

            // With preserveAudioName false, a URL becomes a hashed name via generateFileName, so
            // it must later be looked up with the same flag.
            String fileName = preserveAudioName ? originalFilePath : generateFileName(originalFilePath);

            // 保存文件
            String newFilePath = fileCacheManager.saveFile(FILE_TYPE_DOWNLOAD, audioBytes, fileName);

            // 删除原始临时文件
            if (newFilePath != null && !newFilePath.equals(audioFile.getAbsolutePath())) {
                // The temporary file is removed only after a successful save, and not when
                // saveFile returned that very same path, which would otherwise delete the saved
                // copy.
                audioFile.delete();
            }

            return newFilePath != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String generateFileName(String originUrl) {
        // String.hashCode depends only on the characters, so the same URL always yields the same
        // name across runs; a null URL throws NullPointerException.
        return "audio_" + Math.abs(originUrl.hashCode()) + ".m4a";
    }

    /**
     * 获取下载的音频文件路径
     *
     * @param originUrl 文件名
     * @return 文件绝对路径，如果文件不存在则返回 null
     */
    public String getDownloadedAudioPath(String originUrl) {
        return getDownloadedAudioPath(originUrl, true);
    }

    /**
     * 获取下载的音频文件路径
     *
     * @param originUrl 文件名
     * @return 文件绝对路径，如果文件不存在则返回 null
     */
    public String getDownloadedAudioPath(String originUrl, boolean preserveAudioName) {
        final String fileName = preserveAudioName ? originUrl : generateFileName(originUrl);
        return fileCacheManager.getFilePath(FILE_TYPE_DOWNLOAD, fileName);
    }
    /**
     * 检查下载的音频文件是否存在
     *
     * @param fileName 文件名
     * @return 如果文件存在返回 true
     */
    public boolean isDownloadedAudioFileExist(String fileName) {
        // Looks up the name exactly as given, with no hashing, so callers holding a URL saved in
        // hashed form must pass generateFileName(url).
        return fileCacheManager.getFilePath(FILE_TYPE_DOWNLOAD, fileName) != null;
    }

    /**
     * 删除录音文件
     *
     * @param filePath 录音文件路径
     * @return 如果删除成功返回 true
     */
    public boolean deleteRecordFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        // Only the last path segment is used and the record type key selects the area, e.g.
        // /any/dir/record_123.m4a deletes record_123.m4a from the record area.
        String fileName = file.getName();
        return fileCacheManager.deleteFile(FILE_TYPE_RECORD, fileName);
    }

    /**
     * 获取录音文件大小
     *
     * @param filePath 录音文件路径
     * @return 文件大小（字节），路径为空时返回 0
     */
    public long getRecordFileSize(String filePath) {
        if (filePath == null) {
            return 0;
        }
        File file = new File(filePath);
        String fileName = file.getName();
        return fileCacheManager.getFileSize(FILE_TYPE_RECORD, fileName);
    }

    /**
     * 清空所有录音文件
     */
    public void clearRecordCache() {
        fileCacheManager.clearCache(FILE_TYPE_RECORD);
    }

    /**
     * 清空所有下载文件
     */
    public void clearDownloadCache() {
        fileCacheManager.clearCache(FILE_TYPE_DOWNLOAD);
    }

    /**
     * 清空所有缓存
     */
    public void clearAllCache() {
        clearRecordCache();
        clearDownloadCache();
    }
}
