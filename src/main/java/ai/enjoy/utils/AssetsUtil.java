/*
 * Reads an asset file as one string by joining its lines without separators. If an IOException
 * occurs, it prints the stack trace and returns whatever was read so far, which can be empty.
 */
package ai.enjoy.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetsUtil {

    public static String getJson(Context context, String fileName){
        StringBuffer str = new StringBuffer();

        try {
            AssetManager am = context.getAssets();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String jsonLine;
            while ((jsonLine = bufferedReader.readLine()) != null){
                // readLine strips line terminators, so the lines are joined directly; JSON
                // tolerates this, but other text loses its line breaks.
                str.append(jsonLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str.toString();
    }

}
