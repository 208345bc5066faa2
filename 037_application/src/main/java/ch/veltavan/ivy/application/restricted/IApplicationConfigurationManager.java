/*
 * Gives access to the process models and process model versions of the application configuration:
 * lookups by key or name, listeners, a delegator, per-thread style current application and PMV
 * accessors, and counts. Callers obtain it through instance(), which asks the global Guice
 * injector for the binding, so every static caller shares whatever object that injector hands out.
 */
package ch.veltavan.ivy.application.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationDelegator;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;

import com.google.inject.ImplementedBy;

import java.util.List;

@SuppressWarnings("restriction")
@ImplementedBy(ApplicationConfigurationManager.class)
public interface IApplicationConfigurationManager extends IManager
{
  /**
   * The key is a plain Object, so type checking of the identifier happens only inside the
   * implementation.
   */
  public IProcessModel getProcessModel(Object processModelIdOrName);
  public IProcessModelVersion getProcessModelVersion(Object processModelVersionIdOrName);
  /**
   * Same lookup as above, but resolved within the given persistent transaction.
   */
  public IProcessModelVersion getProcessModelVersion(IPersistentTransaction persistentTransaction, Object pmid);
  public IProcessModelVersion findProcessModelVersion(String pmName, String pmvVersion, int version);
  
  public void addApplicationConfigurationListener(IApplicationConfigurationListener listener);
  public void removeApplicationConfigurationListener(IApplicationConfigurationListener listener);
  public void setApplicationConfigurationDelegator(IApplicationConfigurationDelegator delegator);

  public List<IProcessModelVersion> getProcessModelVersions();
  public IResourcePersistencyService getResourcePersistencyService();
  
  public List<ILifecycle> getProcessModelVersionServices();
  void deleteApplicationDirectoriesDuringShutdown();
  /**
   * The push and pop methods for the current application and the current PMV come in matching
   * pairs; the getters read the value that was pushed.
   */
  void pushCurrentApplication(IApplication application);
  void popCurrentApplication();
  IApplication getCurrentApplication();
  
  void pushCurrentProcessModelVersion(IProcessModelVersion pmv);
  void popCurentProcessModelVersion();
  IProcessModelVersion getCurrentProcessModelVersion();
  
  long countProcessModels();
  long countProcessModelVersions();
  long countProcessModelVersionInReleaseState(ReleaseState releaseState);
  IClusterManager getClusterManager();

  public static IApplicationConfigurationManager instance()
  {
    // The result is also cast to ApplicationConfigurationManager by
    // ProcessModelVersionMapper.from(IProject), so binding a different implementation here would
    // make that cast fail.
    return DiCore.getGlobalInjector().getInstance(IApplicationConfigurationManager.class);
  }
}
