/*
 * Static helpers shared by the ad adapters: thread dispatch onto the main looper or TaskExecutor,
 * sampling decisions based on config rates, hashing and Base64/GZIP decoding, reflection type
 * checks, cached class-availability lookups, and activity shutdown. finishActivity ties together
 * isActivityGone, runSafely, runDelayed and postWithDelay to back out of and then finish an ad
 * activity, running a reset task along the way. The loaderCache field is state shared across calls
 * and is created on first use.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class AdUtils {

    /**
     * Filled once when the class is loaded; holds boxed and primitive number, character and
     * boolean types, many of their array forms, Void, Class, String, the big-number and atomic
     * types.
     */
    public static final Set<Class<?>> supportedTypes = createSupportedTypes();

    public static void runOnMainThread(Runnable runnable) {
        // A new main-looper Handler on each call; the runnable always runs later, even when the
        // caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);

    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayInMills) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayInMills);
    }

    public static void runDelayed(Runnable runnable, long delay) {
        TaskExecutor.getInstance().postDelayed(runnable, delay);
    }

    public static void runSafely(Runnable runnable) {
        // On the main thread the runnable runs inline and any Exception is logged and dropped; on
        // other threads it is handed to TaskExecutor without this catch.
        boolean isMainThread = Looper.getMainLooper().isCurrentThread();
        if (isMainThread) {
            try {
                runnable.run();
            } catch (Exception ignored) {
                MibeFenLog.ignore(ignored);
            }
        } else {
            TaskExecutor.getInstance().post(runnable);
        }
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().isCurrentThread();
    }


    public static boolean randomChance(float percentage) {
        return randomChance(Double.valueOf(percentage));
    }

    public static boolean randomChance(Double percentage) {
        Random r = new Random();
        // percentage is a fraction, not a percent: nextFloat is in [0, 1), so 0.25 returns true
        // about a quarter of the time and any value of 1 or more always returns true.
        return r.nextFloat() <= percentage;
    }

    public static boolean shouldSampleAd(AdFormat adFormat) {
        double chance = 0.0d;
        // A sampled session uses the single rate under "e_r" for every format; otherwise the rate
        // is chosen by format.
        if (AdSdkManager.INSTANCE.isSampled()) {
            chance = AppConfig.INSTANCE.getSdkConfigHolder().getDouble("e_r");
        } else {
            switch (adFormat) {
                case NATIVE:
                    chance = AppConfig.INSTANCE.getSdkConfigHolder().getDouble("nativeRate");
                    break;
                case BANNER:
                    chance = AppConfig.INSTANCE.getSdkConfigHolder().getDouble("bannerRate");
                    break;
                case REWARDED_INTERSTITIAL:
                case INTERSTITIAL:
                case REWARDED:
                    chance = AppConfig.INSTANCE.getSdkConfigHolder().getDouble("fullscreenRate");
                    break;
                // Formats not listed keep a chance of 0.0.
                default:
                    break;
            }
        }
        return AdUtils.randomChance(chance);
    }

    public static String stackTraceToString(Throwable tr) {
        final StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String md5(String input) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            digest.update(input.getBytes());
            byte[] digestBytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : digestBytes) {
                // Masking with 0xFF keeps negative bytes positive; a single hex digit is
                // left-padded, so byte 0x0A becomes "0a" and the result is always 32 characters
                // long.
                StringBuilder hex = new StringBuilder(Integer.toHexString(b & 0xFF));
                while (hex.length() < 2) {
                    hex.insert(0, "0");
                }
                sb.append(hex);
            }

            md5 = sb.toString();
        } catch (NoSuchAlgorithmException ignored) {

        }
        return md5;
    }

    public static String decodeBase64Gzip(String encoded) {
        try {
            // gunzip returns null on an IOException; the NullPointerException this causes in the
            // String constructor is caught below, so this method also returns null.
            byte[] decompressed = gunzip(Base64.decode(encoded, Base64.DEFAULT));
            return new String(decompressed, StandardCharsets.UTF_8);
        } catch (Exception e) {
            MibeFenLog.ignore(e);
            return null;
        }
    }

    public static boolean isUnsupportedClassPair(Class<?> from, Class<?> to) {
        // True when the classes differ and from is in supportedTypes; two identical classes give
        // false.
        return from != to && AdUtils.isSupportedClass(from);
    }

    public static boolean isSupportedClass(Class<?> clazz) {
        return supportedTypes.contains(clazz);
    }

    public static boolean isSupportedValue(Object original) {
        // Enum values count as supported even though no enum is in supportedTypes.
        return AdUtils.isSupportedClass(original.getClass()) || original.getClass().isEnum();
    }

    public static boolean isMibeFenField(Field field) {
        // Primitive types have no package, so their fields return false.
        Package fieldPackage = field.getType().getPackage();
        return fieldPackage != null
                && fieldPackage.getName() != null
                && (fieldPackage.getName().startsWith("com.mibefen")
                || fieldPackage.getName().startsWith("p.haeg.w"));
    }

    public static Set<Class<?>> createSupportedTypes() {
        Set<Class<?>> supportedTypes = new HashSet<>();
        supportedTypes.add(Boolean[].class);
        supportedTypes.add(Boolean.class);
        supportedTypes.add(boolean[].class);
        supportedTypes.add(boolean.class);
        supportedTypes.add(Character[].class);
        supportedTypes.add(Character.class);
        supportedTypes.add(char.class);
        supportedTypes.add(Byte[].class);
        supportedTypes.add(Byte.class);
        supportedTypes.add(byte[].class);
        supportedTypes.add(byte.class);
        supportedTypes.add(Short[].class);
        supportedTypes.add(Short.class);
        supportedTypes.add(short[].class);
        supportedTypes.add(short.class);
        supportedTypes.add(Integer[].class);
        supportedTypes.add(Integer.class);
        supportedTypes.add(int[].class);
        supportedTypes.add(int.class);
        supportedTypes.add(Long[].class);
        supportedTypes.add(Long[][].class);
        supportedTypes.add(Long.class);
        supportedTypes.add(long[].class);
        supportedTypes.add(long.class);
        supportedTypes.add(Float[].class);
        supportedTypes.add(Float.class);
        supportedTypes.add(float[].class);
        supportedTypes.add(float.class);
        supportedTypes.add(Double[].class);
        supportedTypes.add(Double.class);
        supportedTypes.add(double[].class);
        supportedTypes.add(double.class);
        supportedTypes.add(Void.class);
        supportedTypes.add(Void.TYPE);
        supportedTypes.add(Class.class);
        supportedTypes.add(Class[].class);
        supportedTypes.add(String.class);
        supportedTypes.add(BigInteger.class);
        supportedTypes.add(BigDecimal.class);
        supportedTypes.add(AtomicBoolean.class);
        supportedTypes.add(AtomicInteger.class);
        supportedTypes.add(AtomicLong.class);
        return supportedTypes;
    }

    public static byte[] gunzip(byte[] data) {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(data);
             GZIPInputStream gzin = new GZIPInputStream(bais);
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            byte[] buf = new byte[1024];
            int n;
            // Reads in 1024-byte chunks until read returns 0 or less.
            while ((n = gzin.read(buf)) > 0) {
                baos.write(buf, 0, n);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static FlagStore loaderCache = null;

    public static boolean isClassLoadable(String className) {
        // Created on first use, based on whether the app version has changed; later calls reuse
        // it.
        if (loaderCache == null) {
            loaderCache = new FlagStore(AppContext.INSTANCE.isVersionChanged());
        }

        try {
            boolean result = true;
            // A name already cached returns its stored flag without loading; otherwise a
            // successful load is stored as true.
            if (loaderCache.contains(className)) {
                result = loaderCache.getFlag(className);
            } else {
                AppUtils.INSTANCE.loadClass(className);
                loaderCache.saveFlag(className, true);
            }

            return result;
        } catch (ClassNotFoundException e) {
            // A failed load is stored as false, so later calls for that name skip loading.
            loaderCache.saveFlag(className, false);

            return false;
        }
    }

    public static boolean classExists(String className) {
        try {
            // Unlike isClassLoadable, this looks the class up again on every call and caches
            // nothing.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static String safeSubstring(String mediationName, int start, int end) {
        // Null, empty text or a negative start returns the input unchanged; end is clamped to the
        // length, so ("AdMobAdapter", 0, 50) returns the whole string and ("AdMobAdapter", 0, 5)
        // returns "AdMob".
        if (!TextUtils.isEmpty(mediationName) && start >= 0) {
            return mediationName.substring(start, Math.min(end, mediationName.length()));
        }

        return mediationName;
    }

    public static <T> boolean arrayContains(T[] array, T value) {
        // A null or empty array counts as containing every value.
        if (array == null || (array.length < 1))
            return true;

        List<T> list = Arrays.asList(array);
        return list.contains(value);
    }

    /**
     * As arrayContains: a null or empty list counts as listing every SDK.
     */
    public static boolean isSdkListed(List<AdSdk> adSdks, AdSdk adSdk) {
        return adSdks == null || adSdks.isEmpty() || adSdks.contains(adSdk);
    }

    public static void finishActivity(WeakReference<Activity> weakActivity, RunnableTask resetTask, boolean delayedReset) {
        // An activity that is already gone gets the reset posted at once and nothing else.
        if (isActivityGone(weakActivity, null)) {
            postWithDelay(resetTask, 0);
            return;
        }
        // Without delayedReset the reset is posted straight away; with it, the reset waits until
        // the activity is found gone or has been finished.
        if (!delayedReset)
            postWithDelay(resetTask, 0);
        // Passing resetTask to isActivityGone only in delayed mode makes the reset run there when
        // the activity vanished in the meantime.
        runOnMainThread(() -> runSafely(() -> {
            if (isActivityGone(weakActivity, delayedReset ? resetTask : null)) {
                return;
            }

            // onBackPressed is tried first; finish follows 300 ms later on TaskExecutor if the
            // activity is still alive then.
            weakActivity.get().onBackPressed();
            runDelayed(() -> {
                if (!isActivityGone(weakActivity, delayedReset ? resetTask : null)) {
                    try {
                        if (weakActivity.get() != null) {
                            weakActivity.get().finish();
                            if (delayedReset)
                                postWithDelay(resetTask, 0);
                            // Clearing the weak reference makes later isActivityGone checks on it
                            // report the activity as gone.
                            weakActivity.clear();
                        }
                    } catch (Throwable e) {
                        MibeFenLog.ignore(e);
                    }
                }
            }, 300);
        }));
    }

    public static boolean isProcessForeground(Context ctx, String appPackage) {
        if (ctx == null || TextUtils.isEmpty(appPackage))
            return false;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null || runningProcesses.isEmpty())
            return false;
        // True only for a foreground process whose name equals appPackage and whose pid is this
        // process's pid.
        return runningProcesses
                .stream()
                .anyMatch(t -> t.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && !TextUtils.isEmpty(t.processName)
                        && t.processName.equals(appPackage)
                        && t.pid == android.os.Process.myPid());
    }

    public static boolean isActivityGone(WeakReference<Activity> weakActivity, RunnableTask resetTask) {
        try {
            boolean isGone = false;
            // A null reference, a collected activity, or one that is destroyed or finishing all
            // count as gone.
            if (weakActivity == null || weakActivity.get() == null || weakActivity.get().isDestroyed() || weakActivity.get().isFinishing()) {
                isGone = true;
            }
            onFinishAttempt(weakActivity, isGone);
            if (isGone) {
                postWithDelay(resetTask, 0);
            }
            return isGone;
        } catch (Exception e) {
            MibeFenLog.ignore(e);
            // Any exception during the checks is treated as the activity being gone, without
            // posting the reset.
            return true;
        }
    }

    public static void onFinishAttempt(WeakReference<Activity> weakActivity, boolean isGone) {
    }

    public static void postWithDelay(RunnableTask resetTask, int delayInMs) {
        // A null task is skipped, so callers can pass null to mean no reset.
        if (resetTask != null) {
            TaskExecutor.getInstance().scheduleDelayed(resetTask, delayInMs, TimeUnit.MILLISECONDS);
        }
    }

    public static final Pattern URL_PATTERN =
            Pattern.compile(
                    "((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)", Pattern.CASE_INSENSITIVE);

    public static Set<String> extractUrls(String input) {
        // Collected in a set, so a URL that appears several times is returned once; each entry is
        // the whole match.
        Set<String> result = new HashSet<>();
        // A null input throws here, since matcher needs a non-null sequence.
        Matcher matcher = URL_PATTERN.matcher(input);
        while (matcher.find()) {
            result.add(matcher.group(0));
        }
        return result;
    }

    public static String decodeBase64(String base64) {
        try {
            byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
            return new String(decoded, StandardCharsets.UTF_8);
        } catch (Exception e) {
            MibeFenLog.ignore(e);
            // Malformed Base64 is logged and gives null rather than an exception.
            return null;
        }
    }


    /**
     * Whether the publisher config leaves the engine on for this full-screen format.
     */
    public static boolean isConfigBlocking(com.mibefen.sdk.configuration.AHSdkConfiguration config, AdFormat adFormat) {
        // A null config and any format other than interstitial or rewarded return false.
        if (config == null) return false;
        switch (adFormat) {
            case INTERSTITIAL: return config.isInterstitialEnabled();
            case REWARDED: return config.isRewardedEnabled();
            default: return false;
        }
    }
}
