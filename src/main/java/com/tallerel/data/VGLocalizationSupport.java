package com.tallerel.data;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Holds the texts of the user interface, read from /com/tallerel/resources/messages.txt (English,
 * the default) or messages_LOCALE.txt. Each line of those files is key=value; "\n" in a value
 * stands for a line break.
 */
public class VGLocalizationSupport {
	private static Hashtable messages = null;

	public static void initLocalizationSupport() {
		initLocalizationSupport(null);
	}

	public static void initLocalizationSupport(String aLocale) {
		Hashtable table = new Hashtable();
		String name = "/com/tallerel/resources/messages" + (aLocale == null ? "" : "_" + aLocale) + ".txt";
		InputStream is = VGLocalizationSupport.class.getResourceAsStream(name);
		try {
			InputStreamReader reader = new InputStreamReader(is, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			do {
				c = reader.read();
				if (c == '\\') {
					c = reader.read();
					line.append(c == 'n' ? '\n' : (char) c);
				} else if (c != '\n' && c != '\r' && c != -1) {
					line.append((char) c);
				} else {
					String entry = line.toString();
					int eq = entry.indexOf('=');
					if (eq > 0) {
						table.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
					}
					line.setLength(0);
				}
			} while (c != -1);
			reader.close();
		}
		catch (Exception e) {
			// a missing or unreadable file leaves the texts that it could read
		}
		messages = table;
	}

	/**
	 * Before any language is set (nothing stored yet) this gives the default texts.
	 */
	public static String getMessage(String aKey) {
		if (messages == null) {
			initLocalizationSupport();
		}
		return (String) messages.get(aKey);
	}
}
