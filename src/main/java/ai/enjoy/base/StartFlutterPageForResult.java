/*
 * Activity result contract that launches a caller-built Intent unchanged and turns the returned
 * extras into a String-keyed map. parseFlutterResult is static, so the same decoding is available
 * without a contract instance.
 */
package ai.enjoy.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StartFlutterPageForResult extends ActivityResultContract<Intent, Map<String, Object>> {
    public static final String RESULT_KEY_PAGE_NAME = "PAGE_NAME";

    /**
     * Compared against the result code, not a request code, so only Activity.RESULT_OK counts as a
     * returned result.
     */
    public static final int REQUEST_CODE_FLUTTER_BACK = Activity.RESULT_OK;
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Intent input) {
        return input;
    }


    @Override
    public Map<String, Object> parseResult(int resultCode, @Nullable Intent intent) {

        return parseFlutterResult(resultCode, intent);
    }

    /**
     * Copies the Serializable map under the extra "ActivityResult" into a new HashMap, dropping
     * entries whose key is not a String. Any other result code, a null intent, missing extras, or
     * a missing or non-Map value gives an empty, immutable map. For example, {"PAGE_NAME": "home",
     * 1: "x"} yields {"PAGE_NAME": "home"}.
     */
    public static Map<String, Object> parseFlutterResult(int resultCode, @Nullable Intent intent){
        if(resultCode == REQUEST_CODE_FLUTTER_BACK && intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                Serializable map = bundle.getSerializable("ActivityResult");
                if(map instanceof Map){
                    Map<?,?> mapSource = (Map<?, ?>) map;
                    Map<String, Object> result = new HashMap<>();

                    for (Map.Entry<?, ?> entry : mapSource.entrySet()) {
                        Object key = entry.getKey();
                        Object value = entry.getValue();

                        if(key instanceof String){
                            String keyAsString = (String) key;
                            result.put(keyAsString, value);
                        }
                    }
                    return result;
                }


            }
        }
        return Collections.emptyMap();
    }
}
