/*
 * Implements a JSF application for design-time rendering. Component, converter and validator
 * classes are registered by name, or converters by target class, and instances are created from
 * those names on demand. Every other property is plain state that is set and read back. Bindings
 * are never created.
 */
package ch.veltavan.ivy.pagedesigner.extensions.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.application.Application;
import javax.faces.application.NavigationHandler;
import javax.faces.application.StateManager;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.el.MethodBinding;
import javax.faces.el.PropertyResolver;
import javax.faces.el.ReferenceSyntaxException;
import javax.faces.el.ValueBinding;
import javax.faces.el.VariableResolver;
import javax.faces.event.ActionListener;
import javax.faces.validator.Validator;

/**
 * Application of the design-time faces context. It keeps what is set on it and the component,
 * converter and validator classes registered by name, and creates instances of those; it creates
 * nothing else (no bindings: the page is only rendered, never run).
 */
@SuppressWarnings("deprecation")
public class ApplicationStub extends Application {
  /**
   * Each registry maps a type, id or target class to a class name. The class is loaded only when
   * an instance is created, so a wrong name shows up at creation time, not at registration.
   */
  private final Map<String, String> componentClasses = new HashMap<>();
  private final Map<String, String> converterClasses = new HashMap<>();
  /**
   * Keyed by the exact target class: createConverter(Class) finds no converter registered for a
   * superclass or an interface.
   */
  private final Map<Class<?>, String> converterClassesByType = new HashMap<>();
  private final Map<String, String> validatorClasses = new HashMap<>();
  private ActionListener actionListener;
  /**
   * Read once when the stub is made, so a later change of the JVM default does not affect it.
   */
  private Locale defaultLocale = Locale.getDefault();
  /**
   * The id of the standard JSF HTML render kit.
   */
  private String defaultRenderKitId = "HTML_BASIC";
  private String messageBundle;
  private NavigationHandler navigationHandler;
  private PropertyResolver propertyResolver;
  private StateManager stateManager;
  private List<Locale> supportedLocales = new ArrayList<>();
  private VariableResolver variableResolver;
  private ViewHandler viewHandler;

  @Override
  public void addComponent(String componentType, String componentClass) {
    // Registering a type again replaces the earlier class name.
    componentClasses.put(componentType, componentClass);
  }

  @Override
  public void addConverter(Class<?> targetClass, String converterClass) {
    converterClassesByType.put(targetClass, converterClass);
  }

  @Override
  public void addConverter(String converterId, String converterClass) {
    converterClasses.put(converterId, converterClass);
  }

  @Override
  public void addValidator(String validatorId, String validatorClass) {
    validatorClasses.put(validatorId, validatorClass);
  }

  @Override
  public UIComponent createComponent(String componentType) throws FacesException {
    return (UIComponent) newInstance(componentClasses.get(componentType));
  }

  @Override
  public UIComponent createComponent(ValueBinding componentBinding, FacesContext context, String componentType)
          throws FacesException {
    // The binding and the context are ignored, so the component always comes from its registered
    // type.
    return createComponent(componentType);
  }

  @Override
  public Converter createConverter(Class<?> targetClass) {
    return (Converter) newInstance(converterClassesByType.get(targetClass));
  }

  @Override
  public Converter createConverter(String converterId) {
    return (Converter) newInstance(converterClasses.get(converterId));
  }

  @Override
  public Validator createValidator(String validatorId) throws FacesException {
    return (Validator) newInstance(validatorClasses.get(validatorId));
  }

  /**
   * An unregistered name gives null instead of an exception. Any failure to load or construct the
   * class, including a linkage error, is wrapped in a FacesException. The class needs a
   * no-argument constructor that can be accessed here.
   */
  private static Object newInstance(String className) {
    if (className == null) {
      return null;
    }
    try {
      // Class.forName here uses the class loader of this class.
      return Class.forName(className).getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException | LinkageError ex) {
      throw new FacesException("Cannot create " + className, ex);
    }
  }

  @Override
  public MethodBinding createMethodBinding(String ref, Class<?>[] params) throws ReferenceSyntaxException {
    // Method and value bindings are always null, because the page is only rendered.
    return null;
  }

  @Override
  public ValueBinding createValueBinding(String ref) throws ReferenceSyntaxException {
    return null;
  }

  @Override
  public ActionListener getActionListener() {
    return actionListener;
  }

  @Override
  public Iterator<String> getComponentTypes() {
    // The read-only view wraps the live key set, so remove on the iterator throws, and registering
    // during the iteration fails.
    return Collections.unmodifiableSet(componentClasses.keySet()).iterator();
  }

  @Override
  public Iterator<String> getConverterIds() {
    return Collections.unmodifiableSet(converterClasses.keySet()).iterator();
  }

  @Override
  public Iterator<Class<?>> getConverterTypes() {
    return Collections.unmodifiableSet(converterClassesByType.keySet()).iterator();
  }

  @Override
  public Locale getDefaultLocale() {
    return defaultLocale;
  }

  @Override
  public String getDefaultRenderKitId() {
    return defaultRenderKitId;
  }

  @Override
  public String getMessageBundle() {
    return messageBundle;
  }

  @Override
  public NavigationHandler getNavigationHandler() {
    return navigationHandler;
  }

  @Override
  public PropertyResolver getPropertyResolver() {
    return propertyResolver;
  }

  @Override
  public StateManager getStateManager() {
    return stateManager;
  }

  @Override
  public Iterator<Locale> getSupportedLocales() {
    // The read-only view wraps the current list, so remove on the iterator throws.
    return Collections.unmodifiableList(supportedLocales).iterator();
  }

  @Override
  public Iterator<String> getValidatorIds() {
    return Collections.unmodifiableSet(validatorClasses.keySet()).iterator();
  }

  @Override
  public VariableResolver getVariableResolver() {
    return variableResolver;
  }

  @Override
  public ViewHandler getViewHandler() {
    return viewHandler;
  }

  @Override
  public void setActionListener(ActionListener listener) {
    this.actionListener = listener;
  }

  @Override
  public void setDefaultLocale(Locale locale) {
    this.defaultLocale = locale;
  }

  @Override
  public void setDefaultRenderKitId(String renderKitId) {
    this.defaultRenderKitId = renderKitId;
  }

  @Override
  public void setMessageBundle(String bundle) {
    this.messageBundle = bundle;
  }

  @Override
  public void setNavigationHandler(NavigationHandler handler) {
    this.navigationHandler = handler;
  }

  @Override
  public void setPropertyResolver(PropertyResolver resolver) {
    this.propertyResolver = resolver;
  }

  @Override
  public void setStateManager(StateManager manager) {
    this.stateManager = manager;
  }

  @Override
  public void setSupportedLocales(Collection<Locale> locales) {
    // The locales are copied, so later changes to the caller's collection do not show here. A null
    // collection throws a NullPointerException.
    this.supportedLocales = new ArrayList<>(locales);
  }

  @Override
  public void setVariableResolver(VariableResolver resolver) {
    this.variableResolver = resolver;
  }

  @Override
  public void setViewHandler(ViewHandler handler) {
    this.viewHandler = handler;
  }
}
