/*
 * Sends the client JVM's system properties to the server-side peer as a name-to-value map through
 * the "userSystemProperties" event. The map is built on the first request and reused afterwards,
 * so later property changes are not picked up.
 */
package ch.albevan.ulc.client.headless;

import com.solvozo.base.client.UIProxy;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UIUserSystemProperties extends UIProxy {

	private Properties sysProp = System.getProperties();
	private Enumeration<?> propertiesNames;
	private Map<String, String> systemProperties;

	@Override
	protected Object createBasicObject(Object[] arguments) {
		return null;
	}
	
	public void getUserSystemProperties() {
		getSystemProperties();
	}

	public Enumeration<?> getPropertiesNames() {
		if (propertiesNames == null)
			setPropertiesNames();
		return propertiesNames;
	}

	private void setPropertiesNames() {
		this.propertiesNames = sysProp.propertyNames();
	}

	public Map<String, String> getSystemProperties() {
		if (systemProperties == null)
			buildSystemProperties();
		// The event fires on every call, whether the map was just built or cached.
		fireEventULC("userSystemProperties", "userProperties", new Object[] { systemProperties });
		return systemProperties;
	}

	private void buildSystemProperties() {
		// Walks a fresh enumeration, separate from the cached propertiesNames field.
		Enumeration<?> propertiesNames = sysProp.propertyNames();
		this.systemProperties = new HashMap<String, String>();

		while(propertiesNames.hasMoreElements()){
			String s = propertiesNames.nextElement().toString();
			systemProperties.put(s, sysProp.getProperty(s));
		}
		
	}
}
