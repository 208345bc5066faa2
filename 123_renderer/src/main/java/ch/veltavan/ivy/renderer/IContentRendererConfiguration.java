/*
 * Exposes the configuration chosen for one content value: the configuration itself, its name and
 * its nested properties.
 */
package ch.veltavan.ivy.renderer;

import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.util.NestedProperties;

public interface IContentRendererConfiguration {
	/**
	 * Key in a content value's property string whose value names the renderer configuration to
	 * use.
	 */
	static final String CONFIG_NAME_PROPERTY_KEY = "renderer.config";

	IConfiguration getRendererConfiguration();

	NestedProperties getConfigurationProperties() throws PersistencyException;

	String getConfigurationName() throws PersistencyException;
}
