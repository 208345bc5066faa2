/*
 * Keeps the registry of renderers by name, registers configurable ones with the configuration
 * manager as meta information, and resolves which renderer and which named configuration apply to
 * a content object or value. The six built-in renderers are created in the constructor but added
 * only in doStart and removed in doStop. It also hands out one inline and one download render
 * engine and delegates project configuration lookups to the injected configuration manager.
 */
package ch.veltavan.ivy.renderer.internal;

import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IConfigurationManager;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.renderer.IConfigurableRenderer;
import ch.veltavan.ivy.renderer.IContentRendererConfiguration;
import ch.veltavan.ivy.renderer.IRenderEngine;
import ch.veltavan.ivy.renderer.IRenderer;
import ch.veltavan.ivy.renderer.IRendererManager;
import ch.veltavan.ivy.renderer.internal.renderer.DefaultRenderer;
import ch.veltavan.ivy.renderer.internal.renderer.ImageRenderer;
import ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer;
import ch.veltavan.ivy.renderer.internal.renderer.PageRenderer;
import ch.veltavan.ivy.renderer.internal.renderer.PlainRenderer;
import ch.veltavan.ivy.renderer.internal.smart.table.SmartTableRenderer;
import ch.veltavan.log.Logger;
import ch.veltavan.util.PropertiesUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubMonitor;

/**
 * One instance per injector, so every caller shares the same registry and engines.
 */
@Singleton
public class RendererManager extends AbstractManager implements IRendererManager {

    private static final Logger LOGGER = Logger.getPackageLogger(RendererManager.class);

    /**
     * Keyed by each renderer's getName; lookups, additions and removals all use that key.
     */
    private Map<String, IRenderer> renderers = new HashMap<String, IRenderer>();

    private DownloadRenderEngine downloadRenderEngine;
    private InlineRenderEngine inlineRenderEngine;

    private final IConfigurationManager configurationManager;

    /**
     * Predefined renderers are held here so doStop can remove exactly the instances doStart added.
     */
    private IRenderer imageRenderer;
    private IRenderer linkRenderer;
    private IRenderer defaultRenderer;
    private IRenderer plainRenderer;
    private SmartTableRenderer smartTableRenderer;
    private PageRenderer pageRenderer;

    @Inject
    public RendererManager(IConfigurationManager configurationManager) {
        // The engines receive this manager before configurationManager is assigned, so a call back
        // into getConfigurationManager from their constructors would see null.
        downloadRenderEngine = new DownloadRenderEngine(this);
        inlineRenderEngine = new InlineRenderEngine(this);
        this.configurationManager = configurationManager;

        // Predefined renderers
        imageRenderer = new ImageRenderer(this);
        linkRenderer = new LinkRenderer(this);
        defaultRenderer = new DefaultRenderer(this);
        plainRenderer = new PlainRenderer();
        smartTableRenderer = new SmartTableRenderer(this);
        pageRenderer = new PageRenderer();
    }

    @Override
    public void addRenderer(IRenderer renderer) {
        // Both checks run only with assertions enabled; otherwise a duplicate name replaces the
        // earlier renderer, and a null renderer fails at getName.
        assert renderer != null : "Parameter renderer must not be null";
        assert (!renderers.containsKey(renderer.getName())) : "Renderer already registered";

        renderers.put(renderer.getName(), renderer);

        // register configurable renderers at the configuration manager
        if (renderer instanceof IConfigurableRenderer) {
            IConfigurableRenderer configurableRenderer = (IConfigurableRenderer) renderer;
            getConfigurationManager().addMetaInformation(renderer.getName(), configurableRenderer);
        }
    }

    @Override
    public IRenderEngine getDownloadRenderEngine() {
        return downloadRenderEngine;
    }

    @Override
    public IRenderEngine getInlineRenderEngine() {
        return inlineRenderEngine;
    }

    /**
     * Registers all six predefined renderers; starting twice without a stop would trip the
     * duplicate assertion.
     */
    protected void doStart(SubMonitor progress) throws Exception {

        // add predefined renderers
        addRenderer(imageRenderer);
        addRenderer(linkRenderer);
        addRenderer(defaultRenderer);
        addRenderer(plainRenderer);
        addRenderer(smartTableRenderer);
        addRenderer(pageRenderer);
    }

    /**
     * Removes the same six instances, which also drops meta information for the configurable ones.
     */
    protected void doStop(SubMonitor progress) throws Exception {
        // Remove predefined renderers
        removeRenderer(imageRenderer);
        removeRenderer(linkRenderer);
        removeRenderer(defaultRenderer);
        removeRenderer(plainRenderer);
        removeRenderer(smartTableRenderer);
        removeRenderer(pageRenderer);
    }

    @Override
    public IProjectConfigurationManager getProjectConfigurationManager(IProject project) throws PersistencyException {
        return configurationManager.getProjectConfigurationManager(project);
    }

    @Override
    public IRenderer getRenderer(String rendererName) {
        return renderers.get(rendererName);
    }

    /**
     * Retrieve the renderer who has registered for the content object type of the given {@link IContentObject}
     * 
     * @param contentObject
     * @return the registered renderer or null
     * @throws PersistencyException 
     */
    @Override
    public IRenderer getRenderer(IContentObject contentObject) throws PersistencyException {
        // A class name with no registered renderer, or a null name, gives null from the map
        // lookup.
        return getRenderer(contentObject.getContentObjectType().getRendererClassName());
    }

    @Override
    public IContentRendererConfiguration getContentRendererConfiguration(IContentObjectValue contentObjectValue) {
        try {
            String rendererClassName = contentObjectValue.getContentObjectType().getRendererClassName();
            if (rendererClassName == null) {
                return null;
            }
            Properties covProps = PropertiesUtil.createProperties(contentObjectValue.getPropertyString());
            String configName = covProps.getProperty(IContentRendererConfiguration.CONFIG_NAME_PROPERTY_KEY);
            if (configName == null) {
                return null;
            }

            IProject project = contentObjectValue.getContentManagementSystem().getProject();
            IProjectConfigurationManager configManager = getProjectConfigurationManager(project);
            IConfiguration configuration = configManager.findConfiguration(rendererClassName, configName);
            if (configuration == null) {
                return null;
            }
            return new ContentRendererConfiguration(configuration);
        } catch (PersistencyException ex) {
            LOGGER.warn("Could not load renerer configuration for content object value: " + contentObjectValue, ex);
            return null;
        }
    }

    @Override
    public Collection<IRenderer> getRenderers() {
        // Read-only view backed by the map, so later additions and removals show through it.
        return Collections.unmodifiableCollection(renderers.values());
    }

    @Override
    public void removeRenderer(IRenderer renderer) {
        assert renderer != null : "Parameter renderer must not be null";
        assert (renderers.containsKey(renderer.getName())) : "Renderer not registered";

        renderers.remove(renderer.getName());
        // Mirrors addRenderer; meta information is keyed by name, so whatever is registered under
        // that name is removed.
        if (renderer instanceof IConfigurableRenderer) {
            getConfigurationManager().removeMetaInformation(renderer.getName());
        }
    }

    @Override
    public IConfigurationManager getConfigurationManager() {
        return configurationManager;
    }

    public String getName() {
        return "Renderer Manager";
    }
}
