/*
 * Loads the back and next images through ImageUtils once, when the class is first used, and keeps
 * them in a static map; getResources returns the stored object, or null for an unknown key.
 */
package ch.veltavan.ulc.vwidget.chart.client.base;

import ch.veltavan.ulc.vwidget.chart.client.utils.ImageUtils;

import java.util.HashMap;
import java.util.Map;

public final class Resources {
	private Resources(){}

	private static Map<String, Object> fResources = new HashMap<String, Object>();
	static {
		fResources.put("images.chart.back", ImageUtils.getImageFromFile("/resources/back.png"));
		fResources.put("images.chart.next", ImageUtils.getImageFromFile("/resources/next.png"));
	}

	/**
	 * get resource by key
	 * @param key
	 * @return resource by key
	 */
	public static Object getResources(String key){
		return fResources.get(key);
	}
}
