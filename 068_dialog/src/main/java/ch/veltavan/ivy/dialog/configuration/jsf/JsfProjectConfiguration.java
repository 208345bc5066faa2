package ch.veltavan.ivy.dialog.configuration.jsf;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionScopeUtil;
import ch.veltavan.ivy.dialog.configuration.jsf.internal.EclipseJsfProjectConfiguration;
import ch.veltavan.ivy.dialog.configuration.jsf.internal.ServerJsfProjectConfiguration;
import ch.veltavan.ivy.server.restricted.EngineMode;

import com.google.inject.ProvidedBy;
import com.google.inject.Provider;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * JSF project configuration.
 * <p>
 * Contains visible JSF managed beans, converters and validators.
 */
@ProvidedBy(JsfProjectConfiguration.MyProvider.class)
public abstract class JsfProjectConfiguration
{
  private final IProcessModelVersion pmv;

  /**
   * Chooses the implementation by engine mode: the Eclipse-based one inside the designer, the
   * server one otherwise.
   */
  public static class MyProvider implements Provider<JsfProjectConfiguration>
  {
    @Inject
    private DiInjector injector;

    @Override
    public JsfProjectConfiguration get()
    {
      if (EngineMode.isEmbeddedInDesigner())
      {
        return injector.getInstance(EclipseJsfProjectConfiguration.class);
      }
      else
      {
        return injector.getInstance(ServerJsfProjectConfiguration.class);
      }
    }
  }

  /**
   * The process model version is used only to find the configurations of required projects.
   */
  protected JsfProjectConfiguration(IProcessModelVersion pmv)
  {
    this.pmv = pmv;
  }

  /**
   * List of managed beans that are declared in this project.
   * @return Declared managed beans
   */
  public abstract List<IManagedBean> getDeclaredManagedBeans();

  /**
   * List of visible managed beans that are declared in this project and in all required projects.
   * @return Visible managed beans
   */
  public List<IManagedBean> getVisibleManagedBeans()
  {
    // The declared list is copied, so the list a subclass returns is never changed. This project's
    // beans come first. Duplicates across projects are not removed.
    ArrayList<IManagedBean> beans = new ArrayList<>(getDeclaredManagedBeans());

    // Required projects are visited in the iteration order of the returned Set.
    for (JsfProjectConfiguration requiredProjectConfig : getAllRequiredProjectConfiguration())
    {
      beans.addAll(requiredProjectConfig.getDeclaredManagedBeans());
    }

    return beans;
  }

  /**
   * List of converters that are declared in this project.
   * @return Declared converters
   */
  public abstract List<IFacesConverter> getDeclaredFacesConverters();

  /**
   * List of visible converters that are declared in this project and in all required projects.
   * @return Visible converters
   */
  public List<IFacesConverter> getVisibleFacesConverters()
  {
    // Same merge as for managed beans: copy, own entries first, no duplicate removal.
    ArrayList<IFacesConverter> converters = new ArrayList<>(getDeclaredFacesConverters());

    for (JsfProjectConfiguration requiredProjectConfig : getAllRequiredProjectConfiguration())
    {
      converters.addAll(requiredProjectConfig.getDeclaredFacesConverters());
    }

    return converters;
  }

  /**
   * List of validators that are declared in this project.
   * @return Declared validators
   */
  public abstract List<IFacesValidator> getDeclaredFacesValidators();

  /**
   * List of visible validators that are declared in this project and in all required projects.
   * @return Visible validators
   */
  public List<IFacesValidator> getVisibleFacesValidators()
  {
    // Same merge as for managed beans: copy, own entries first, no duplicate removal.
    ArrayList<IFacesValidator> validators = new ArrayList<>(getDeclaredFacesValidators());

    for (JsfProjectConfiguration requiredProjectConfig : getAllRequiredProjectConfiguration())
    {
      validators.addAll(requiredProjectConfig.getDeclaredFacesValidators());
    }

    return validators;
  }

  private Set<JsfProjectConfiguration> getAllRequiredProjectConfiguration()
  {
    return ProcessModelVersionScopeUtil.getAllRequiredScopeObjects(pmv, JsfProjectConfiguration.class);
  }
}
