package ch.veltavan.ivy.designer.cm.ui;

import ch.veltavan.ivy.awtGuiComponents.actions.ContentObjectBrowserAction;
import ch.veltavan.ivy.awtGuiComponents.cm.IContentBrowserFactory;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.search.ContentManagementSearchableSystem;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorCloseListener;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorDialog;
import ch.veltavan.ivy.designer.cm.ui.search.CmsSearchResult;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.icons.CmIconCache;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;

import java.util.Map;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ContentManagementUIPlugin extends AbstractUIPlugin implements IContentBrowserFactory
{
  // The plug-in ID
  public static final String PLUGIN_ID = "ch.veltavan.ivy.designer.cm.ui";

  /**
   * Set by the constructor, so getDefault returns null until the framework has created the
   * activator.
   */
  private static ContentManagementUIPlugin plugin;

  private CmIconCache fIconCache;
  private final ContentEditorCloseListener fEditorCloseListener = new ContentEditorCloseListener();

  public ContentManagementUIPlugin()
  {
    super();
    plugin = this;
  }

  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    // UI parts are registered only when a workbench is running. In a headless start the icon cache
    // stays null, and so does getIconCache.
    if (PlatformUI.isWorkbenchRunning())
    {
      fIconCache = new CmIconCache();
      ContentObjectBrowserAction.setContentBrowserFactory(this);
      DesignerIDEPlugin.getDefault().registerSearchResult(ContentManagementSearchableSystem.instance(), CmsSearchResult.class);
      // Only pre-close and pre-delete events reach the close listener, so it is notified before a
      // project goes away.
      ResourcesPlugin.getWorkspace().addResourceChangeListener(fEditorCloseListener,
              IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
      PlatformUI.getWorkbench().addWindowListener(fEditorCloseListener);
    }
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception
  {
    // This mirrors the condition in start. fIconCache may still be null if it was never created, so
    // dispose is called only when it exists.
    if (PlatformUI.isWorkbenchRunning())
    {
      if (fIconCache != null) fIconCache.dispose();
      fIconCache = null;
      // Passing null unregisters this plugin as the content browser factory.
      ContentObjectBrowserAction.setContentBrowserFactory(null);
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(fEditorCloseListener);
      PlatformUI.getWorkbench().removeWindowListener(fEditorCloseListener);
    }
    // Listeners are removed before super.stop, so none fire into a stopped bundle.
    super.stop(context);
  }

  public CmIconCache getIconCache()
  {
    // The host may start this bundle before the workbench runs: the cache then comes with the first
    // request of the running workbench.
    if (fIconCache == null && PlatformUI.isWorkbenchRunning())
    {
      fIconCache = new CmIconCache();
    }
    return fIconCache;
  }

  /**
   * Returns the shared instance
   * @return the shared instance
   */
  public static ContentManagementUIPlugin getDefault()
  {
    return plugin;
  }

  public void openContentBrowser(Shell shell, ContentManagementSystem cms, String uri)
  {
    ContentEditorDialog.browseAWT(shell, cms, uri);
  }

  public void openContentCreator(Shell shell, ContentManagementSystem cms, Map<String, String> createUris)
  {
    ContentEditorDialog.creatorAWT(shell, cms, createUris);
  }

}
