package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Backend stand-in for ResourceApiService: the resource store is at version 1 and holds no files to
 * preload, so a client at that version gets nothing new; music lists are made from the scene asked
 * for, their file paths named after it, and the media host serves each file as a placeholder tone.
 * The media host also serves each picture the stand-in names (companions, places, homes, pets,
 * furniture, wallpapers, avatar looks) as a placeholder picture, and resizes pictures as the app's
 * thumbnail URLs (/resize/<path>?w=&h=) ask.
 */
public class ResourceApiStub implements ApiStub {

    static final int STORE_VERSION = 1;

    /** The folders of the pictures the stand-in names. */
    static final String[] PICTURE_FOLDERS = {"companion", "location", "home", "pet", "baby", "furniture", "wallpaper", "avatar"};

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/resource/preload", request -> {
            JsonObject preload = new JsonObject();
            preload.addProperty("currentVersion", STORE_VERSION);
            preload.add("contentList", new JsonArray());
            preload.add("fileUrlList", new JsonArray());
            return preload;
        });
        backend.route("GET", "/resource/listResourceContent2", request ->
                music(backend, request.query("level1Name") + "/" + request.query("level2Name")));
        backend.route("GET", "/music/listResource", request ->
                music(backend, request.query("scene") + "/" + request.query("featureId")));
        for (String folder : PICTURE_FOLDERS) {
            backend.route("GET", "/" + folder + "/*", request -> picture(request.path));
        }
        backend.route("GET", "/resize/*", request -> resize(backend, request));
    }

    /** The placeholder for a picture: a solid shape in a colour taken from its path, twice as tall as wide for a body. */
    static byte[] picture(String path) {
        return solid(path, 64, path.contains("body") ? 128 : 64);
    }

    /** A PNG of one solid colour taken from the text. */
    static byte[] solid(String text, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(text.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        return png(image);
    }

    /**
     * The resize service: the file at the path after /resize, scaled down to fit w by h (either
     * left out is unbounded); a file that is no picture ImageIO reads is served as it is.
     */
    private static byte[] resize(BackendStub backend, BackendStub.Request request) {
        String path = request.path.substring("/resize".length());
        BackendStub.Handler handler = backend.handler("GET", path);
        Object file = handler == null ? null
                : handler.handle(new BackendStub.Request("GET", path, Map.of(), request.headers, new byte[0], request.userId));
        if (!(file instanceof byte[])) {
            throw new BackendStub.ApiError(404, "no such file: " + path);
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream((byte[]) file));
        } catch (IOException e) {
            image = null;
        }
        double scale = image == null ? 1 : Math.min(request.queryLong("w", Integer.MAX_VALUE) / (double) image.getWidth(),
                request.queryLong("h", Integer.MAX_VALUE) / (double) image.getHeight());
        if (scale >= 1) {
            return (byte[]) file;
        }
        BufferedImage scaled = new BufferedImage(Math.max(1, (int) Math.round(image.getWidth() * scale)),
                Math.max(1, (int) Math.round(image.getHeight() * scale)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
        g.dispose();
        return png(scaled);
    }

    static byte[] png(BufferedImage image) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /** Three tracks of a playlist, named after it; the media host serves each as a placeholder tone. */
    private static JsonArray music(BackendStub backend, String playlist) {
        JsonArray tracks = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            JsonObject track = new JsonObject();
            track.addProperty("name", playlist + " #" + i);
            String filePath = "music/" + playlist.toLowerCase().replaceAll("[^a-z0-9/]+", "_") + "_" + i + ".mp3";
            int pitch = 220 * i;
            backend.route("GET", "/" + filePath, file -> tone(pitch));
            track.addProperty("filePath", filePath);
            track.addProperty("type", "audio");
            track.addProperty("useType", "main");
            tracks.add(track);
        }
        return tracks;
    }

    /** One second of a sine tone as 8 kHz 8-bit mono WAV: the placeholder for a music file. */
    static byte[] tone(int hz) {
        int rate = 8000;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + rate).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + rate).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(rate);
        for (int i = 0; i < rate; i++) {
            wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return wav.array();
    }
}
