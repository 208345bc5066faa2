package ch.veltavan.ivy.dialog.jsf.config.validation.el.impl;

import ch.veltavan.ivy.dialog.jsf.config.IFacesConverter;
import ch.veltavan.ivy.dialog.jsf.config.IFacesValidator;
import ch.veltavan.ivy.dialog.jsf.config.IManagedBean;
import ch.veltavan.ivy.dialog.jsf.config.internal.JsfProjectConfiguration;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ManagedBean;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.java.config.index.JavaClassName;

import java.util.List;

/**
 * Wraps the {@link JsfProjectConfiguration} to get the visible jsf related
 * things.
 */
public class IvyProjectDesigntimeConfig
{
  private final JsfProjectConfiguration config;
  private final TypeRepository types;

  private IvyProjectDesigntimeConfig(TypeRepository types, JsfProjectConfiguration config)
  {
    this.types = types;
    this.config = config;
  }

  /**
   * Loads the JsfProjectConfiguration from the java index of the given type repository.
   */
  public static IvyProjectDesigntimeConfig of(TypeRepository types)
  {
    // Each call builds a new configuration from the repository's java index.
    var config = new JsfProjectConfiguration(types.javaIndex());
    return new IvyProjectDesigntimeConfig(types, config);
  }

  /**
   * Returns the converted managed beans from the settings.
   */
  public List<ManagedBean> getVisibleManagedBeans()
  {
    // One declared bean whose class is missing from the type repository makes the whole call
    // throw.
    return config.declaredManagedBeans().map(this::toManagedBean).toList();
  }

  /**
   * Returns the declared faces converters.
   */
  public List<IFacesConverter> getVisibleFacesConverters()
  {
    return config.declaredFacesConverters().toList();
  }

  /**
   * Returns the declared faces validators.
   */
  public List<IFacesValidator> getVisibleFacesValidators()
  {
    return config.declaredFacesValidators().toList();
  }

  private ManagedBean toManagedBean(IManagedBean mb)
  {
    return types.findByName(JavaClassName.of(mb.getClassName()))
            .map(type -> new ManagedBean(mb.getName(), type, mb.getScope() != null
                    && !mb.getScope().isEmpty()
                    && !"dependent".equals(mb.getScope())))
            .orElseThrow(() -> new RuntimeException("Failed to load managed bean class '" + mb.getClassName() + "'"));
  }
}
