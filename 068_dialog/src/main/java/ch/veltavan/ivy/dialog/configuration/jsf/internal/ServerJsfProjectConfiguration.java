/*
 * Builds the JSF configuration of one project version by finding the project's classes that carry
 * the JSF ManagedBean, FacesConverter or FacesValidator annotation. Each found class is wrapped in
 * a small adapter that answers the configuration interface from that class and its annotation. The
 * constructor sets up the annotated-type lookup for the version's project once. Each getter call
 * then asks that lookup again and returns a new list. An empty list results when no class carries
 * the annotation.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.jsf.IFacesConverter;
import ch.veltavan.ivy.dialog.configuration.jsf.IFacesValidator;
import ch.veltavan.ivy.dialog.configuration.jsf.IManagedBean;
import ch.veltavan.ivy.dialog.configuration.jsf.JsfProjectConfiguration;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.restricted.AnnotatedTypes;

import jakarta.inject.Inject;

import java.util.List;
import java.util.stream.Collectors;

import javax.faces.bean.ManagedBean;
import javax.faces.convert.FacesConverter;
import javax.faces.validator.FacesValidator;

import org.apache.commons.lang3.StringUtils;

public class ServerJsfProjectConfiguration extends JsfProjectConfiguration
{
  /**
   * Annotation lookup over the types of the project behind the version given to the constructor;
   * all three getters share it.
   */
  private final AnnotatedTypes projectTypes;

  @Inject
  public ServerJsfProjectConfiguration(IProcessModelVersion pmv)
  {
    super(pmv);
    this.projectTypes = new AnnotatedTypes(IJavaConfiguration.of(pmv.project()));
  }

  @Override
  public List<IManagedBean> getDeclaredManagedBeans()
  {
    // Each class becomes one adapter. A class that lacks the annotation makes the factory throw
    // IllegalStateException, which ends the whole call.
    return projectTypes.getAnnotatedWith(ManagedBean.class).stream()
            .map(ServerManagedBean::createFromClass)
            .collect(Collectors.toList());
  }

  @Override
  public List<IFacesConverter> getDeclaredFacesConverters()
  {
    return projectTypes.getAnnotatedWith(FacesConverter.class).stream()
            .map(ServerFacesConverter::createFromClass)
            .collect(Collectors.toList());
  }

  @Override
  public List<IFacesValidator> getDeclaredFacesValidators()
  {
    return projectTypes.getAnnotatedWith(FacesValidator.class).stream()
            .map(ServerFacesValidator::createFromClass)
            .collect(Collectors.toList());
  }
  
  /**
   * Exposes one annotated class as a managed bean. The scope is worked out once at construction,
   * while eager, name and class name are read from the annotation or class on each call.
   */
  static final class ServerManagedBean implements IManagedBean
  {
    private final Class<?> managedBeanClass;
    private final ManagedBean managedBeanAnnotation;
    private final String shortScopeName;
    
    /**
     * The check turns a class without the annotation into a clear IllegalStateException, so
     * getAnnotation's null never reaches the constructor.
     */
    static IManagedBean createFromClass(Class<?> managedBeanClass)
    {
      var annotationType = ManagedBean.class;
      ManagedBean managedBeanAnnotation = managedBeanClass.getAnnotation(annotationType);
      if (managedBeanAnnotation == null)
      {
        throw new IllegalStateException(managedBeanClass.getName()+" has no "+annotationType.getName()+" annotation");
      }
      return new ServerManagedBean(managedBeanClass, managedBeanAnnotation);
    }
  
    private ServerManagedBean(Class<?> managedBeanClass, ManagedBean managedBeanAnnotation)
    {
      this.managedBeanClass = managedBeanClass;
      this.managedBeanAnnotation = managedBeanAnnotation;
      // Scope is resolved from the class only once and cached, so getScope does no further lookup.
      this.shortScopeName = ManagedBeanScopeResolver.resolveScope(managedBeanClass);
    }
    
    @Override
    public boolean isEager()
    {
      return managedBeanAnnotation.eager();
    }

    @Override
    public String getScope()
    {
      return shortScopeName;
    }

    @Override
    public String getName()
    {
      // An explicit annotation name wins. Otherwise the simple class name is uncapitalized, so
      // class OrderBean with no name gives "orderBean".
      if (StringUtils.isNotEmpty(managedBeanAnnotation.name()))
      {
        return managedBeanAnnotation.name();
      }
      return StringUtils.uncapitalize(managedBeanClass.getSimpleName());
    }

    @Override
    public String getClassName()
    {
      return managedBeanClass.getName();
    }
  }
  
  /**
   * Exposes one FacesConverter-annotated class, with id and target type taken from the annotation.
   */
  private static final class ServerFacesConverter implements IFacesConverter
  {
    private final Class<?> facesConverterClass;
    private final FacesConverter facesConverterAnnotation;

    static IFacesConverter createFromClass(Class<?> facesConverterClass)
    {
      var annotationType = FacesConverter.class;
      FacesConverter facesConverterAnnotation = facesConverterClass.getAnnotation(annotationType);
      if (facesConverterAnnotation == null)
      {
        // Fails fast so the adapter is never built without an annotation to read from.
        throw new IllegalStateException(facesConverterClass.getName()+" has no "+annotationType+" annotation");
      }
      return new ServerFacesConverter(facesConverterClass, facesConverterAnnotation);
    }
  
    private ServerFacesConverter(Class<?> facesConverterClass, FacesConverter facesConverterAnnotation)
    {
      this.facesConverterClass = facesConverterClass;
      this.facesConverterAnnotation = facesConverterAnnotation;
    }
    
    @Override
    public String getConverterId()
    {
      // A converter registered only by target type has no value, and an empty id is returned then.
      if (StringUtils.isNotEmpty(facesConverterAnnotation.value()))
      {
        return facesConverterAnnotation.value();
      }
      return "";
    }

    @Override
    public String getConverterClass()
    {
      return facesConverterClass.getName();
    }

    @Override
    public String getForClass()
    {
      // Name of the annotation's forClass. With the JSF default of Object.class this gives
      // "java.lang.Object".
      return facesConverterAnnotation.forClass().getName();
    }
  }
  
  /**
   * Exposes one FacesValidator-annotated class, with the id taken directly from the annotation's
   * value.
   */
  private static final class ServerFacesValidator implements IFacesValidator
  {
    private final Class<?> validatorClass;
    private final FacesValidator validatorAnnotation;

    static ServerFacesValidator createFromClass(Class<?> validatorClass)
    {
      var annotationType = FacesValidator.class;
      FacesValidator validatorAnnotation = validatorClass.getAnnotation(annotationType);
      if (validatorAnnotation == null)
      {
        throw new IllegalStateException(validatorClass.getName()+" has no "+annotationType+" annotation");
      }
      return new ServerFacesValidator(validatorClass, validatorAnnotation);
    }
  
    public ServerFacesValidator(Class<?> validatorClass, FacesValidator validatorAnnotation)
    {
      this.validatorClass = validatorClass;
      this.validatorAnnotation = validatorAnnotation;
    }
    
    @Override
    public String getValidatorId()
    {
      // No fallback applies here, so a validator without a value gives the annotation's empty
      // default.
      return validatorAnnotation.value();
    }

    @Override
    public String getValidatorClass()
    {
      return validatorClass.getName();
    }
  }
}
