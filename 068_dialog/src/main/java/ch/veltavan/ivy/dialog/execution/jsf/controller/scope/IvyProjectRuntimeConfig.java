/*
 * Exposes the managed beans, converters and validators of one project version to MyFaces as a
 * RuntimeConfig. It also keeps its own indexes of converters by id and by target class, and of
 * validators by id. The constructor builds the configuration, and it is rebuilt whenever the
 * project's class loader differs from the one recorded at the last build, which every lookup
 * checks first. A rebuild empties everything, copies the global managed beans of the current
 * FacesContext, and then adds the project's beans, converters and validators.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.scope;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionScoped;
import ch.veltavan.ivy.dialog.configuration.jsf.IFacesConverter;
import ch.veltavan.ivy.dialog.configuration.jsf.IFacesValidator;
import ch.veltavan.ivy.dialog.configuration.jsf.IManagedBean;
import ch.veltavan.ivy.dialog.configuration.jsf.JsfProjectConfiguration;
import ch.veltavan.ivy.java.IClassLoaderHolder;
import ch.veltavan.ivy.java.IJavaConfiguration;

import jakarta.inject.Inject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.faces.context.FacesContext;
import javax.faces.convert.FacesConverter;

import org.apache.commons.lang3.StringUtils;
import org.apache.myfaces.config.RuntimeConfig;
import org.apache.myfaces.config.element.Converter;
import org.apache.myfaces.config.element.ManagedBean;
import org.apache.myfaces.config.impl.digester.elements.ConverterImpl;
import org.apache.myfaces.config.impl.digester.elements.ManagedBeanImpl;
import org.apache.myfaces.shared.util.ClassUtils;

/**
 * A RuntimeConfig to represent those classes declared in an Ivy context (namely in an Ivy project).
 */
@ProcessModelVersionScoped
public class IvyProjectRuntimeConfig extends RuntimeConfig {

  private final IProcessModelVersion pmv;
  /**
   * Class loader recorded at the end of the last rebuild; it is compared with equals against the
   * project's current loader.
   */
  private ClassLoader currentClassLoader;
  private final JsfProjectConfiguration jsfProjectConfiguration;

  /**
   * These indexes are filled only by a rebuild and emptied only by purge.
   */
  private final Map<String, IFacesConverter> convertersForId = new ConcurrentHashMap<>();
  private final Map<Class<?>, IFacesConverter> convertersForClass = new ConcurrentHashMap<>();
  private final Map<String, IFacesValidator> validatorsForId = new ConcurrentHashMap<>();

  @Inject
  public IvyProjectRuntimeConfig(JsfProjectConfiguration jsfProjectConfiguration,
          IProcessModelVersion pmv) {
    this.jsfProjectConfiguration = jsfProjectConfiguration;
    this.pmv = pmv;
    // Building here records the class loader, so the first lookup does not build again unless the
    // loader has changed since.
    reloadConfiguration();
  }

  private void addManagedBeans(JsfProjectConfiguration projectConfig) {
    for (var managedBean : projectConfig.getVisibleManagedBeans()) {
      super.addManagedBean(managedBean.getName(), toMyFaceManagedBean(managedBean));
    }
  }

  private void addFacesConverters(JsfProjectConfiguration projectConfig) {
    for (var facesConverter : projectConfig.getVisibleFacesConverters()) {
      super.addConverterConfiguration(facesConverter.getConverterClass(),
              toMyFaceConverter(facesConverter));

      if (!StringUtils.isBlank(facesConverter.getConverterId())) {
        convertersForId.put(facesConverter.getConverterId(), facesConverter);
      }
      if (!StringUtils.isBlank(facesConverter.getForClass())) {
        // The index key is the forClass of the converter's @FacesConverter annotation, not the
        // configured string, which only decides whether an entry is made.
        var fqnForClass = getFullyQualifiedClassNameOfTheForClassAttribute(facesConverter);
        var converterForClass = ClassUtils.simpleClassForName(fqnForClass);
        convertersForClass.put(converterForClass, facesConverter);
      }
    }
  }

  private void addFacesValidators(JsfProjectConfiguration projectConfig) {
    for (var facesValidator : projectConfig.getVisibleFacesValidators()) {
      // Validators sharing an id overwrite each other, so the last one listed wins.
      validatorsForId.put(facesValidator.getValidatorId(), facesValidator);
    }
  }

  private static ManagedBean toMyFaceManagedBean(IManagedBean managedBean) {
    var mBean = new ManagedBeanImpl();
    mBean.setName(managedBean.getName());
    // Eager is stored as the string "true" or "false".
    mBean.setEager(Boolean.toString(managedBean.isEager()));
    mBean.setBeanClass(managedBean.getClassName());

    // The scopes "application" and "session" become EL expressions naming the custom scopes, e.g.
    // "session" becomes "#{ivyProjectSessionScope}". Any other scope string is passed through
    // unchanged.
    if ("application".equals(managedBean.getScope())) {
      mBean.setScope("#{" + IvyApplicationScope.SCOPE_NAME + "}");
    } else if ("session".equals(managedBean.getScope())) {
      mBean.setScope("#{" + IvySessionScope.SCOPE_NAME + "}");
    } else {
      mBean.setScope(managedBean.getScope());
    }

    return mBean;
  }

  private static Converter toMyFaceConverter(IFacesConverter facesConverter) {
    var converter = new ConverterImpl();
    converter.setConverterId(facesConverter.getConverterId());
    converter.setConverterClass(facesConverter.getConverterClass());
    // The MyFaces for-class is always taken from the converter class's annotation, whatever the
    // configured for-class value is.
    var fqnForClass = getFullyQualifiedClassNameOfTheForClassAttribute(facesConverter);
    converter.setForClass(fqnForClass);
    return converter;
  }

  private static String getFullyQualifiedClassNameOfTheForClassAttribute(
          IFacesConverter facesConverter) {
    Class<?> converterClass = ClassUtils.simpleClassForName(facesConverter.getConverterClass());
    var facesConverterAnnotation = converterClass.getAnnotation(FacesConverter.class);
    String fqnForClass = facesConverterAnnotation.forClass().getName();
    return fqnForClass;
  }

  private void copyGlobalRuntimeConfig() {
    FacesContext context = FacesContext.getCurrentInstance();
    // Without a current FacesContext only the project's own entries are loaded.
    if (context == null) {
      return;
    }

    RuntimeConfig globalRuntimeConfig = RuntimeConfig.getCurrentInstance(context
            .getExternalContext());

    for (var entry : globalRuntimeConfig.getManagedBeans().entrySet()) {
      // Global beans are added before the project beans.
      super.addManagedBean(entry.getKey(), entry.getValue());
    }
  }

  @Override
  public ManagedBean getManagedBean(String name) {
    reloadConfigIfClassLoaderIsNotUpToDate();
    return super.getManagedBean(name);
  }

  @Override
  public Map<String, ManagedBean> getManagedBeans() {
    reloadConfigIfClassLoaderIsNotUpToDate();
    return super.getManagedBeans();
  }

  @Override
  public Converter getConverterConfiguration(String converterClassName) {
    reloadConfigIfClassLoaderIsNotUpToDate();
    return super.getConverterConfiguration(converterClassName);
  }

  private void reloadConfigIfClassLoaderIsNotUpToDate() {
    // The holder is fetched before taking the lock. The comparison and rebuild run under the
    // instance lock, so concurrent lookups rebuild once per loader change.
    IClassLoaderHolder classLoaderHolder = getClassLoaderHolder();
    synchronized (this) {
      var projectClassLoader = classLoaderHolder.getClassLoader();
      if (projectClassLoader.equals(currentClassLoader)) {
        return;
      }

      reloadConfiguration();
    }
  }

  private IClassLoaderHolder getClassLoaderHolder() {
    return IJavaConfiguration.of(pmv.project()).getClassLoaderHolder();
  }

  private void reloadConfiguration() {
    purge();
    copyGlobalRuntimeConfig();
    addManagedBeans(jsfProjectConfiguration);
    addFacesConverters(jsfProjectConfiguration);
    addFacesValidators(jsfProjectConfiguration);
    // The loader is recorded last, so a rebuild that throws partway leaves the old loader recorded
    // and the next lookup retries.
    currentClassLoader = getClassLoaderHolder().getClassLoader();
  }

  /**
   * Also empties the converter indexes for id and for-class and the validator index.
   */
  @Override
  public void purge() {
    super.purge();
    convertersForId.clear();
    convertersForClass.clear();
    validatorsForId.clear();
  }

  public IFacesConverter getConverterById(String converterId) {
    reloadConfigIfClassLoaderIsNotUpToDate();
    return convertersForId.get(converterId);
  }

  public IFacesConverter getConverterByForClass(Class<?> forClass) {
    reloadConfigIfClassLoaderIsNotUpToDate();
    return convertersForClass.get(forClass);
  }

  public IFacesValidator getValidatorById(String validatorId) {
    reloadConfigIfClassLoaderIsNotUpToDate();
    return validatorsForId.get(validatorId);
  }

  public Set<String> getValidatorIds() {
    reloadConfigIfClassLoaderIsNotUpToDate();
    // The returned set is a live view of the index, and a later rebuild clears and refills it.
    return validatorsForId.keySet();
  }
}
