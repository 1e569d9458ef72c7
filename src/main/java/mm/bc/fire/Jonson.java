package mm.bc.fire;

// The app's settings: the ad ids (placeholders) and the address of the publisher's apps page.
public class Jonson {
	public static final String DEV_ID = "000000000";
	public static final String AD_APP_ID = "000000000";
	public static final String INTRESTITIAL_AD_PUB_ID = "ca-app-pub-0000000000000000/0000000000";
	public static final String MORE_APPS_URL = "https://play.google.com/store/apps/developer?id=publisher";
}
