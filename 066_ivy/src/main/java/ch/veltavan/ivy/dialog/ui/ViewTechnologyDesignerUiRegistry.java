/*
 * Process-wide singleton that maps identifiers to view technology designer UIs. Backing it with
 * ConcurrentHashMap lets registration and lookup run on different threads, and rejects null
 * identifiers or values with NullPointerException.
 */
package ch.veltavan.ivy.dialog.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This registry provides access to all available view technologies within the workspace.
 * <p/>
 * View technologies can be registered with the {@link #registerViewTechnology(String, IViewTechnologyDesignerUi)}  
 * method.
 */
public class ViewTechnologyDesignerUiRegistry
{
  private static final ViewTechnologyDesignerUiRegistry SINGLETON = new ViewTechnologyDesignerUiRegistry();
  
  private Map<String, IViewTechnologyDesignerUi> viewTechnologyDesignerRegistry = new ConcurrentHashMap<String, IViewTechnologyDesignerUi>();
  
  private ViewTechnologyDesignerUiRegistry()
  {
    // hidden constructor
  }
  
  public void registerViewTechnology(String viewTechnologyIdentifier,
      IViewTechnologyDesignerUi viewTechnologyDesigner)
  {
    // Registering an existing identifier replaces the earlier entry.
    viewTechnologyDesignerRegistry.put(viewTechnologyIdentifier, viewTechnologyDesigner);
  }
  
  public List<IViewTechnologyDesignerUi> getRegisteredViewTechnologies()
  {
    // Returns a snapshot copy in no defined order, so callers may modify it without affecting the
    // registry.
    return new ArrayList<IViewTechnologyDesignerUi>(viewTechnologyDesignerRegistry.values());
  }
  
  public IViewTechnologyDesignerUi getViewTechnology(String viewTechnologyIdentifier)
  {
    // Returns null for an identifier that was never registered.
    return viewTechnologyDesignerRegistry.get(viewTechnologyIdentifier);
  }
  
  public static ViewTechnologyDesignerUiRegistry getInstance()
  {
    return SINGLETON;
  }
  
}
