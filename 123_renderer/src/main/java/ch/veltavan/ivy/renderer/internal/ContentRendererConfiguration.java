/*
 * Wraps a single configuration found for a content value and exposes it, its name and its nested
 * properties.
 */
package ch.veltavan.ivy.renderer.internal;

import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.renderer.IContentRendererConfiguration;
import ch.veltavan.util.NestedProperties;

public class ContentRendererConfiguration implements IContentRendererConfiguration {

	private IConfiguration config;

	public ContentRendererConfiguration(IConfiguration configuration) {
		this.config = configuration;
	}

	@Override
	public String getConfigurationName() throws PersistencyException {
		return config.getName();
	}

	@Override
	public NestedProperties getConfigurationProperties() throws PersistencyException {
		return config.getAsNestedProperties(null);
	}

	@Override
	public String toString() {
		// Produces configuration class, a slash, then configuration name; since toString cannot
		// declare PersistencyException, a failure reading the name is rethrown unchecked.
		try {
			return config.getConfigurationClass() + "/" + getConfigurationName();
		} catch (PersistencyException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public IConfiguration getRendererConfiguration() {
		return config;
	}
}
