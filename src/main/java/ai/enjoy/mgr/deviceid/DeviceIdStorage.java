package ai.enjoy.mgr.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.UUID;

/**
 * Device ID persistence helper.
 * <p>
 * Storage priority:
 * 1. Memory cache {@link #cachedDeviceUUID} - fastest
 * 2. Encrypted SharedPreferences {@link #DEVICE_ID_PREFS_NAME} - primary storage
 * 3. Legacy SharedPreferences {@link #LEGACY_PREFS_NAME} - compatible with older apps
 * 4. Internal app-private backup file {@link #BACKUP_FILE_NAME}
 * 5. External storage backup file {@link #EXTERNAL_DIR_NAME} / {@link #BACKUP_FILE_NAME}
 * <p>
 * On read:
 * - Check storage sources in priority order and return the first valid value
 * - Save the value to all storage locations when it was found outside the primary storage
 * - Otherwise derive a UUID from ANDROID_ID, or generate a brand-new UUID
 * <p>
 * On save:
 * - Write to all storage locations at once for redundancy
 * - Write failures are logged and do not block the operation
 */
public class DeviceIdStorage {
    private static final String TAG = "DeviceIdStorage";

    public static final String DEVICE_ID_PREFS_NAME = "ai.enjoy.world";

    @Deprecated
    public static final String LEGACY_PREFS_NAME = "com.imile.deliveryApp";

    public static final String IMEI_KEY = "IMEI";

    private static final String BACKUP_FILE_NAME = ".enjoy_device_id";

    private static final String EXTERNAL_DIR_NAME = ".enjoy";

    private static boolean enhanceMode = true;

    /**
     * Cached Device ID to avoid repeated reads.
     */
    private static String cachedDeviceUUID = null;

    /**
     * Gets the Device ID.
     * <p>
     * Read priority:
     * 1. Memory cache
     * 2. Encrypted SharedPreferences
     * 3. Legacy SharedPreferences
     * 4. Internal backup file
     * 5. External backup file
     * 6. Optional ANDROID_ID-based UUID
     * 7. Newly generated UUID
     * <p>
     * The result is cached in memory and written to all primary storage locations.
     *
     * @param context application context
     * @return Device ID in UUID format
     */
    public static synchronized String getDeviceId(@NonNull Context context) {
        // An empty cached string counts as missing. The method lock serializes loading, so
        // concurrent first calls load and save only once.
        if (cachedDeviceUUID != null && !cachedDeviceUUID.isEmpty()) {
            return cachedDeviceUUID;
        }

        // loadOrGenerateDeviceId always ends in a generated UUID, so the cache is never left null
        // here.
        cachedDeviceUUID = loadOrGenerateDeviceId(context);
        return cachedDeviceUUID;
    }

    /**
     * Loads a stored Device ID or generates a new one.
     *
     * @param context application context
     * @return Device ID in UUID format
     */
    private static String loadOrGenerateDeviceId(@NonNull Context context) {
        // The primary store is returned without rewriting anything. Every fallback below calls
        // saveToAllLocations, so the primary store and the other copies are repopulated. A loaded
        // value keeps the case it was stored in; only new and manually set IDs are upper-cased.
        String deviceUUID = readFromSharedPreferences(context, DEVICE_ID_PREFS_NAME);
        if (isValidUUID(deviceUUID)) {
            Log.i(TAG, "Device ID loaded from encrypted SharedPreferences");
            return deviceUUID;
        }

        deviceUUID = readFromLegacySharedPreferences(context);
        if (isValidUUID(deviceUUID)) {
            Log.i(TAG, "Device ID migrated from legacy storage");
            saveToAllLocations(context, deviceUUID);
            return deviceUUID;
        }

        deviceUUID = readFromInternalBackup(context);
        if (isValidUUID(deviceUUID)) {
            Log.i(TAG, "Device ID recovered from internal backup");
            saveToAllLocations(context, deviceUUID);
            return deviceUUID;
        }

        deviceUUID = readFromExternalBackup(context);
        if (isValidUUID(deviceUUID)) {
            Log.i(TAG, "Device ID recovered from external backup");
            saveToAllLocations(context, deviceUUID);
            return deviceUUID;
        }

        // enhanceMode is not reassigned in this class. When it is false, the ANDROID_ID step is
        // skipped and a random UUID is used.
        if (enhanceMode) {
            deviceUUID = generateUUIDFromAndroidId(context);
            if (deviceUUID != null) {
                Log.i(TAG, "Generated new Device ID from androidId: " + deviceUUID);
                saveToAllLocations(context, deviceUUID);
                return deviceUUID;
            }
        }

        deviceUUID = generateNewUUID();
        Log.i(TAG, "Generated new Device ID: " + deviceUUID);
        saveToAllLocations(context, deviceUUID);
        return deviceUUID;
    }

    /**
     * Generates a brand-new Device ID.
     *
     * @return Device ID in UUID format
     */
    private static String generateNewUUID() {
        // The UUID is upper-cased to match the form that setDeviceId and the ANDROID_ID path
        // store.
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * Checks whether a string is a valid UUID.
     *
     * @param uuid string to validate
     * @return true when valid, false otherwise
     */
    private static boolean isValidUUID(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return false;
        }
        // The value needs the 8-4-4-4-12 hex layout, 36 characters in all, in either case, e.g.
        // 123E4567-E89B-12D3-A456-426614174000. Braces, missing hyphens or surrounding spaces
        // fail.
        String uuidPattern = "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$";
        return uuid.matches(uuidPattern);
    }

    /**
     * Saves a Device ID to all configured storage locations.
     *
     * @param context    application context
     * @param deviceUUID Device ID in UUID format
     */
    private static void saveToAllLocations(@NonNull Context context, @NonNull String deviceUUID) {
        // Each writer catches and logs its own failure, so one unavailable location does not stop
        // the later ones.
        saveToSharedPreferences(context, DEVICE_ID_PREFS_NAME, deviceUUID);
        saveToLegacySharedPreferences(context, deviceUUID);
        saveToInternalBackup(context, deviceUUID);
        saveToExternalBackup(context, deviceUUID);
    }

    /**
     * Generates a Device ID UUID from androidId.
     * <p>
     * Rules:
     * - Use the system ANDROID_ID.
     * - Validate the format.
     * - Generate a stable name-based UUID when valid.
     *
     * @param context application context
     * @return valid Device ID UUID, or null if unavailable
     */
    private static String generateUUIDFromAndroidId(Context context) {
        try {
            String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!isValidAndroidId(androidId)) {
                return null;
            }

            // This prefix is part of the hashed input, so changing it changes every
            // ANDROID_ID-derived ID. For example, ANDROID_ID 0123456789abcdef hashes the string
            // ai.enjoy.world.device.0123456789abcdef.
            String inputString = "ai.enjoy.world.device." + androidId;

            // UUID.nameUUIDFromBytes builds a version 3 (MD5-based) UUID, so the same ANDROID_ID
            // always yields the same ID, even after every stored copy is wiped.
            UUID deterministicUUID = UUID.nameUUIDFromBytes(inputString.getBytes(StandardCharsets.UTF_8));
            String deviceUUID = deterministicUUID.toString().toUpperCase();

            Log.i(TAG, "Generated UUID from ANDROID_ID: " + deviceUUID);
            return deviceUUID;
        } catch (Exception e) {
            Log.e(TAG, "Error generating UUID from ANDROID_ID", e);
            return null;
        }
    }

    /**
     * Checks whether androidId is usable.
     * <p>
     * Excludes known invalid values and validates length and hex format.
     *
     * @param androidId ANDROID_ID value from the system
     * @return true when valid, false when known-invalid or malformed
     */
    private static boolean isValidAndroidId(String androidId) {
        if (androidId == null || androidId.isEmpty()) {
            return false;
        }

        String[] knownInvalidIds = {
                "9774d56d682e549c",
                "0000000000000000",
                "ffffffffffffffff",
        };

        // Known values are compared case-insensitively and rejected before the format checks, so
        // they fall through to a random UUID.
        for (String invalidId : knownInvalidIds) {
            if (invalidId.equalsIgnoreCase(androidId)) {
                Log.w(TAG, "ANDROID_ID is a known invalid value: " + androidId);
                return false;
            }
        }

        // A usable ANDROID_ID has exactly 16 hex characters. For example, 0123456789abcdef passes,
        // while a 15-character or non-hex value is rejected.
        if (androidId.length() != 16) {
            Log.w(TAG, "ANDROID_ID format is invalid: " + androidId);
            return false;
        }

        if (!androidId.matches("^[0-9a-fA-F]{16}$")) {
            Log.w(TAG, "ANDROID_ID format is invalid: " + androidId);
            return false;
        }

        return true;
    }

    /**
     * Any failure, including the encrypted store or its key not opening, returns null, so loading
     * falls through to the legacy store.
     */
    private static String readFromSharedPreferences(@NonNull Context context, @NonNull String prefsName) {
        try {
            SharedPreferences encryptedPrefs = getEncryptedPreferences(context, prefsName);
            return encryptedPrefs.getString(IMEI_KEY, null);
        } catch (Exception e) {
            Log.e(TAG, "Error reading from encrypted SharedPreferences", e);
            return null;
        }
    }

    private static void saveToSharedPreferences(@NonNull Context context, @NonNull String prefsName,
                                                @NonNull String deviceUUID) {
        try {
            SharedPreferences encryptedPrefs = getEncryptedPreferences(context, prefsName);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read in the same process already sees the new value.
            encryptedPrefs.edit().putString(IMEI_KEY, deviceUUID).apply();
            Log.d(TAG, "Saved to encrypted SharedPreferences");
        } catch (Exception e) {
            Log.e(TAG, "Error saving to encrypted SharedPreferences", e);
        }
    }

    private static String readFromLegacySharedPreferences(@NonNull Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE);
            return prefs.getString(IMEI_KEY, null);
        } catch (Exception e) {
            Log.e(TAG, "Error reading from legacy SharedPreferences", e);
            return null;
        }
    }

    private static void saveToLegacySharedPreferences(@NonNull Context context, @NonNull String deviceUUID) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE);
            prefs.edit().putString(IMEI_KEY, deviceUUID).apply();
            Log.d(TAG, "Saved to legacy SharedPreferences");
        } catch (Exception e) {
            Log.e(TAG, "Error saving to legacy SharedPreferences", e);
        }
    }

    private static SharedPreferences getEncryptedPreferences(@NonNull Context context, @NonNull String prefsName)
            throws GeneralSecurityException, IOException {
        // The key is built on every read and write; this Keystore work is what DeviceIdManager
        // preloads off the main thread.
        MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();

        return EncryptedSharedPreferences.create(
                context,
                prefsName,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    private static String readFromInternalBackup(@NonNull Context context) {
        File backupFile = new File(context.getFilesDir(), BACKUP_FILE_NAME);
        if (!backupFile.exists()) {
            return null;
        }

        // Only the first line is read and trimmed, so a trailing newline or spaces still pass
        // isValidUUID. Anything after the first line is ignored.
        try (BufferedReader reader = new BufferedReader(new FileReader(backupFile))) {
            String uuid = reader.readLine();
            if (uuid != null) {
                uuid = uuid.trim();
            }
            Log.d(TAG, "Read from internal backup: " + backupFile.getAbsolutePath());
            return uuid;
        } catch (IOException e) {
            Log.e(TAG, "Error reading from internal backup", e);
            return null;
        }
    }

    private static void saveToInternalBackup(@NonNull Context context, @NonNull String deviceUUID) {
        File backupFile = new File(context.getFilesDir(), BACKUP_FILE_NAME);
        // FileWriter without the append flag truncates the file, so it holds only this ID, with no
        // line break.
        try (FileWriter writer = new FileWriter(backupFile)) {
            writer.write(deviceUUID);
            writer.flush();
            Log.d(TAG, "Saved to internal backup: " + backupFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "Error saving to internal backup", e);
        }
    }

    private static String readFromExternalBackup(@NonNull Context context) {
        File backupFile = getExternalBackupFile(context);
        if (backupFile == null || !backupFile.exists()) {
            return null;
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(backupFile))) {
            String uuid = reader.readLine();
            if (uuid != null) {
                uuid = uuid.trim();
            }
            Log.d(TAG, "Read from external backup: " + backupFile.getAbsolutePath());
            return uuid;
        } catch (Exception e) {
            Log.e(TAG, "Error reading from external backup (permission may be denied)", e);
            return null;
        }
    }

    private static void saveToExternalBackup(@NonNull Context context, @NonNull String deviceUUID) {
        File backupFile = getExternalBackupFile(context);
        if (backupFile == null) {
            Log.w(TAG, "External storage not available");
            return;
        }

        try {
            // If the directory cannot be created, nothing is written to external storage.
            File parentDir = backupFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                if (!parentDir.mkdirs()) {
                    Log.w(TAG, "Failed to create external backup directory");
                    return;
                }
            }

            try (FileWriter writer = new FileWriter(backupFile)) {
                writer.write(deviceUUID);
                writer.flush();
                Log.d(TAG, "Saved to external backup: " + backupFile.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to save to external backup (permission may be denied): " + e.getMessage());
        }
    }

    private static File getExternalBackupFile(@NonNull Context context) {
        try {
            File externalDir;
            // From Android Q the app-specific external files directory is used. Older versions use
            // the shared external storage root, and only when it is mounted. A null return makes
            // both read and save skip this location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File appSpecificDir = context.getExternalFilesDir(null);
                if (appSpecificDir == null) {
                    return null;
                }
                externalDir = new File(appSpecificDir, EXTERNAL_DIR_NAME);
            } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File externalStorage = Environment.getExternalStorageDirectory();
                externalDir = new File(externalStorage, EXTERNAL_DIR_NAME);
            } else {
                return null;
            }

            return new File(externalDir, BACKUP_FILE_NAME);
        } catch (Exception e) {
            Log.e(TAG, "Error getting external backup file path", e);
            return null;
        }
    }

    /**
     * Manually sets the Device ID and saves it to all storage locations.
     * <p>
     * Use this to migrate an external Device ID into this SDK.
     * Overwrites existing storage. The value is trimmed and upper-cased and must be a valid UUID.
     *
     * @param context  application context
     * @param deviceId Device ID in UUID format
     * @return normalized Device ID after the set operation
     * @throws IllegalArgumentException when deviceId is null or not a valid UUID
     */
    public static synchronized String setDeviceId(@NonNull Context context, String deviceId) {
        // The value is trimmed and upper-cased before validation, so lowercase input with
        // surrounding spaces is accepted and stored in upper case.
        String newDeviceUUID = deviceId == null ? null : deviceId.trim().toUpperCase();

        if (!isValidUUID(newDeviceUUID)) {
            throw new IllegalArgumentException("deviceId must be a valid UUID");
        }

        // The cache is set only after all saves return. Save failures are logged, not thrown, so
        // the cache can hold an ID that some locations lack.
        saveToAllLocations(context, newDeviceUUID);
        cachedDeviceUUID = newDeviceUUID;

        Log.i(TAG, "Device ID set manually: " + newDeviceUUID);
        return newDeviceUUID;
    }

    /**
     * Deletes all stored Device ID copies and generates a brand-new Device ID.
     * <p>
     * Removes encrypted SharedPreferences, legacy SharedPreferences,
     * internal backups, external backups, and the in-memory cache.
     *
     * @param context application context
     * @return newly generated Device ID
     */
    public static synchronized String replaceWithNewDeviceId(@NonNull Context context) {
        // This runs under the same class lock as the reset, so no reader can reload an old copy
        // between the delete and the new save.
        resetDeviceId(context);

        String newDeviceId = generateNewUUID();
        saveToAllLocations(context, newDeviceId);
        cachedDeviceUUID = newDeviceId;

        Log.i(TAG, "Device ID replaced with a new value: " + newDeviceId);
        return newDeviceId;
    }

    /**
     * Resets the Device ID by deleting all storage copies and the memory cache.
     * <p>
     * Also removes encrypted SharedPreferences, legacy SharedPreferences,
     * internal backups, and external backups.
     *
     * @param context application context
     */
    public static synchronized void resetDeviceId(@NonNull Context context) {
        // All steps share one try block. If the encrypted store cannot be opened, the legacy
        // value, both backup files and the memory cache are left as they were, and the error is
        // only logged.
        try {
            SharedPreferences encryptedPrefs = getEncryptedPreferences(context, DEVICE_ID_PREFS_NAME);
            encryptedPrefs.edit().remove(IMEI_KEY).apply();

            SharedPreferences legacyPrefs = context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE);
            legacyPrefs.edit().remove(IMEI_KEY).apply();

            File backupFile = new File(context.getFilesDir(), BACKUP_FILE_NAME);
            if (backupFile.exists()) {
                backupFile.delete();
            }

            File externalBackupFile = getExternalBackupFile(context);
            if (externalBackupFile != null && externalBackupFile.exists()) {
                externalBackupFile.delete();
            }

            cachedDeviceUUID = null;
            Log.i(TAG, "Device ID reset successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error resetting device ID", e);
        }
    }

    public static void clearCache() {
        cachedDeviceUUID = null;
    }

    /**
     * Gets diagnostic information for troubleshooting failed reads or migration issues.
     * <p>
     * Reports the state of memory, encrypted SharedPreferences, legacy
     * SharedPreferences, internal backups, and external backups.
     *
     * @param context application context
     * @return diagnostic report containing all Device ID values
     */
    @NonNull
    public static String getDiagnosticInfo(@NonNull Context context) {
        // This reads every location directly, without validation and without taking the class
        // lock. Values are reported raw, including invalid ones.
        StringBuilder info = new StringBuilder();
        info.append("Device ID Diagnostic Info:\n");
        info.append("==========================\n");

        info.append("Memory Cache: ");
        info.append(cachedDeviceUUID != null ? cachedDeviceUUID : "null").append("\n");

        String encryptedPrefsValue = readFromSharedPreferences(context, DEVICE_ID_PREFS_NAME);
        info.append("SharedPreferences: ");
        info.append(encryptedPrefsValue != null ? encryptedPrefsValue : "null").append("\n");

        String legacyPrefsValue = readFromLegacySharedPreferences(context);
        info.append("Legacy SharedPreferences: ");
        info.append(legacyPrefsValue != null ? legacyPrefsValue : "null").append("\n");

        File internalBackup = new File(context.getFilesDir(), BACKUP_FILE_NAME);
        info.append("Internal Backup: ");
        info.append(internalBackup.exists() ? "exists" : "not found").append("\n");
        if (internalBackup.exists()) {
            info.append("  Path: ").append(internalBackup.getAbsolutePath()).append("\n");
            String backupValue = readFromInternalBackup(context);
            info.append("  Value: ").append(backupValue != null ? backupValue : "null").append("\n");
        }

        File externalBackup = getExternalBackupFile(context);
        if (externalBackup != null) {
            info.append("External Backup: ").append(externalBackup.exists() ? "exists" : "not found").append("\n");
            info.append("  Path: ").append(externalBackup.getAbsolutePath()).append("\n");
            if (externalBackup.exists()) {
                String externalValue = readFromExternalBackup(context);
                info.append("  Value: ").append(externalValue != null ? externalValue : "null").append("\n");
            }
        } else {
            info.append("External Backup: not available\n");
        }

        return info.toString();
    }
}
