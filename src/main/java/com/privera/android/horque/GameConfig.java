/*
 * Holds app-wide settings as public static fields with no accessors, so every reader sees whatever
 * value was last written anywhere in the process. Strings default to empty and numbers to zero
 * until something assigns them; HorqueApplication's static block constructs GameConfigLoader
 * before loading the native libraries. Several switches are ints compared against 1 rather than
 * booleans. ImageDownloader reads imageDownloadsEnabled, HorqueSKUActivity reads iabEnabled,
 * googlePlayEnabled and billingKey, and GcmReceiver uses gameName as the notification title.
 */
package com.privera.android.horque;

public class GameConfig
{
	public static String unknownLabel = "unknown";
	
	/**
	 * Has no initializer, so it starts at 0, as does lastStatusCode.
	 */
	public static int lastErrorCode;

	public static int lastStatusCode;

	// Used as the title of push notifications
	public static String gameName = "Rocket Riders";
	public static int gameId = 0;
	public static String serverUrl = "";
	public static String assetUrl = "";
	public static String storeUrl = "";
	public static String supportEmail = "";
	/**
	 * ImageDownloader only downloads when this is exactly 1, so any other value, not just 0,
	 * disables downloads and makes each request report failure.
	 */
	public static int imageDownloadsEnabled = 1; // 1:ENABLED 0:DISABLED
	
	// Public key handed to the in-app billing helper
	public static String billingKey = "";

	/**
	 * HorqueSKUActivity.onResume schedules the billing re-check only when this is 1; initIabHelper
	 * still runs from onCreate whatever the value.
	 */
	public static int iabEnabled = 0;						// 0 = OFF, 1 = IN APP BILLING SUPPORTED
	
	public static int screenOrientation = 0;
	
	public static String buildTag = "";

	/**
	 * restoreGoogleSignIn clears the stored FCM id and refreshes the Firebase token only when this
	 * equals 1.
	 */
	public static int googlePlayEnabled = 0;

	public static String privacyUrl = "";
	public static int buildNumber = 0;
	public static int debugLevel = 0;
	public static String termsUrl = "";
	public static String cdnUrl = "";
	public static int retryLimit = 0;
	/**
	 * A fixed list of six placement names; the comma after the last entry is legal Java and adds
	 * no seventh element.
	 */
	public static String[] videoPlacements = {
			"QuickWinVideo",
			"FirstWinVideo",
			"DQVideoForGold",
			"DQFollowUpVideoForGold",
			"DQVideoForStamina",
			"DQFollowUpVideoForStamina",
	};
	public static int videoIndex = 0;
	public static String adUnitId = "";
	public static String adZoneId = "";
	public static String adProvider = "";
	public static String sessionToken = "";
	public static int cacheHits = 0;
	public static int cacheMisses = 0;
	public static int pendingCount = 0;
	public static int errorCount = 0;
	public static int warnCount = 0;
	public static int frameSkips = 0;
	public static String hostName = "";
	public static int portNumber = 0;
	public static String pathPrefix = "";
	public static String tokenType = "";
	public static String refreshToken = "";
	public static int connectTimeout = 0;
	public static int readTimeout = 0;
	public static String sourceUrl = "";
	public static String targetUrl = "";
	public static String mimeType = "";
	public static String encoding = "";
	public static int priority = 0;
	public static String categoryName = "";
	public static String tagLine = "";
	public static int levelIndex = 0;
	public static String deepLink = "";
	public static int sceneCount = 0;
	public static int itemCount = 0;
	public static int stageCount = 0;
	public static String userName = "";
	public static String userEmail = "";
	public static String userRegion = "";
	public static String userLocale = "";
	public static int maxRetries = 0;
	public static int batchSize = 0;
	public static String timezone = "";
	public static String storageKey = "";
	public static String cookieValue = "";
	public static String themeName = "";
	public static String skuPrefix = "";
	public static String skuSuffix = "";
	public static int coinCount = 0;
	public static int gemCount = 0;
	public static int staminaMax = 0;
	public static int staminaRegen = 0;
	public static String bannerText = "";
	public static String footerText = "";
	public static int lastLaunchAt = 0;
	public static String appStoreId = "";
	public static String bundleId = "";

	// Settings of the SDKs, set by GameConfigLoader before the libraries load
	public static String helpshiftApiKey = "";
	public static String helpshiftDomain = "";
	public static String helpshiftAppId = "";
	/**
	 * Despite their constant-style names, these fields are not final and can be reassigned at
	 * runtime like the rest of the class.
	 */
	public static String SWRVE_APP_ID = "";
	public static String SWRVE_API_KEY = "";
	public static String SWRVE_DEV_APP_ID = "";
	public static String SWRVE_DEV_API_KEY = "";
	public static String IRONSOURCE_APP_KEY = "";
	public static String IRONSOURCE_DEV_APP_KEY = "";
	public static String kochavaAppId = "";
	public static String kochavaHost = "";
	public static String dralatecUrl = "";
	public static String dralatecDevUrl = "";
	public static String heliosAppId = "";
	public static String heliosApiKey = "";
	public static String heliosUrl = "";
}
