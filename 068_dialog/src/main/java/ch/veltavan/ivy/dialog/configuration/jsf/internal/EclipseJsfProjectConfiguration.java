/*
 * Exposes the managed beans, faces converters and validators of a project's faces configuration,
 * read through the JST JSF application config manager. Both fields are derived in the constructor
 * from the same Eclipse project of the process model version. Each getter maps a missing list to
 * an empty one and drops null entries. It then keeps only the entries whose class is a source type
 * found in this project's Java project, and wraps each kept entry in a small adapter that reads
 * values from the JST model.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.dialog.configuration.jsf.IFacesConverter;
import ch.veltavan.ivy.dialog.configuration.jsf.IFacesValidator;
import ch.veltavan.ivy.dialog.configuration.jsf.IManagedBean;
import ch.veltavan.ivy.dialog.configuration.jsf.JsfProjectConfiguration;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.inject.Inject;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jst.jsf.core.jsfappconfig.JSFAppConfigManager;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterClassType;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterType;
import org.eclipse.jst.jsf.facesconfig.emf.ManagedBeanClassType;
import org.eclipse.jst.jsf.facesconfig.emf.ManagedBeanType;
import org.eclipse.jst.jsf.facesconfig.emf.ValidatorClassType;
import org.eclipse.jst.jsf.facesconfig.emf.ValidatorType;

public class EclipseJsfProjectConfiguration extends JsfProjectConfiguration
{
  private final JSFAppConfigManager jsfAppConfigManager;
  private final IJavaProject javaProject;

  @Inject
  public EclipseJsfProjectConfiguration(IProcessModelVersion pmv)
  {
    super(pmv);
    jsfAppConfigManager = JSFAppConfigManager.getInstance(IProcessModelVersionInternal.of(pmv).getEclipseProject());
    javaProject = JavaCore.create(IProcessModelVersionInternal.of(pmv).getEclipseProject());
  }

  
  @Override
  public List<IManagedBean> getDeclaredManagedBeans()
  {
    // The manager can return null, which is turned into an empty list.
    List<ManagedBeanType> jstManagedBeans = jsfAppConfigManager.getManagedBeans();
    if (jstManagedBeans == null)
    {
      return Collections.emptyList();
    }

    // Yields null when the bean has no class element, and `isProjectDeclaredClass` rejects null.
    // Because of this, adapters are only built for entries that have a class element.
    Function<ManagedBeanType, String> className = t -> Optional.ofNullable(t.getManagedBeanClass())
            .map(ManagedBeanClassType::getTextContent)
            .orElse(null);
    return jstManagedBeans.stream()
            .filter(Objects::nonNull)
            .filter(mbean -> isProjectDeclaredClass(className.apply(mbean)))
            .map(JstManagedBean::new)
            .collect(Collectors.toList());
  }

  @Override
  public List<IFacesConverter> getDeclaredFacesConverters()
  {
    var jstConverters = jsfAppConfigManager.getConverters();
    if (jstConverters == null)
    {
      return Collections.emptyList();
    }

    Function<ConverterType, String> className = t -> Optional.ofNullable(t.getConverterClass())
            .map(ConverterClassType::getTextContent)
            .orElse(null);
    // Filters and wraps converters the same way as managed beans, keeping only those whose class
    // is declared as source in this project.
    return jstConverters.stream()
            .filter(Objects::nonNull)
            .filter(converter -> isProjectDeclaredClass(className.apply(converter)))
            .map(JstConverter::new)
            .collect(Collectors.toList());
  }

  @Override
  public List<IFacesValidator> getDeclaredFacesValidators()
  {
    var jstValidators = jsfAppConfigManager.getValidators();
    if (jstValidators == null)
    {
      return Collections.emptyList();
    }

    Function<ValidatorType, String> className = t -> Optional.ofNullable(t.getValidatorClass())
            .map(ValidatorClassType::getTextContent)
            .orElse(null);
    // Filters validators like managed beans; the lambda reaches the private constructor of the
    // nested adapter.
    return jstValidators.stream()
            .filter(Objects::nonNull)
            .filter(validator -> isProjectDeclaredClass(className.apply(validator)))
            .map(type -> new JstValidator(type))
            .collect(Collectors.toList());
  }

  /**
   * True only for a type found in the Java project that has a compilation unit. A type that exists
   * only in binary form, such as one from a jar, has none and is excluded. A null name gives false
   * without a lookup. Java model failures are rethrown as an `IvyRuntimeException`.
   */
  private boolean isProjectDeclaredClass(String className)
  {
    try
    {
      if (className == null)
      {
        return false;
      }
      
      IType type = javaProject.findType(className);
      if (type == null || type.getCompilationUnit() == null)
      {
        return false;
      }
      return true;
    }
    catch (JavaModelException ex)
    {
      throw new IvyRuntimeException("Error while testing if bean class is declared in project", ex);
    }
  }

  private static class JstManagedBean implements IManagedBean
  {
    private final ManagedBeanType jstManagedBean;

    public JstManagedBean(ManagedBeanType jstManagedBean)
    {
      API.checkParameterNotNull(jstManagedBean, "jstManagedBean");
      this.jstManagedBean = jstManagedBean;
    }

    @Override
    public String getName()
    {
      return jstManagedBean.getManagedBeanName().getTextContent();
    }

    @Override
    public String getClassName()
    {
      // The class element is present for every adapter created by `getDeclaredManagedBeans`,
      // because its filter requires it.
      return jstManagedBean.getManagedBeanClass().getTextContent();
    }

    @Override
    public String getScope()
    {
      return jstManagedBean.getManagedBeanScope().getTextContent();
    }

    @Override
    public boolean isEager()
    {
      return jstManagedBean.isEager();
    }
  }

  private static class JstConverter implements IFacesConverter
  {
    private final ConverterType jstConverter;

    public JstConverter(ConverterType jstConverter)
    {
      API.checkParameterNotNull(jstConverter, "jstConverter");
      this.jstConverter = jstConverter;
    }

    @Override
    public String getConverterId()
    {
      // A missing converter id is reported as an empty string rather than null.
      if (jstConverter.getConverterId() == null)
      {
        return "";
      }
      return jstConverter.getConverterId().getTextContent();
    }

    @Override
    public String getConverterClass()
    {
      return jstConverter.getConverterClass().getTextContent();
    }

    @Override
    public String getForClass()
    {
      // A missing for-class element is reported as an empty string, the same as a missing id.
      if (jstConverter.getConverterForClass() == null)
      {
        return "";
      }
      return jstConverter.getConverterForClass().getTextContent();
    }
  }

  private static class JstValidator implements IFacesValidator
  {

    private final ValidatorType jstValidator;

    private JstValidator(ValidatorType jstValidator)
    {
      API.checkParameterNotNull(jstValidator, "jstValidator");
      this.jstValidator = jstValidator;
    }

    @Override
    public String getValidatorId()
    {
      return jstValidator.getValidatorId().getTextContent();
    }

    @Override
    public String getValidatorClass()
    {
      return jstValidator.getValidatorClass().getTextContent();
    }

    @Override
    public String toString()
    {
      // Shows the validator by its class name, for example in logs and debuggers.
      return getValidatorClass();
    }
  }

}
