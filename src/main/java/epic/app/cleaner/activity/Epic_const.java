/*
 * Holds the ad unit identifiers for interstitial and banner ads, plus a flag that turns ads on.
 */
package epic.app.cleaner.activity;

public class Epic_const {

	public static String INTRESTITIAL_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	public static String BANNER_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	public static boolean isActive_adMob = true;

}
