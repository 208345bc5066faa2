package ch.veltavan.ivy.lookup.restricted;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Entry point for all case related services and contexts
 * 
 */
public class CaseScope
{
  /**
   * Providers are asked in insertion order and the first whose isProviderFor accepts the type
   * wins. Adding the same provider twice keeps two entries, and a remove drops only the first one.
   */
  private static List<IProjectManagerProvider<? extends IProjectManager>> sProviders = new ArrayList<IProjectManagerProvider<? extends IProjectManager>>();
  private static ICaseScopeProvider sCaseScopeProvider;
  
  /**
   * Installs the case scope provider
   * 
   * @param provider
   * @throws IllegalStateException if there is already another provider installed
   */
  public static void setCaseScopeProvider(ICaseScopeProvider provider)
  {
    // Passing null always succeeds, so null uninstalls the current provider and lets a new one be
    // set. Installing the same instance again still throws.
    if (provider != null && sCaseScopeProvider != null)
    {
      throw new IllegalStateException("A case scope provider is already installed");
    }
    
    sCaseScopeProvider = provider;
  }
  
  /**
   * Adds a project manager provider
   * @param <T>
   * @param provider
   */
  public static <T extends IProjectManager> void addProjectManagerProvider(IProjectManagerProvider<T> provider) 
  {
    sProviders.add(provider);
  }

  /**
   * Removes a project manager provider
   * 
   * @param <T>
   * @param provider
   */
  public static <T extends IProjectManager> void removeProjectManagerProvider(IProjectManagerProvider<T> provider) 
  {
    sProviders.remove(provider);
  }

  /**
   * Retrieves a manager of a type <T> belonging to the worker project of this case running under current thread.
   * <p>
   * If there is no case running, the <code>fallbackManager</code> is returned.
   * </p>
   * 
   * @param <T> type of manager, must extend <code>IProjectManager</code>
   * @param type type of desired <code>IProjectManager</code>
   * @param fallbackManager Manager working on the project that is used in case there is no top-level project
   * associated with the current project
   * @return manager of type <T> assembled to current top-level project or the project specified by the fallbackManager
   * @throws IllegalArgumentException, if the <code>type</code> is not known by the container
   */
  @SuppressWarnings("unchecked")
  public static <T extends IProjectManager> T getTopLevelProjectManager(Class<T> type, T fallbackManager)
      throws IllegalArgumentException 
  {
    if (sCaseScopeProvider == null)
    {
      return fallbackManager;
    }
    
    // Without a fallback manager the provider is asked with a null project.
    IProject project = sCaseScopeProvider.getTopLevelProject(fallbackManager != null ? fallbackManager.getProject() : null);
    if (project == null)
    {
      return fallbackManager;
    }
    
    for (IProjectManagerProvider<? extends IProjectManager> provider : sProviders) 
    {
      if (provider.isProviderFor(type))
      {
        return (T) provider.getProjectManagerFor(project, type);
      }
    }
    
    // Reached only when a case scope applies. With no provider or no top-level project the
    // fallback is returned, even for a type no provider knows.
    throw new IllegalArgumentException("No project manager provider installed for the type <" + type + ">");
  }
  
  /**
   * Indicates if a case is running under the current thread
   * 
   * @return whether there is a case running
   */
  public static boolean isActive()
  {
    // Unlike getTopLevelProjectManager, which falls back quietly, this throws when no provider is
    // installed.
    if (sCaseScopeProvider == null)
    {
      throw new IllegalStateException("No top level project provider installed");
    }
    
    return sCaseScopeProvider.isCaseRunning();
  }
}
