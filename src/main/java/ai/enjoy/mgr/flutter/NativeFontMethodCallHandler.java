/*
 * Copies bundled font files into a folder under the app cache directory and returns their absolute
 * paths to Flutter. Each of the three method names maps to a fixed list: six Roboto and five Hind
 * files from font resources, and one icon font from assets. Every call rewrites the files,
 * truncating earlier copies, and creates the folder if needed. An IOException at any step becomes
 * a single font_export_failed error, so Flutter gets either the whole list or an error.
 */
package ai.enjoy.mgr.flutter;

import ai.enjoy.R;

import android.content.Context;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Native 字体导出处理器。
 * <p>
 * 把 assets 与 res 中的字体导出为缓存文件，再把绝对路径交给 Flutter 侧使用。
 */
public class NativeFontMethodCallHandler implements MethodChannel.MethodCallHandler {

    private static final String METHOD_GET_ROBOTO_FONT_PATHS = "getRobotoFontPaths";
    private static final String METHOD_GET_HIND_FONT_PATHS = "getHindFontPaths";
    private static final String METHOD_GET_ICONFONT_PATHS = "getIconfontPaths";

    /**
     * Subfolder of getCacheDir(); Android may clear the cache, and the next call writes the files
     * again.
     */
    private static final String FONT_CACHE_DIR = "flutter_native_fonts";

    private final Context context;

    public NativeFontMethodCallHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only IOException is turned into a channel error; other exceptions are not caught here.
        try {
            switch (call.method) {
                case METHOD_GET_ROBOTO_FONT_PATHS:
                    result.success(exportRobotoFonts());
                    break;
                case METHOD_GET_HIND_FONT_PATHS:
                    result.success(exportHindFonts());
                    break;
                case METHOD_GET_ICONFONT_PATHS:
                    result.success(exportIconfont());
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        } catch (IOException e) {
            result.error("font_export_failed", "Failed to export native font resources", e.getMessage());
        }
    }

    /**
     * List order follows the add calls, regular through black; a failure partway leaves the
     * earlier files written but returns no list.
     */
    private java.util.List<String> exportRobotoFonts() throws IOException {
        java.util.List<String> paths = new java.util.ArrayList<>();
        paths.add(exportFont("roboto_regular.ttf", R.font.roboto_regular));
        paths.add(exportFont("roboto_medium.ttf", R.font.roboto_medium));
        paths.add(exportFont("roboto_semibold.ttf", R.font.roboto_semibold));
        paths.add(exportFont("roboto_bold.ttf", R.font.roboto_bold));
        paths.add(exportFont("roboto_extrabold.ttf", R.font.roboto_extrabold));
        paths.add(exportFont("roboto_black.ttf", R.font.roboto_black));
        return paths;
    }

    /**
     * Regular comes first, then light; the same ordering and failure rule apply as for Roboto.
     */
    private java.util.List<String> exportHindFonts() throws IOException {
        java.util.List<String> paths = new java.util.ArrayList<>();
        paths.add(exportFont("hind_regular.ttf", R.font.hind_regular));
        paths.add(exportFont("hind_light.ttf", R.font.hind_light));
        paths.add(exportFont("hind_medium.ttf", R.font.hind_medium));
        paths.add(exportFont("hind_semibold.ttf", R.font.hind_semibold));
        paths.add(exportFont("hind_bold.ttf", R.font.hind_bold));
        return paths;
    }

    /**
     * A one-element list, so this reply has the same List shape as the other two methods.
     */
    private java.util.List<String> exportIconfont() throws IOException {
        java.util.List<String> paths = new java.util.ArrayList<>();
        paths.add(exportAssetFont("fonts/iconfont.ttf", "iconfont.ttf"));
        return paths;
    }

    /**
     * Opens the resource by id and writes with append false, so an older copy is overwritten;
     * try-with-resources closes both streams even if copy throws.
     */
    private String exportFont(String fileName, int rawResId) throws IOException {
        File target = new File(ensureFontDir(), fileName);
        try (InputStream inputStream = context.getResources().openRawResource(rawResId);
             FileOutputStream outputStream = new FileOutputStream(target, false)) {
            copy(inputStream, outputStream);
        }
        return target.getAbsolutePath();
    }

    /**
     * Same as exportFont, but reads an asset path relative to the assets root, such as
     * "fonts/iconfont.ttf".
     */
    private String exportAssetFont(String assetPath, String fileName) throws IOException {
        File target = new File(ensureFontDir(), fileName);
        try (InputStream inputStream = context.getAssets().open(assetPath);
             FileOutputStream outputStream = new FileOutputStream(target, false)) {
            copy(inputStream, outputStream);
        }
        return target.getAbsolutePath();
    }

    private File ensureFontDir() throws IOException {
        File dir = new File(context.getCacheDir(), FONT_CACHE_DIR);
        // mkdirs returns false when the folder already exists, so exists() is checked first; only
        // a real failure to create it throws.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create font cache directory: " + dir);
        }
        return dir;
    }

    /**
     * An 8 KiB buffer; only the length bytes each read returns are written, so a 20000-byte file
     * goes out as 8192, 8192 and 3616.
     */
    private void copy(InputStream inputStream, FileOutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }

}
