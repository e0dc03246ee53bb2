/*
 * Fills GameConfig's static fields with the ids, keys, hosts and URLs of each service.
 * Constructing it once does all the work. Every string field is read through setting, so any of
 * them can be replaced without a rebuild.
 */
package com.privera.android.horque;

/**
 * Sets the settings that GameConfig's readers need. It runs in HorqueApplication's static block,
 * before the native libraries load. A system property "horque.<field>" replaces a setting; runs
 * and tests point the servers at this machine that way. The billing key is not a setting here.
 */
public class GameConfigLoader
{
	public GameConfigLoader()
	{
		// The two enable flags are always 1 and have no property override.
		GameConfig.iabEnabled = 1;
		GameConfig.googlePlayEnabled = 1;

		GameConfig.helpshiftApiKey = setting("helpshiftApiKey", "horque-support-api-key");
		GameConfig.helpshiftDomain = setting("helpshiftDomain", "localhost:8470");
		GameConfig.helpshiftAppId = setting("helpshiftAppId", "horque_android_app");

		GameConfig.SWRVE_APP_ID = setting("SWRVE_APP_ID", "4201");
		GameConfig.SWRVE_API_KEY = setting("SWRVE_API_KEY", "horque-swrve-key");
		GameConfig.SWRVE_DEV_APP_ID = setting("SWRVE_DEV_APP_ID", "4202");
		GameConfig.SWRVE_DEV_API_KEY = setting("SWRVE_DEV_API_KEY", "horque-swrve-dev-key");

		GameConfig.IRONSOURCE_APP_KEY = setting("IRONSOURCE_APP_KEY", "horque-ironsource-key");
		GameConfig.IRONSOURCE_DEV_APP_KEY = setting("IRONSOURCE_DEV_APP_KEY", "horque-ironsource-dev-key");

		GameConfig.kochavaAppId = setting("kochavaAppId", "horque-android-kochava");
		GameConfig.kochavaHost = setting("kochavaHost", "localhost:8474");

		// Each service has a dev field next to its normal one, and both are always filled, so
		// readers can pick either.
		GameConfig.dralatecUrl = setting("dralatecUrl", "http://localhost:8471/");
		GameConfig.dralatecDevUrl = setting("dralatecDevUrl", "http://localhost:8472/");

		GameConfig.heliosAppId = setting("heliosAppId", "horque");
		GameConfig.heliosApiKey = setting("heliosApiKey", "horque-helios-key");
		GameConfig.heliosUrl = setting("heliosUrl", "http://localhost:8473/");
	}

	/**
	 * Reads the system property whose name is "horque." followed by the field name, and returns
	 * the given default only when that property is unset. For example, setting("heliosUrl", d)
	 * reads horque.heliosUrl. A property set to an empty string is returned as empty, not replaced
	 * by the default.
	 */
	private static String setting(String name, String value)
	{
		return System.getProperty("horque." + name, value);
	}
}
