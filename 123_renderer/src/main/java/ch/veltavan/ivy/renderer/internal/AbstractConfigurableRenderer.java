/*
 * Base for renderers that need a per-value configuration: the inline and download entry points
 * look up the value's renderer configuration through the renderer manager, turn it into nested
 * properties and pass it to subclass hooks. It also lazily builds a configuration description and
 * finds its configuration class in a project's configuration manager, using the renderer's name as
 * the key.
 */
package ch.veltavan.ivy.renderer.internal;

import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IConfigurationClass;
import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.renderer.IConfigurableRenderer;
import ch.veltavan.ivy.renderer.IContentRendererConfiguration;
import ch.veltavan.ivy.renderer.IRendererManager;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.util.NestedProperties;

import org.eclipse.core.resources.IProject;

public abstract class AbstractConfigurableRenderer extends AbstractRenderer implements IConfigurableRenderer {

	private IRendererManager rendererManager;
	/**
	 * Built by createConfigurationDescription on the first call to getConfigurationDescription,
	 * then reused.
	 */
	private ConfigDesc configurationDescription;

	public AbstractConfigurableRenderer(IRendererManager _rendererManager) {
		this.rendererManager = _rendererManager;
	}

	@Override
	protected void renderDownload(IRequest request, IResponse response, IContentObjectValue value) throws RequestException {
		try {
			// The configuration passed on is null when the value names no configuration or it
			// cannot be found, so subclasses must accept null.
			renderDownload(request, response, value, getConfiguration(value));
		} catch (PersistencyException e) {
			// A persistence failure while reading the configuration becomes an internal server
			// error for this request.
			throw RequestException.internalServerError(e, request, response).build();
		}
	}

	/**
	 * Subclass hook for downloads; configuration may be null.
	 */
	protected abstract void renderDownload(IRequest request, IResponse response, IContentObjectValue value, NestedProperties configuration)
	        throws RequestException;

	@Override
	protected void renderInline(IRequest request, IResponse response, IContentObjectValue value) throws RequestException {
		try {
			renderInline(request, response, value, getConfiguration(value));
		} catch (PersistencyException e) {
			throw RequestException.internalServerError(e, request, response).build();
		}
	}

	/**
	 * Subclass hook for inline rendering; configuration may be null.
	 */
	protected abstract void renderInline(IRequest request, IResponse response, IContentObjectValue value, NestedProperties configuration)
	        throws RequestException;

	/**
	 * Returns null at the first missing step: the manager finds no renderer configuration for the
	 * value, or that configuration holds no configuration object.
	 */
	private NestedProperties getConfiguration(IContentObjectValue value) throws PersistencyException {
		IContentRendererConfiguration rendererInfo = rendererManager.getContentRendererConfiguration(value);
		if (rendererInfo != null) {
			IConfiguration config = rendererInfo.getRendererConfiguration();
			if (config != null) {
				return config.getAsNestedProperties(null);
			}
		}
		return null;
	}

	public ConfigDesc getConfigurationDescription() {
		if (this.configurationDescription == null) {
			this.configurationDescription = createConfigurationDescription();
		}
		return this.configurationDescription;
	}

	protected abstract ConfigDesc createConfigurationDescription();

	@Override
	public IConfigurationClass getConfigurationClass(IProject project) throws PersistencyException, ServiceException {
		// Looks up by getName, the same key RendererManager.addRenderer uses when it registers
		// this renderer as configuration meta information.
		return rendererManager.getProjectConfigurationManager(project).getConfigurationClass(getName());
	}

	/**
	 * Returns false unless a subclass overrides it.
	 */
	public boolean supportsLanguageConfigs() {
		return false;
	}
}
