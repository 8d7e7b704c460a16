package com.tallerel.data;

/**
 * Holds user preferences, and they should be persistent. 
 *
 */

public class VGPreferences {
	public static int SENSIBILITY = 150000;
	public static boolean ENABLED_LOCALALERT = false;
	public static boolean ENABLED_SMSALERT = false;
	public static boolean ENABLED_TONEALERT = false;
	public static boolean ENABLED_VIBRATEALERT = false;
	public static boolean ENABLED_FLASHALERT = false;
	/**
	 * Empty until a number is stored; never null, since saveSettings writes it with writeUTF and
	 * showSettings hands it to TextField.setString.
	 */
	public static String ALERTPHONENUMBER = "";
	public static String SMSALERTTEXT = "";
	
	public static final int ELanguageEn = 100;
	public static final int ELanguageHU = 101;
	
	public static int LanguageCode = ELanguageEn;
	
	/**
	 * Stores the code as given; any value other than ELanguageHU, including unknown ones, loads
	 * the default localization, same as ELanguageEn.
	 */
	public static void setLanguage(int aLanguageCode){
		//Saving code
		LanguageCode = aLanguageCode;
		
		switch (LanguageCode) {
		case ELanguageEn:
			VGLocalizationSupport.initLocalizationSupport();
			break;

		case ELanguageHU:
			VGLocalizationSupport.initLocalizationSupport("hu_HU");
			break;
		default:
			VGLocalizationSupport.initLocalizationSupport();
			break;
		}
	}
}
