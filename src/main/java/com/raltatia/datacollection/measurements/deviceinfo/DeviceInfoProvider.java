/*
 * Gathers device and install attributes on demand and hands them out as strings, keyed by the
 * DeviceProperty column enum, through getValue. Most values are computed once and kept in fields
 * of the single shared instance: the phone id and its hash, operator codes, phone type and FCM id.
 * The time-based id and the collection speed are also persisted through Prefs. The static
 * isPrimaryCollector decides, from installed packages and broadcast receivers, whether this app
 * should act as the collector among the apps it finds.
 */
package com.raltatia.datacollection.measurements.deviceinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.HttpUtils;
import com.raltatia.datacollection.fields.NetworkGenerations;
import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.fields.Util;
import com.raltatia.datacollection.permissions.Permissions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Time;
import java.util.List;
import java.util.Random;

public class DeviceInfoProvider {
    private String networkOperator;
    private String simOperator;
    private String phoneType;
    private String deviceId;
    private String hashedDeviceId;
    private String deviceIdTime;
    private String typeAllocationCode;
    private String fcmId;

    private final Random random = new Random();
    /**
     * Private, so getInstance is the only way in; SingletonHolder builds the instance on first
     * access.
     */
    private DeviceInfoProvider() {}

    /**
     * -1 means not loaded yet; getCollectionSpeed then reads the value from Prefs.
     */
    private int collectionSpeed = -1;

    /**
     * Reads the telephony device id once READ_PHONE_STATE is granted and keeps it. An empty or
     * null cached value is retried on every call, so a permission granted later still yields the
     * id.
     */
    private String getRawDeviceId() {
        if (TextUtils.isEmpty(deviceId) && AppContext.context != null) {
            // Newer platforms also want a privileged permission and throw SecurityException without
            // it; the id then stays null.
            if (Permissions.Holder.getInstance().isGranted(android.Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    try {
                        deviceId = telephonyManager.getDeviceId();
                    } catch (SecurityException ignored) {
                    }
                }
            }
        }

        return deviceId;
    }

    /**
     * Hashes the raw id once; while the raw id is null the hash stays null and the next call tries
     * again.
     */
    private String getHashedDeviceId() {
        if (TextUtils.isEmpty(hashedDeviceId)) {
            hashedDeviceId = DeviceInfoProvider.hash(getRawDeviceId());
        }
        return hashedDeviceId;
    }

    /**
     * Builds eight characters, each drawn uniformly from the 62 digits and letters.
     */
    private String generateRandomSuffix() {
        String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            sb.append(AB.charAt(random.nextInt(AB.length())));

        }
        return sb.toString();
    }

    /**
     * Returns an id of the form millis, underscore, eight random characters. It looks in memory
     * first, then in Prefs, and only when both are empty does it build a new one and save it, so
     * later calls and later processes reuse the stored value.
     */
    public final String getDeviceIdFromTime() {

        if (deviceIdTime != null) {
            return deviceIdTime;
        }

        deviceIdTime = Prefs.InstanceHolder.INSTANCE.getDeviceIdTime();

        if (deviceIdTime == null) {
            deviceIdTime = System.currentTimeMillis() + "_" + generateRandomSuffix();
            Prefs.InstanceHolder.INSTANCE.setDeviceIdTime(deviceIdTime);
        }

        return deviceIdTime;
    }

    /**
     * @return Timestamp (in millis) that will be the beginning of the meaning of the deviceId
     */
    public final long getTimestampFromDeviceId() {

        String deviceIdFromTime = getDeviceIdFromTime();
        // Expects the first 13 characters to be the millis written by getDeviceIdFromTime().
        // Anything shorter or not numeric gives 0.
        if (deviceIdFromTime.length() < 13) {
            return 0;
        }
        try {
            return Long.parseLong(deviceIdFromTime.substring(0, 13));
        } catch (StringIndexOutOfBoundsException | NumberFormatException ignored) {
        }
        return 0;
    }


    /**
     * The type allocation code is the first eight characters of the raw id, so 123456789012345
     * gives 12345678. A shorter id is stored as it is. A null id leaves the field null, so the
     * next call retries.
     */
    private String getTypeAllocationCode() {
        if (typeAllocationCode == null) {
            String deviceId = getRawDeviceId();

            if (deviceId == null || deviceId.length() < 8) {
                // Deviceid is not a valid TAC

                typeAllocationCode = deviceId;
                return typeAllocationCode;
            }

            typeAllocationCode = deviceId.substring(0, 8);
        }

        return typeAllocationCode;
    }

    /*
     * Load carrier name and code form TelephonyManager
     */
    private void loadOperators() {

        // Expects AppContext.context to be set. Both codes are read together, and each getter
        // below calls this while its own field is null, so a null value from the manager triggers
        // a reload on the next call.
        TelephonyManager telephonyManager = (TelephonyManager) AppContext.context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        networkOperator = telephonyManager.getNetworkOperator();
        simOperator = telephonyManager.getSimOperator();
    }

    private String getNetworkOperator() {
        if (networkOperator == null) {
            loadOperators();
        }
        return networkOperator;
    }

    private String getSimOperator() {
        if (simOperator == null) {
            loadOperators();
        }
        return simOperator;
    }
    /**
     * @param property from one public fields of this class {@link DeviceProperty}
     * @return value for the Device Property
     */
    public final String getValue(DeviceProperty property) {
        String model;
        switch (property) {

            case MODEL:
                model = Build.MODEL;
                break;
            case MANUFACTURER:
                model = Build.MANUFACTURER;
                break;
            case DEVICE_ID:
                model = getHashedDeviceId();
                break;
            case DEVICE_ID_TIME:
                model = getDeviceIdFromTime();
                break;
            case SERIAL:
                model = Build.SERIAL;
                break;
            case TOS_APP_VERSION_CODE:
                model = "" + Util.getVersionCode(AppContext.context);
                break;
            case PHONE_TYPE:
                model = getPhoneType();
                break;
            case TOS_NETWORK_ID:
                model = getNetworkOperator();
                break;
            case TOS_NETWORK_ID_SIM:
                model = getSimOperator();
                break;
            case COLLECTION_SPEED:
                model = String.valueOf(getCollectionSpeed());
                break;
            case TOS_TIME:
                model = "" + System.currentTimeMillis();
                break;
            case CLIENT_CODE:
                model = Prefs.InstanceHolder.INSTANCE.getClientCode();
                break;
            case TYPE_ALLOCATION_CODE:
                model = getTypeAllocationCode();
                break;
            case PACKAGE_NAME:
                model = AppContext.context != null ? AppContext.context.getPackageName() : null;
                break;
            case FCM_ID:
                model = getFcmId();
                break;
            case ANDROID_TARGET_SDK:
                model = String.valueOf(Util.getTargetSdk(AppContext.context));
                break;
            case CONFIG_ID:
                model = String.valueOf(ConfigManager.getInstance().config.getId());
                break;
            default:
                model = "";
        }
        return model;
    }

    /**
     * Reads the FCM id from Prefs until a non-null value has been stored, then keeps it.
     */
    private String getFcmId() {
        if (fcmId == null) {
            fcmId = Prefs.InstanceHolder.INSTANCE.getFcmId();
        }
        return fcmId;
    }


    /**
     * Read from Prefs the first time and from memory after that; setCollectionSpeed updates both
     * places.
     */
    public final int getCollectionSpeed() {

        if (collectionSpeed == -1) {

            collectionSpeed = Prefs.InstanceHolder.INSTANCE.getRunSpeed();
        }
        return collectionSpeed;
    }

    /**
     * Stored under "runSpeed". commit() writes synchronously, unlike apply(), so the preference is
     * on disk when this method returns.
     */
    public final void setCollectionSpeed(int collectionSpeed) {
        this.collectionSpeed = collectionSpeed;
        SharedPreferences p = Prefs.InstanceHolder.INSTANCE.getPreferences();
        p.edit().putInt("runSpeed", this.collectionSpeed).commit();
    }

    /**
     * The name is cached after the first call; the context and the telephony service must be
     * available, because the cast result is used directly.
     */
    private String getPhoneType() {
        if (phoneType == null) {
            phoneType = NetworkGenerations.getPhoneTypeName(((TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType());
        }
        return phoneType;
    }




    /**
     * Digests the id's bytes in the platform default charset using the first available of MD5,
     * MD2, SHA-512 and SHA-256. If none exists, the NoSuchAlgorithmException thrown below sends
     * the bytes to HttpUtils.computeHmac instead. A null id gives null.
     */
    private static String hash(String clearStr) {
        if (clearStr == null) {
            return null;

        }
        byte[] input = clearStr.getBytes();
        try {

            MessageDigest messageDigest = null;
            if (isAlgorithmAvailable("MD5")) {
                messageDigest = MessageDigest.getInstance("MD5");
            } else if (isAlgorithmAvailable("MD2")) {
                messageDigest = MessageDigest.getInstance("MD2");
            } else if (isAlgorithmAvailable("SHA-512")) {
                messageDigest = MessageDigest.getInstance("SHA-512");
            } else if (isAlgorithmAvailable("SHA-256")) {
                messageDigest = MessageDigest.getInstance("SHA-256");
            } else {
                throw new NoSuchAlgorithmException();
            }
            assert messageDigest != null;
            messageDigest.update(input);
            byte[] digestRes = messageDigest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte aDigestRes : digestRes) {
                // & 0xff turns the signed byte into 0..255. toHexString adds no padding, so 0x0a
                // becomes "a" and 0xff becomes "ff", and the length of the result varies with the
                // digest bytes.
                int digestInt = aDigestRes & 0xff;
                sb.append(Integer.toHexString(digestInt));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            return HttpUtils.computeHmac(input, "");
        }
    }

    /**
     * Probes by building an instance and discarding it; hash then builds a second instance for the
     * algorithm it picks.
     */
    private static boolean isAlgorithmAvailable(String algorithm) {
        try {
            //noinspection ResultOfMethodCallIgnored
            MessageDigest.getInstance(algorithm);
            return true;
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    /**
     * Picks one collector among the apps on the device. Three fixed packages rank in the order
     * they are checked below: an app returns true only if it is the highest-ranked of them that is
     * present. When none of them is present, the package whose name sorts first among the other
     * broadcast receivers wins. For example, with receivers a.b and a.c and no fixed package, a.b
     * gets true and a.c gets false.
     */
    public static boolean isPrimaryCollector(Context context) {
        if (context == null) {
            return false;
        }

        String myPackageName = context.getApplicationInfo().packageName;

        if (myPackageName.equals("com.staircase3.raltatia")) {
            // If running in RaltaTia itself, it is always a data collector, never a data provider
            return true;
        }

        PackageManager pm = context.getPackageManager();
        boolean raltaTiaAppInstalled = isPackageInstalled("com.staircase3.raltatia", pm);
        boolean wifiAppInstalled = isPackageInstalled("com.raltatia.wifi", pm);
        boolean meteorAppInstalled = isPackageInstalled("meteor.test.and.grade.internet.connection.speed", pm);
        String alphabeticallyFirstPackageName = null;

        Intent queryIntent = new Intent("com.raltatia.IS_DATA_COLLECTOR", null);
        // Flags 0 list every visible receiver for the action. An app without such a receiver can
        // never match the alphabetical winner, so it can only win through the fixed checks.
        List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(queryIntent, 0);

        for (ResolveInfo resolveInfo : resolveInfos) {
            String thisPackageName = resolveInfo.activityInfo.packageName;

            switch (thisPackageName) {
                case "com.staircase3.raltatia":
                    raltaTiaAppInstalled = true;
                    break;
                case "com.raltatia.wifi":
                    wifiAppInstalled = true;
                    break;
                case "meteor.test.and.grade.internet.connection.speed":
                    meteorAppInstalled = true;
                    break;
                default:
                    if (alphabeticallyFirstPackageName == null) {
                        alphabeticallyFirstPackageName = thisPackageName;
                    } else if (thisPackageName.compareTo(alphabeticallyFirstPackageName) <= 0) {
                        alphabeticallyFirstPackageName = thisPackageName;
                    }
                    break;
            }
        }

        if (raltaTiaAppInstalled) {
            return false;
        }

        if (myPackageName.equals("com.raltatia.wifi")) {
            return true;
        }

        if (wifiAppInstalled) {
            return false;
        }

        if (myPackageName.equals("meteor.test.and.grade.internet.connection.speed")) {
            return true;
        }

        if (meteorAppInstalled) {
            return false;
        }

        return myPackageName.equals(alphabeticallyFirstPackageName);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed or not
     * visible to this app.
     */
    private static boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }


    /**
     * Column definitions. getCode returns the sinceVersion number and getTargetClass returns the
     * declared value type. getName is the constant name, so renaming a constant renames its
     * column.
     */
    public enum DeviceProperty implements ColumnDef {
        MODEL(3000000, String.class),
        MANUFACTURER(3000000, String.class),
        DEVICE_ID(3000000, String.class),
        DEVICE_ID_TIME(3009000, String.class),
        SERIAL(3009000, String.class),
        TOS_APP_VERSION_CODE(3000000, String.class),
        PHONE_TYPE(3006000, String.class),
        TOS_NETWORK_ID(3000000, String.class),
        TOS_NETWORK_ID_SIM(3000000, String.class),

        COLLECTION_SPEED(3002000, Integer.class),
        TOS_TIME(3005000, Time.class),
        CLIENT_CODE(3006000, String.class),
        TYPE_ALLOCATION_CODE(3009000, String.class),
        PACKAGE_NAME(3023000, String.class),
        FCM_ID(3023000, String.class),
        ANDROID_TARGET_SDK(3024000, Integer.class),
        CONFIG_ID(3025000, Integer.class);

        final Class valueClass;
        final int sinceVersion;

        DeviceProperty(int sinceVersion, Class valueClass) {
            this.valueClass = valueClass;
            this.sinceVersion = sinceVersion;
        }

        @Override
        public final Class getTargetClass() {
            return valueClass;
        }

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final int getCode() {
            return sinceVersion;
        }
    }

    /**
     * Every caller gets the same instance and so shares its cached fields.
     */
    public static DeviceInfoProvider getInstance() {
        return SingletonHolder.instance;
    }

    final static class SingletonHolder {
        private final static DeviceInfoProvider instance = new DeviceInfoProvider();
    }
}
