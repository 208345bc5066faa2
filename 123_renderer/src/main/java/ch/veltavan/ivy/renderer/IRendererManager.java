/*
 * Defines the renderer registry: lookups by name or content object, registration and removal, the
 * named configuration that applies to a content value, the inline and download render engines, and
 * access to global and per-project configuration managers. Callers find a renderer here, then
 * render through one of the two engines.
 */
package ch.veltavan.ivy.renderer;

import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.config.IConfigurationManager;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.renderer.internal.RendererManager;
import ch.veltavan.ivy.service.ServiceException;

import com.google.inject.ImplementedBy;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

/**
 * Guice uses RendererManager as the implementation when no explicit binding is configured.
 */
@ImplementedBy(RendererManager.class)
public abstract interface IRendererManager extends IManager {
    public abstract IRenderer getRenderer(String fullRendererClassName);

    /**
     * Resolves through the renderer class name stored on the content object's type, so a type
     * naming an unregistered renderer gives no renderer.
     */
    public abstract IRenderer getRenderer(
            IContentObject contentObject) throws PersistencyException;

    /**
     * Gives null when the value does not name a configuration or none is found, rather than
     * throwing.
     */
    public abstract IContentRendererConfiguration getContentRendererConfiguration(
            IContentObjectValue cnValue);

    public abstract Collection<IRenderer> getRenderers();

    public abstract void addRenderer(IRenderer renderer);

    public abstract void removeRenderer(IRenderer renderer);

    public abstract IRenderEngine getInlineRenderEngine();

    public abstract IRenderEngine getDownloadRenderEngine();

    public abstract IConfigurationManager getConfigurationManager();

    public abstract IProjectConfigurationManager getProjectConfigurationManager(
            IProject project) throws PersistencyException, ServiceException;
}
