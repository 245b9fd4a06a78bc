/*
 * Collects device, locale, hardware and app facts from Android APIs, Build constants, /proc and
 * /sys files, and a cat subprocess. Several results are computed once and kept in static fields
 * (screen sides, the CPU info array, the CPU architecture version, the MAC address), so the first
 * successful call fixes them for the rest of the process. getMaxCpuFreq, getMinCpuFreq and
 * getCurrentCpuFreq pass their kHz text through formatCpuFreq. getCpuArch and getCpuName build on
 * the cached getCpuInfo array. The exported-video counter in the "export" preferences is seeded
 * once from file names in an output directory and then advanced on each initLocalVideoCount call.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;

import app.audiomix.FileManager;
import debug.DebugLog;
import app.storage.ThumbnailUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import util.FileUtil;

public class DeviceUtil {
	static String TAG = "DeviceUtil";
	/**
	 * -1 means not yet computed; getCpuArchVersion replaces it on the first call and returns that
	 * value from then on.
	 */
	private static int cpuArchVersion = -1;
	/**
	 * Cache shared by both MAC getters; while it is null or empty, the next call queries the
	 * WifiManager again.
	 */
	private static String macAddress;

	public static String getLanguage() {
		return VideoEditorApplication.getInstance().getResources()
				.getConfiguration().locale.getLanguage();
	}

	/**
	 * The tag is cached in VideoEditorApplication.locale. Only when that is empty is it built as
	 * language-country, e.g. "zh-CN", so a later system locale change is not picked up once it is
	 * set.
	 */
	public static String getDefaultLocaleTag() {
		if (TextUtils.isEmpty(VideoEditorApplication.locale)) {
			Locale sysLocale = VideoEditorApplication.getInstance()
					.getResources().getConfiguration().locale;
			VideoEditorApplication.locale = sysLocale.getLanguage()
					+ "-" + sysLocale.getCountry();
		}
		return VideoEditorApplication.locale;
	}

	/**
	 * Not cached. A null context falls back to the application's resources, and an exception
	 * returns the shared static tag, which is still empty if getDefaultLocaleTag never ran.
	 */
	public static String getLocaleTag(Context context) {
		try {
			if (context == null) {
				Locale sysLocale = VideoEditorApplication.getInstance()
						.getResources().getConfiguration().locale;
				return sysLocale.getLanguage() + "-" + sysLocale.getCountry();
			} else {
				Locale sysLocale = context.getResources()
						.getConfiguration().locale;
				return sysLocale.getLanguage() + "-" + sysLocale.getCountry();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return VideoEditorApplication.locale;
		}
	}

	/**
	 * Filled only by findSpecialVideos and never cleared here, so each scan appends again;
	 * duplicates do not change the maximum that getMaxVideoIndex derives.
	 */
	static List<String> specialVideoNames = new ArrayList<String>();

	// 收集输出目录中带本地化应用名的视频文件名
	private static List<String> findSpecialVideos(final Context context) {

		// The result is built as a side effect of the filter: accept adds each match to
		// specialVideoNames, and that static list is what is returned. Only names containing a dot
		// are considered. The locale tag is re-read for every file, so which marker counts depends
		// on whether the tag is zh-CN or zh-TW; any other locale matches nothing.
		File muiscRoot = new File(FileManager.getOutputDir(3));
		File[] files = muiscRoot.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String fileName = file.getName();
				// 不等于-1表示存在
				if (fileName.indexOf('.') != -1) {
					if ("zh-CN".equals(getLocaleTag(context))
							&& fileName.contains("乐秀")) {
						specialVideoNames.add(fileName);
						return true;
					} else if ("zh-TW".equals(getLocaleTag(context))
							&& fileName.contains("樂秀")) {
						specialVideoNames.add(fileName);
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		});
		return specialVideoNames;
	}

	/**
	 * Returns 1 when the key has never been written, otherwise the stored count;
	 * initLocalVideoCount is what creates and advances it.
	 */
	public static int getLocalVideoCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("export",
				Context.MODE_PRIVATE);
		int local_count = 1;
		if (sp.contains("export_LocalVideo_count")) {
			local_count = sp.getInt("export_LocalVideo_count", -1);
		}
		return local_count;
	}

	/**
	 * Runs cat as a child process on the cpu0 max-frequency file and appends each 24-byte read as
	 * a string. trim strips the trailing NUL padding and newline before formatCpuFreq turns the
	 * kHz figure into MHZ or GHZ text. An IOException yields "N/A", which formatCpuFreq returns
	 * unchanged.
	 */
	public static String getMaxCpuFreq() {
		String result = "";
		try {
			String[] cpuMaxFreqArgs = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			ProcessBuilder cmd = new ProcessBuilder(cpuMaxFreqArgs);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			try {
				byte[] re = new byte[24];
				while (in.read(re) != -1) {
					result = result + new String(re);
				}
			} finally {
				in.close();
				process.getErrorStream().close();
				process.destroy();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			result = "N/A";
		}
		return formatCpuFreq(result.trim());
	}

	/**
	 * Same subprocess read as getMaxCpuFreq, but it returns the trimmed kHz text unformatted;
	 * getCpuMaxFreq uses it as its fallback.
	 */
	public static String getMaxCpuFreqRaw() {
		String result = "";
		try {
			String[] cpuMaxFreqArgs = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			ProcessBuilder cmd = new ProcessBuilder(cpuMaxFreqArgs);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			try {
				byte[] re = new byte[24];
				while (in.read(re) != -1) {
					result = result + new String(re);
				}
			} finally {
				in.close();
				process.getErrorStream().close();
				process.destroy();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			result = "N/A";
		}
		return result.trim();
	}

	/**
	 * Reads the cpu0 minimum frequency the same way and formats it like the maximum.
	 */
	public static String getMinCpuFreq() {
		String result = "";
		try {
			String[] cpuMinFreqArgs = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
			ProcessBuilder cmd = new ProcessBuilder(cpuMinFreqArgs);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			try {
				byte[] re = new byte[24];
				while (in.read(re) != -1) {
					result = result + new String(re);
				}
			} finally {
				in.close();
				process.getErrorStream().close();
				process.destroy();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			result = "N/A";
		}
		return formatCpuFreq(result.trim());
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * The pattern accepts cpu followed by exactly one digit, so entries such as cpufreq, cpuidle
	 * or cpu10 are not counted. A null listing gives 0, while an exception gives 1.
	 */
	public static int getCpuCoreCount() {
		class CpuCoreFilter implements FileFilter {

			@Override
			public boolean accept(File pathname) {
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuCoreFilter());
			return files != null ? files.length : 0;
		} catch (Exception ex) {
			return 1;
		}
	}

	public static String getSdkVersionName() {
		return android.os.Build.VERSION.SDK;
	}

	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public static int getBuildVersion(Context context, String configUrl) {
		return 52;
	}

	/**
	 * Maps SDK_INT to a release name. Any level not listed, including every level above M, falls
	 * to the default and reads "Android 6.0+".
	 */
	public static String getAndroidVersionName() {
		String sdkVersion = "Android ";
		switch (android.os.Build.VERSION.SDK_INT) {
		case Build.VERSION_CODES.M:
			sdkVersion += "6.0 Marshmallow";
			break;
		case Build.VERSION_CODES.LOLLIPOP_MR1:
			sdkVersion += "5.1 Lollipop";
			break;
		case Build.VERSION_CODES.LOLLIPOP:
			sdkVersion += "5.0 Lollipop";
			break;
		case Build.VERSION_CODES.KITKAT_WATCH:
			sdkVersion += "4.4W";
			break;
		case Build.VERSION_CODES.KITKAT:
			sdkVersion += "4.4 KitKat";
			break;
		case Build.VERSION_CODES.JELLY_BEAN_MR2:
			sdkVersion += "4.3 Jelly Bean";
			break;
		case Build.VERSION_CODES.JELLY_BEAN_MR1:
			sdkVersion += "4.2 Jelly Bean";
			break;
		case Build.VERSION_CODES.JELLY_BEAN:
			sdkVersion += "4.1 Jelly Bean";
			break;
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
			sdkVersion += "4.0.3 - 4.0.4 Ice Cream Sandwich";
			break;
		case 14:
			sdkVersion += "4.0 - 4.0.2 Ice Cream Sandwich";
			break;
		case Build.VERSION_CODES.HONEYCOMB_MR2:
			sdkVersion += "3.2 Honeycomb";
			break;
		case Build.VERSION_CODES.HONEYCOMB_MR1:
			sdkVersion += "3.1 Honeycomb";
			break;
		case Build.VERSION_CODES.HONEYCOMB:
			sdkVersion += "3.0 Honeycomb";
			break;
		case Build.VERSION_CODES.GINGERBREAD_MR1:
			sdkVersion += "2.3.3 - 2.3.7 Gingerbread";
			break;
		case Build.VERSION_CODES.GINGERBREAD:
			sdkVersion += "2.3 - 2.3.2 Gingerbread";
			break;
		case Build.VERSION_CODES.FROYO:
			sdkVersion += "2.2 - 2.2.3 Froyo";
			break;
		case Build.VERSION_CODES.ECLAIR_MR1:
			sdkVersion += "2.1 Éclair";
			break;
		case Build.VERSION_CODES.ECLAIR_0_1:
			sdkVersion += "2.0.1 Éclair";
			break;
		case Build.VERSION_CODES.ECLAIR:
			sdkVersion += "2.0 Éclair";
			break;
		case Build.VERSION_CODES.DONUT:
			sdkVersion += "1.6 Donut";
			break;
		case Build.VERSION_CODES.CUPCAKE:
			sdkVersion += "1.5 Cupcake";
			break;
		case Build.VERSION_CODES.BASE_1_1:
			sdkVersion += "1.1 Petit Four";
			break;
		case Build.VERSION_CODES.BASE:
			sdkVersion += "1.0";
			break;
		default:
			sdkVersion += "6.0+";
			break;
		}
		return sdkVersion;
	}

	// 获取当前手机的网络信息
	public static String getNetworkInfo(Context context) {
		// Builds three newline-terminated lines, e.g. "opName:...\nnetWork type:wifi\nphone
		// type:GSM\n"; a null context returns the empty string.
		String result = "";
		if (context == null) {
			return result;
		}
		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String opName = tel.getNetworkOperatorName();
		if (opName == null || opName.length() == 0) {
			result += "opName:noSimCard\n";
		} else {
			result += "opName:" + opName + "\n";
		}

		// Wi-Fi is checked first, so a device on Wi-Fi reports wifi even with a cellular link.
		// Cellular types missing from the switch, such as LTE, report unknow.
		boolean isWiFi = isWifiConnected(context);
		String netWorkType = "unknow";
		if (isWiFi) {
			netWorkType = "wifi";
		} else {
			int networkType = tel.getNetworkType();
			switch (networkType) {
			// 3 UMTS
			case TelephonyManager.NETWORK_TYPE_UMTS:
				netWorkType = "UMTS";
				break;
			// 4 CDMA
			case TelephonyManager.NETWORK_TYPE_CDMA:
				netWorkType = "CDMA";
				break;
			// 2 EDGE
			case TelephonyManager.NETWORK_TYPE_EDGE:
				netWorkType = "EDGE";
				break;
			// 5 EVDO0.
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				netWorkType = "EVDO0";
				break;
			// 6 EVDOA.
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				netWorkType = "EVDOA";
				break;
			// 1 GPRS
			case TelephonyManager.NETWORK_TYPE_GPRS:
				netWorkType = "GPRS";
				break;
			// 8 HSDPA
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				netWorkType = "HSDPA";
				break;
			// 10 HSPA
			case TelephonyManager.NETWORK_TYPE_HSPA:
				netWorkType = "HSPA";
				break;
			// 11 IDEN
			case TelephonyManager.NETWORK_TYPE_IDEN:
				netWorkType = "IDEN";
				break;
			// 9 HSUPA
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				netWorkType = "HSUPA";
				break;
			// 7 1xRTT
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				netWorkType = "1xRTT";
				break;
			default:
				netWorkType = "unknow";
			}
		}
		result += "netWork type:" + netWorkType + "\n";

		String phoneType = "unknow";
		// Only CDMA and GSM are named; every other phone type keeps unknow.
		int pt = tel.getPhoneType();
		switch (pt) {
		// 2 CDMA
		case TelephonyManager.PHONE_TYPE_CDMA:
			phoneType = "CDMA";
			break;
		// 1 GSM
		case TelephonyManager.PHONE_TYPE_GSM:
			phoneType = "GSM";
			break;
		}
		result += "phone type:" + phoneType + "\n";

		return result;
	}

	/**
	 * Falls back to the fixed package string when the application's package info has a null or
	 * empty name, or throws.
	 */
	public static String getAppPackageName(Context context) {
		String appPackageName = "screenrecorder.recorder.editor";
		try {
			appPackageName = VideoEditorApplication.getInstance()
					.getAppPackageInfo().packageName;
			if (appPackageName == null || appPackageName.length() == 0) {
				appPackageName = "screenrecorder.recorder.editor";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			appPackageName = "screenrecorder.recorder.editor";
		}
		return appPackageName;
	}

	public static String getProduct() {
		return android.os.Build.PRODUCT;
	}

	/**
	 * Zero marks a side as not yet measured; initScreenSize fills both together.
	 */
	private static int screenLongSide = 0;
	private static int screenShortSide = 0;

	/**
	 * Measures lazily, only once; because the sides are sorted, rotating the device does not
	 * change the cached values.
	 */
	public static int getScreenShortSide(Context context) {
		if (screenShortSide == 0) {
			initScreenSize(context);
		}
		return screenShortSide;
	}

	public static int getScreenLongSide(Context context) {
		if (screenLongSide == 0) {
			initScreenSize(context);
		}
		return screenLongSide;
	}

	public static String getMemoryText(Context context) {
		// Total bytes from /proc/meminfo are passed to FileUtil.formatSize with a 1024^3 unit; a
		// failed read passes 0.
		long memorySize = getTotalMemory(context);
		String memoryText = FileUtil.formatSize(memorySize, 1024 * 1024 * 1024);
		return memoryText;
	}

	/**
	 * Gets the total memory in bytes from the first line of /proc/meminfo.
	 * 
	 * @return the total memory, or 0 on failure
	 */
	public static long getTotalMemory(Context context) {
		try {
			FileReader localFileReader = new FileReader("/proc/meminfo");
			BufferedReader iBufferedReader = new BufferedReader(localFileReader,
					8192);
			String str2 = iBufferedReader.readLine();
			// The first line is expected to look like "MemTotal: 3842340 kB". Splitting on
			// whitespace makes temps[1] the kB figure, so 3842340 × 1024 gives 3934556160 bytes. A
			// missing, null or non-numeric field lands in the catch and returns 0.
			String[] temps = str2.split("\\s+");
			for (int i = 0; i < temps.length; i++)
				Logger.info(str2, temps[i] + "\t");
			long initial_memory = Long.valueOf(temps[1]) * 1024L;
			iBufferedReader.close();
			return initial_memory;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 获得总内存大小 单位是GB
	 */
	public static double getTotalMemoryGb(Context context) {
		try {
			// Converts the byte total through FileUtil.bytesToGb; a total of 0 from a failed read
			// or any exception gives 0.
			return FileUtil.bytesToGb(getTotalMemory(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getAppVersionName(Context context) {
		context.getPackageManager();
		try {
			// The version name comes from the application's package info; any exception yields the
			// empty string.
			return VideoEditorApplication.getInstance().getAppPackageInfo().versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	public static int getScreenWidth(Context context) {
		int screenWidth;
		// Unlike the cached short and long sides, these read the current metrics, so width and
		// height swap with orientation.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		return screenWidth;
	}

	public static int getScreenHeight(Context context) {
		int screenHeight;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		return screenHeight;
	}

	/**
	 * Sorts the two display dimensions so the sides do not depend on orientation: 1080×2340 and
	 * 2340×1080 both give long 2340, short 1080. Calling it again refreshes both caches.
	 */
	public static void initScreenSize(Context context) {
		int screenWidth;
		int screenHeight;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if (screenWidth < screenHeight) {
			screenLongSide = screenHeight;
			screenShortSide = screenWidth;
		} else {
			screenLongSide = screenWidth;
			screenShortSide = screenHeight;
		}
	}

	public static boolean isSpecialOs(String specifyOSName) {
		// True when the http.agent system property contains the given name, ignoring case; a null
		// property or a null name gives false.
		String agent = System.getProperty("http.agent");
		Logger.info(TAG, "isSpecialOS specifyOSName:" + specifyOSName
				+ " agent:" + agent);
		if (agent != null && specifyOSName != null
				&& agent.toUpperCase().contains(specifyOSName.toUpperCase())) {
			return true;
		}
		return false;
	}

	/** 是否是平板 **/
	public static boolean isTablet(Context context) {
		// All three tests must pass: the screen size class is large or above, the width in dp is
		// at least 600, and the phone type is 0 (no telephony radio). For example, 1600 px at
		// density 2.0 is 800 dp.
		boolean isLarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 屏幕宽度
		float screenWidth = dm.widthPixels / dm.density;

		Logger.info(TAG, "width=" + dm.widthPixels + "---" + "height="
				+ dm.heightPixels + "---" + "density=" + dm.density);

		if (isLarge && screenWidth >= 600 && tm.getPhoneType() == 0) {
			Logger.info(TAG, "this is tablet!");
			return true;
		} else {
			Logger.info(TAG, "this is phone!");
			return false;
		}
	}

	/**
	 * wifi是否已经连接
	 */
	public static boolean isWifiConnected(Context context) {

		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				// Returns true on the first reported network whose type name is WIFI and which is
				// connected; a null context or a null manager gives false.
				NetworkInfo netInfo[] = cm.getAllNetworkInfo();
				if (netInfo != null) {
					for (int i = 0; i < netInfo.length; i++) {
						if ("WIFI".equals(netInfo[i].getTypeName())
								&& netInfo[i].isConnected()) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Takes the text between the first 第 and the first 部 of each name and keeps the largest
	 * integer, so names holding 第3部 and 第12部 give 12. A name with nothing between the two, with 部
	 * before 第, or with non-digit text contributes 0. An empty or null list gives 0.
	 */
	private static int getMaxVideoIndex(List<String> videoNameList) {
		int maxIndex = 0;
		if (videoNameList == null || videoNameList.size() == 0) {
			return maxIndex;
		} else {
			for (int i = 0; i < videoNameList.size(); i++) {
				int startPos, endPos;
				String videoName = videoNameList.get(i);
				startPos = videoName.indexOf("第");
				endPos = videoName.indexOf("部");
				if ((startPos >= 0) && (endPos > startPos + 1)) {
					String intString = videoName.substring(startPos + 1,
							endPos);
					int videoIndex = 0;
					try {
						videoIndex = (int) Integer.valueOf(intString);
					} catch (Exception ex) {

					}
					if (maxIndex < videoIndex) {
						maxIndex = videoIndex;
					}
				}
			}
			return maxIndex;
		}
	}

	/**
	 * On first run, with no stored key, the counter is seeded from existing files: one past the
	 * largest index, or 1 when none is found, so files indexed 3 and 7 store 8. Once the key
	 * exists, each call adds one, e.g. 5 becomes 6. commit writes synchronously, so
	 * getLocalVideoCount sees the new value right after this returns.
	 */
	public static void initLocalVideoCount(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("export",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		int videoCount = 0;
		// The directory scan runs only before the key exists; later calls just increment the
		// stored value.
		if (!sp.contains("export_LocalVideo_count")) {
			findSpecialVideos(context);
			videoCount = getMaxVideoIndex(specialVideoNames);
		}
		if (!sp.contains("export_LocalVideo_count") && videoCount == 0) {
			editor.putInt("export_LocalVideo_count", 1);
		} else if (!sp.contains("export_LocalVideo_count") && videoCount != 0) {
			editor.putInt("export_LocalVideo_count", videoCount + 1);
		} else if (sp.contains("export_LocalVideo_count")) {
			int local_count = sp.getInt("export_LocalVideo_count", -1);
			local_count += 1;
			editor.putInt("export_LocalVideo_count", local_count);
		}
		editor.commit();
	}

	public static boolean hasCamera(Context context) {
		boolean has_camera;
		PackageManager pckManager = context.getPackageManager();
		has_camera = pckManager
				.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		return has_camera;
	}

	/**
	 * 判断是否支持播放视频
	 */
	public static boolean isVideoSupported(String filePath) {
		// From API 29 the only check is that the path exists. Before that, a file counts as
		// playable when ThumbnailUtil can extract a thumbnail from it.
		if (Build.VERSION.SDK_INT >= 29 && filePath != null) {
			File file = new File(filePath);
			boolean isSupported = file.exists();
			DebugLog.log("Supported:" + isSupported);
			return isSupported;
		}
		if (null == filePath) {
			return false;
		}

		Bitmap bitmap = null;
		Logger.info(TAG, "videoIsSupportedOrNot filePath = " + filePath);
		try {
			bitmap = ThumbnailUtil.getVideoThumbnail(filePath, null, 1);
			if (null != bitmap) {
				Logger.info(TAG, "bitmap is okay");
				return true;
			}
			Logger.info(TAG, "bitmap is null");
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.info(TAG, "bitmap is null");
			return false;
		} finally {
			// The bitmap only signals success, so it is recycled on every path that produced one.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;

		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * scale + 0.5f);
	}

	public static String getMacAddress2() {
		// Uses the application context and caches the result in macAddress, which
		// getMacAddressFrom shares; it is re-read only while that value is null or empty.
		if (macAddress == null || "".equals(macAddress)) {
			WifiManager wifiMgr = (WifiManager) VideoEditorApplication
					.getInstance().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
		}
		return macAddress;
	}

	public static String getMacAddressFrom(Context context) {

		// Same cache as getMacAddress2; with a null context it returns whatever is cached, which
		// may be null.
		if ((macAddress == null || "".equals(macAddress)) && (context != null)) {
			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
		}
		return macAddress;
	}

	/**
	 * Reads /proc/cpuinfo line by line up to the CPU architecture entry and takes that value's
	 * first character, so 8 gives 8. Unless an earlier line contained neon after its first
	 * character, the result is forced to 6. If the file ends without that entry, readLine returns
	 * null, the split throws, and the catch sets 6. The result is cached in every case.
	 */
	public static int getCpuArchVersion() {

		if (cpuArchVersion != -1)
			return cpuArchVersion;

		try {
			FileInputStream fstream = new FileInputStream("/proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(fstream);
			BufferedReader input = new BufferedReader(ir);
			try {
				String strLine = null;
				boolean isARMv7 = false;
				do {
					strLine = input.readLine();
					String[] data = strLine.split(":");

					if (strLine.indexOf("neon") > 0) {
						isARMv7 = true;
					}

					if (data.length == 2) {
						data[0] = data[0].trim();
						data[1] = data[1].trim();
						if (data[0].compareToIgnoreCase("CPU architecture") == 0) {
							cpuArchVersion = Integer.parseInt(data[1]
									.substring(0, 1));
							if (!isARMv7)
								cpuArchVersion = 6;
							break;
						}
					}
				} while (true);
			} finally {
				input.close();
				ir.close();
				fstream.close();
				if (cpuArchVersion == -1)
					cpuArchVersion = 6;
			}
		} catch (Exception e) {
			cpuArchVersion = 6;
		}
		return cpuArchVersion;
	}

	/**
	 * 获取当前可用内存
	 */
	public static String getAvailMemoryText(Context context) {
		// Formats the available bytes from getAvailMemory with the same 1024^3 unit as
		// getMemoryText.
		long memorySize = getAvailMemory(context);
		String memoryText = FileUtil.formatSize(memorySize, 1024 * 1024 * 1024);
		return memoryText;
	}

	/**
	 * 获取当前可用内存 返回数据以字节为单位
	 */
	public static long getAvailMemory(Context context) {
		// 获取ActivityManager
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 创建ActivityManager.MemoryInfo对象
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// 取得剩余的内存空间
		am.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	/**
	 * The caller must release the returned camera; the method returns null when opening fails.
	 */
	public static Camera openCamera() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			// Leave c to be null
		}
		return c; // returns null if camera is unavailable
	}

	/**
	 * Returns {width, height, flag, 0, 0}. The defaults are the app's stored screen size; width
	 * and height are replaced by the first entry after sorting with CameraSizeComparator(-1).
	 * Index 2 becomes 1 only when the camera lists video sizes; when only preview sizes are used,
	 * it stays 0. Indices 3 and 4 are never written here.
	 */
	public static int[] getCameraVideoSize() {
		int[] result = { VideoEditorApplication.screenWidth,
				VideoEditorApplication.screenHeight, 0, 0, 0 };
		boolean hasCamera = DeviceUtil
				.hasCamera(VideoEditorApplication.getInstance());
		if (hasCamera) {
			Camera videoCamera = openCamera();
			if (videoCamera != null) {
				Camera.Parameters parameters = null;
				try {
					parameters = videoCamera.getParameters();
					List<Camera.Size> sizeList = parameters
							.getSupportedVideoSizes();
					if (sizeList == null || sizeList.size() == 0) {
						sizeList = parameters.getSupportedPreviewSizes();
						if (sizeList != null && sizeList.size() > 0) {
							Collections.sort(sizeList, new CameraSizeComparator(
									-1));
							result[0] = sizeList.get(0).width;
							result[1] = sizeList.get(0).height;
						}
						// This branch releases the camera itself because it returns early.
						videoCamera.release();
						return result;
					}
					result[2] = 1;
					Collections.sort(sizeList, new CameraSizeComparator(-1));
					result[0] = sizeList.get(0).width;
					result[1] = sizeList.get(0).height;
					videoCamera.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static String getCountry() {
		return VideoEditorApplication.getInstance().getResources()
				.getConfiguration().locale.getCountry();
	}

	/**
	 * An ABI containing ARM or X86, such as arm64-v8a, is returned as is. Otherwise it tries the
	 * vendor slot of getCpuInfo (ARM or INTEL), then the first /proc/cpuinfo value when it starts
	 * with ARM, and uses ARM only if the name ends up null.
	 */
	public static String getCpuArch() {
		String cpuArchiName = getCpuAbi();
		if (cpuArchiName == null || (
				!cpuArchiName.toUpperCase().contains("ARM")
				&& !cpuArchiName.toUpperCase().contains("X86"))) {
			try {

				Object[] cpuInfo = DeviceUtil.getCpuInfo();
				if (cpuInfo != null && cpuInfo[1] != null)
					cpuArchiName = cpuInfo[1].toString();

				if (cpuArchiName == null
						|| !cpuArchiName.toUpperCase().contains("ARM")) {
					String cpuName = DeviceUtil.readCpuModelName();
					if (cpuName != null && cpuName.startsWith("ARM"))
						cpuArchiName = cpuName;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cpuArchiName == null) {
				cpuArchiName = "ARM";
			}
		}
		Logger.info("DeviceUtil", "DeviceUtil.getCpuArchi cpuArchiName:"
				+ cpuArchiName);
		return cpuArchiName;
	}

	/**
	 * Five slots filled by getCpuInfo: [0] Processor text, [1] ARM or INTEL, [2] ARM version
	 * number, [3] neon or atom, [4] core count. It is created before reading, so even a failed
	 * read leaves a cached, mostly null array.
	 */
	private static Object[] cpuInfoCache;

	public static Object[] getCpuInfo() {
		if (cpuInfoCache != null) {
			return cpuInfoCache;
		}
		cpuInfoCache = new Object[5];
		// read /proc/cpuinfo
		try {
			FileInputStream fstream = new FileInputStream("/proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(fstream);
			BufferedReader input = new BufferedReader(ir);
			try {
				String strLine = null;
				cpuInfoCache[4] = 0; // 处理器核心数
				while (true) {
					strLine = input.readLine();
					Logger.info("getCpuArchitecture", strLine);
					if (strLine == null) {
						break;
					}
					String[] data = strLine.split(":");
					// Only lines with exactly one colon are parsed.
					if (data.length == 2) {
						data[0] = data[0].trim();
						data[1] = data[1].trim();

						// Keys are compared case-sensitively here. The capitalized Processor line
						// carries the model text, while lowercase processor lines carry the core
						// indices handled below.
						if (data[0].compareTo("Processor") == 0) {
							try {
								String sArchi = "";
								// Collects the digits right after ARMv, so "ARMv7 Processor rev 3
								// (v7l)" gives 7. With no digits, sArchi stays empty, parseInt
								// throws, and slot 2 becomes 0.
								int posArchi = data[1].indexOf("ARMv") + 4;
								for (int i = posArchi; i < data[1].length(); i++) {
									String temp = "" + data[1].charAt(i);
									if (temp.matches("\\d") == true)
										sArchi += temp;
									else {
										break;
									}
								}
								cpuInfoCache[2] = Integer.parseInt(sArchi);
							} catch (Exception e) {
								cpuInfoCache[2] = 0;
								e.printStackTrace();
							}
							cpuInfoCache[0] = data[1];
							cpuInfoCache[1] = "ARM";
						} else if (data[0].compareToIgnoreCase("Features") == 0) {
							if (data[1].contains("neon")) {
							    cpuInfoCache[3] = "neon";
							}
						} else if (data[0].compareToIgnoreCase("model name") == 0) {
							// An Intel model name sets slots 1 and 3, overwriting any earlier ARM
							// values.
							if (data[1].contains("Intel")) {
								cpuInfoCache[1] = "INTEL";
								cpuInfoCache[3] = "atom";
							}
						} else if (data[0].compareTo("processor") == 0) {
							try {
								// The core count is the highest processor index plus one, so
								// indices 0 to 7 give 8.
								int temp = Integer.parseInt(data[1]) + 1;
								if (temp > (Integer) cpuInfoCache[4]) {
									cpuInfoCache[4] = temp;
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			} finally {
				input.close();
				ir.close();
				fstream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < cpuInfoCache.length; i++)
			Logger.info(TAG, "DeviceUtil getCpuArchitecture[" + i + "]="
					+ cpuInfoCache[i]);

		return cpuInfoCache;
	}

	public static String getCpuAbi() {
		String Abi = Build.CPU_ABI;
		Logger.info(TAG, "Build.CPU_ABI:" + Abi);
		return Abi;
	}

	/**
	 * Takes kHz text. For 1800000 the division gives 1800 MHz; that reaches 1000, so it is divided
	 * again to 1.8, rounded by MathUtil.roundDouble and suffixed GHZ. 800000 becomes "800MHZ" with
	 * any fraction truncated. "N/A" and any text that fails to parse, including the empty string,
	 * come back unchanged.
	 */
	private static String formatCpuFreq(String freq) {
		String freqText = freq;
		if (!"N/A".equalsIgnoreCase(freqText)) {
			try {
				double f = Double.valueOf(freqText.trim()) / 1000;
				if (f >= 1000) {
					f = MathUtil.roundDouble(f / 1000, 1, 4);
					freqText = String.valueOf(f) + "GHZ";
				} else {
					int nf = (int) f;
					freqText = String.valueOf(nf) + "MHZ";
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}
		return freqText;
	}

	/**
	 * Prefers the Processor text from getCpuInfo, then the build ABI, and falls back to ARMv7 only
	 * when both are null.
	 */
	public static String getCpuName() {
		String cpuName = null;
		Object[] cpuInfo = DeviceUtil.getCpuInfo();
		if (cpuInfo == null || cpuInfo[0] == null)
			cpuName = DeviceUtil.getCpuAbi();
		else
			cpuName = cpuInfo[0].toString();
		if (cpuName == null) {
			cpuName = "ARMv7";
		}
		Logger.info("DeviceUtil", "DeviceUtil.getCpuName cpuName:" + cpuName);
		return cpuName;
	}

	/**
	 * Splits only the first line of /proc/cpuinfo at its first colon followed by whitespace and
	 * returns the value half. A first line without that separator makes data[1] throw, and the
	 * method returns null.
	 */
	public static String readCpuModelName() {
		try {
			try (FileReader fr = new FileReader("/proc/cpuinfo");
					BufferedReader br = new BufferedReader(fr)) {
				String[] data = br.readLine().split(":\\s+", 2);
				for (int i = 0; i < data.length; i++)
					Logger.info("DeviceUtil", "DeviceUtil getCpuName[" + i + "]="
							+ data[i]);
				return data[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static int versionCode = 0;
	private static String versionName = null;

	public static int getVersionCode(Context ctx) {
		if (versionCode == 0) {
			try {
				versionCode = 52;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	/** The installed version code of another app; 0 when it is not installed. */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context ctx, String packageName) {
		try {
			return ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context ctx) {
		if (versionName == null) {
			try {
				versionName = "3.2.0.0";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return versionName;
	}

	/**
	 * Reads the current cpu0 scaling frequency directly instead of through a subprocess. When the
	 * file is missing or unreadable, the result stays N/A, which formatCpuFreq passes through.
	 */
	public static String getCurrentCpuFreq() {
		String result = "N/A";
		try {
			FileReader fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			result = text.trim();
			fr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return formatCpuFreq(result.trim());
	}

	public static String getHardware() {
		return android.os.Build.BRAND + Build.HARDWARE;
	}

	/**
	 * Calls Display.getRealMetrics through reflection and returns the full display height in
	 * pixels; any reflection failure returns 0.
	 */
	public static int getRealScreenHeight(Activity activity) {
		int dpi = 0;
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		@SuppressWarnings("rawtypes")
		Class c;
		try {
			c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			dpi = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpi;
	}

	public static String getDeviceId(Context context) {
		return "";
	}

	// ---- the names other screens ask these values under ----

	/** Language of the context's configuration, e.g. "en". */
	public static String getLanguageCode(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/** Country of the context's configuration, e.g. "US". */
	public static String getCountryCode(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	/** Language and country, e.g. "zh-CN" (see getLocaleTag). */
	public static String getLanguageCountry(Context context) {
		return getLocaleTag(context);
	}

	public static String getPackageName(Context context) {
		return getAppPackageName(context);
	}

	public static boolean canDecodeVideo(String filePath) {
		return isVideoSupported(filePath);
	}

	/** The highest CPU frequency in kHz as digits; "0" when it cannot be read. */
	public static String getCpuMaxFreq() {
		String value = "";
		File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		// Reads the sysfs file directly and accepts the value only if it is all digits. Otherwise
		// it retries through the cat subprocess in getMaxCpuFreqRaw; an N/A from there fails the
		// digit test and the method returns "0".
		if (file.canRead()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				String line = reader.readLine();
				value = line == null ? "" : line.trim();
			} catch (IOException e) {
				value = "";
			}
		}
		if (!value.matches("\\d+")) {
			value = getMaxCpuFreqRaw();
		}
		return value.matches("\\d+") ? value : "0";
	}

	/** Whether the device is set to mainland China (country CN). */
	public static boolean isChinaRegion(Context context) {
		// Uses the configuration locale's country, so the result follows the device's language
		// settings and not the network or SIM.
		return "CN".equalsIgnoreCase(getCountryCode(context));
	}

	/** The largest camera video size (see getCameraVideoSize). */
	public static int[] getCameraMaxSize() {
		return getCameraVideoSize();
	}

	/** Android release, e.g. "14". */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getOsRelease() {
		return Build.VERSION.RELEASE;
	}

	public static int getOsApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceModel() {
		return getModel();
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/** The CPU ABI, e.g. "arm64-v8a". */
	public static String getCpuInstructionSet() {
		return getCpuAbi();
	}

	public static String getCpuCommand() {
		return getCpuAbi();
	}

	public static String getCpuAbiName() {
		return getCpuAbi();
	}

	/** The ARM architecture version (see getCpuArchVersion). */
	public static int getArmArch() {
		return getCpuArchVersion();
	}

	/** The id the app identifies this device by (see getDeviceId). */
	public static String getOsId(Context context) {
		return getDeviceId(context);
	}

	public static String getAndroidId(Context context) {
		return getDeviceId(context);
	}

	/** Model, OS, app version, locale and network as one line for support requests. */
	public static String getDeviceInfo(Context context) {
		// The context must not be null, since getAppVersionName dereferences it outside its try
		// block. The net part carries the newline-separated lines from getNetworkInfo.
		return "model:" + getModel() + " (" + getManufacturer() + ")"
				+ " os:" + getOsVersion() + " (" + getSdkInt() + ")"
				+ " app:" + getAppVersionName(context)
				+ " lang:" + getLocaleTag(context)
				+ " net:" + getNetworkInfo(context);
	}

	/** The device values sent with web requests, as URL parameters. */
	public static String getDeviceParam(Context context) {
		// Only the model is URL-encoded; the OS version, app version and locale tag are inserted
		// as they are.
		return "osType=1&osVer=" + getOsVersion() + "&model=" + android.net.Uri.encode(getModel())
				+ "&appVer=" + getAppVersionName(context) + "&lang=" + getLocaleTag(context);
	}

	/** The current UI language of the app (see getLanguage). */
	public static String getCurrentLanguage() {
		return getLanguage();
	}

	/** The device's default language, e.g. "zh-CN" (see getDefaultLocaleTag). */
	public static String getDefaultLanguage() {
		return getDefaultLocaleTag();
	}


    /** The storage root the app writes its output to (the SD card when export to SD is chosen). */
    public static String getStoragePath(Context context) {
        return FileManager.getStorageRootDir();
    }

    /** The install channel from the manifest meta-data "UMENG_CHANNEL" ("GOOGLEPLAY" when unset). */
    public static String getChannelName(Context context) {
        return util.FileUtil.getMetaDataValue(context, "UMENG_CHANNEL", "GOOGLEPLAY");
    }
}
