// Stand-in for the Eclipse JSF tooling core bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.jsfappconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.core.jsfappconfig.internal.IJSFAppConfigLocatorProvider;
import org.eclipse.jst.jsf.core.jsfappconfig.internal.IJSFAppConfigManager;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterType;
import org.eclipse.jst.jsf.facesconfig.emf.FacesConfigType;
import org.eclipse.jst.jsf.facesconfig.emf.ManagedBeanType;
import org.eclipse.jst.jsf.facesconfig.emf.ValidatorType;

/**
 * The JSF application configuration of a project: one manager per project, which starts the
 * locaters of every registered {@link IJSFAppConfigLocatorProvider} and gathers the models of
 * their providers.
 */
public class JSFAppConfigManager implements IJSFAppConfigManager
{
  private static final Map<IProject, JSFAppConfigManager> INSTANCES = new ConcurrentHashMap<>();

  private final IProject project;
  private final List<IJSFAppConfigLocater> locaters = new ArrayList<>();

  private JSFAppConfigManager(IProject project)
  {
    this.project = project;
  }

  /** the manager of the project, created and started on first use */
  public static JSFAppConfigManager getInstance(IProject project)
  {
    if (project == null)
    {
      return null;
    }
    JSFAppConfigManager manager = INSTANCES.get(project);
    if (manager != null)
    {
      return manager;
    }
    synchronized (INSTANCES)
    {
      manager = INSTANCES.get(project);
      if (manager == null)
      {
        manager = new JSFAppConfigManager(project);
        manager.startLocating();
        INSTANCES.put(project, manager);
      }
      return manager;
    }
  }

  private void startLocating()
  {
    for (IJSFAppConfigLocatorProvider locatorProvider : ServiceLoader.load(IJSFAppConfigLocatorProvider.class))
    {
      for (IJSFAppConfigLocater locater : locatorProvider.getLocators())
      {
        locater.setJSFAppConfigManager(this);
        locater.startLocating();
        locaters.add(locater);
      }
    }
  }

  @Override
  public IProject getProject()
  {
    return project;
  }

  @Override
  public List<ManagedBeanType> getManagedBeans()
  {
    return gather(FacesConfigType::getManagedBean);
  }

  @Override
  public List<ConverterType> getConverters()
  {
    return gather(FacesConfigType::getConverter);
  }

  @Override
  public List<ValidatorType> getValidators()
  {
    return gather(FacesConfigType::getValidator);
  }

  private <T> List<T> gather(Function<FacesConfigType, List<T>> elements)
  {
    List<T> all = new ArrayList<>();
    for (IJSFAppConfigLocater locater : locaters)
    {
      for (IJSFAppConfigProvider provider : locater.getJSFAppConfigProviders())
      {
        FacesConfigType model = provider.getFacesConfigModel();
        if (model != null)
        {
          all.addAll(elements.apply(model));
        }
      }
    }
    return all;
  }
}
