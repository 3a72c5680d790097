/*
 * Looks up the program's user-visible texts by key in the honk.javaupload.messages resource
 * bundle.
 */
package honk.javaupload;

import java.util.ResourceBundle;

public class Messages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle("honk.javaupload.messages");

	private Messages() {
	}

	public static String getString(String key) {
		return RESOURCE_BUNDLE.getString(key);
	}
}
