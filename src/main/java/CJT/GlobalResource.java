/*
 * Keeps one process-wide resource bundle in the static gr; a createGlobalResource call must come
 * first, since the static getters use gr without a null check.
 */
package CJT;

import java.util.Locale;
import java.util.ResourceBundle;

public class GlobalResource {

	static GlobalResource gr;
	protected ResourceBundle resbundle;

	public GlobalResource(String bn) {
		resbundle = ResourceBundle.getBundle(bn, Locale.getDefault());
	}

	public GlobalResource(ResourceBundle rb) {
		resbundle = rb;
	}

	public static ResourceBundle getGlobalResource() {
		return gr.getResources();
	}

	public static String getResource(String key) {
		String rs = gr.getResources().getString(key);
		// A value wrapped in double quotes loses one pair, so "Open" becomes Open.
		if (rs.startsWith("\"") && rs.endsWith("\"")) {
			return rs.substring(1, rs.length() - 1);
		}
		return rs;
	}

	public static void createGlobalResource(ResourceBundle rb) {
		gr = new GlobalResource(rb);
	}

	public static void createGlobalResource(String bn) {
		gr = new GlobalResource(bn);
	}

	public ResourceBundle getResources() {
		return resbundle;
	}

}
