/*
 * Eclipse plugin lifecycle for the rule engine. The constructor fills the injected version service
 * manager from the global injector. start records this instance as the static default, starts that
 * manager and registers a workspace listener for post-change events. stop clears the default,
 * stops the manager and removes the listener before delegating to the superclass, so getDefault
 * returns null outside a started plugin.
 */
package ch.veltavan.ivy.rule.engine;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.rule.engine.internal.pmv.RuleVersionServiceManager;
import ch.veltavan.ivy.rule.engine.internal.resource.ResourceChangeListener;

import javax.inject.Inject;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class RuleEngineActivator extends Plugin
{
  public static final String PLUGIN_ID = "ch.veltavan.ivy.rule.engine";

  private static RuleEngineActivator plugin;
  
  private IResourceChangeListener fResourceChangeListener;
  @Inject
  private RuleVersionServiceManager fRuleVersionServiceManager;

  public RuleEngineActivator()
  {
    // Injection runs at construction, so fRuleVersionServiceManager is already set when start
    // calls it.
    DiCore.getGlobalInjector().injectMembers(this);
  }
  
  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    plugin = this;
    fRuleVersionServiceManager.start();
    addResourceChangeListener();
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    plugin = null;
    fRuleVersionServiceManager.stop();
    removeResourceChangeListener();
    super.stop(context);
  }

  public static RuleEngineActivator getDefault()
  {
    return plugin;
  }

  private void addResourceChangeListener()
  {
    // The listener is kept in a field so stop can remove this same instance from the workspace.
    fResourceChangeListener = DiCore.getGlobalInjector().getInstance(ResourceChangeListener.class);
    ResourcesPlugin.getWorkspace().addResourceChangeListener(fResourceChangeListener, IResourceChangeEvent.POST_CHANGE);
  }

  private void removeResourceChangeListener()
  {
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(fResourceChangeListener);
  }
}
