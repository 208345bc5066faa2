/*
 * Acts as an ELResolver that stands in for a form's runtime variables during validation. A null
 * base means the first identifier of an expression: data, ivy, logic, a few ignored names, and
 * configured managed beans are answered here, and any other name is left to later resolvers.
 * Properties on logic are accepted when they match the dialog's event or method names. Method
 * calls on logic must match a DialogMethodStart signature by name and parameter types. Anything
 * under UnknownBean is accepted without checks. Writes and type queries are not handled.
 */
package ch.veltavan.ivy.dialog.form.validation.component;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.execution.jsf.controller.scope.IvyProjectRuntimeConfig;
import ch.veltavan.ivy.dialog.execution.jsf.data.DialogDataHandle;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogMethodStart;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.beans.FeatureDescriptor;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;

public class FormElResolver extends ELResolver {

  private final IProjectUserDialog dialog;

  public FormElResolver(IProjectUserDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public Object getValue(ELContext context, Object base, Object property) throws NullPointerException, PropertyNotFoundException, ELException {
    if (base == null) {
      if ("data".equals(property)) {
        context.setPropertyResolved(true);
        // Returns the dialog's real data object, so the standard bean resolution checks later
        // segments against its actual type.
        return new DialogDataHandle(dialog).getData();
      }
      if ("ivy".equals(property)) {
        context.setPropertyResolved(true);
        return new FormIvy();
      }
      if ("logic".equals(property)) {
        context.setPropertyResolved(true);
        return new FormLogic();
      }
      // Ignored names map to an UnknownBean placeholder, and every property or method below it is
      // then accepted.
      if (UnknownBean.IGNORED_BEANS.contains(property)) {
        context.setPropertyResolved(true);
        return new UnknownBean();
      }
      // Managed beans come from the runtime config and are built with their no-argument
      // constructor. If construction fails, an UnknownBean is returned, so the expression still
      // counts as resolved.
      var config = DiCore.getGlobalInjector().getInstance(IvyProjectRuntimeConfig.class);
      var managedBean = config.getManagedBeans().get(property);
      if (managedBean != null) {
        context.setPropertyResolved(true);
        try {
          return managedBean.getManagedBeanClass().getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
          return new UnknownBean();
        }
      }
    }
    // Known event or method names resolve to null. Other names on FormLogic fall through to later
    // resolvers, which look for a real property on this class; ExpressionValidator therefore
    // replaces the FormLogic class name in error messages.
    if (base instanceof FormLogic formLogic
            && (formLogic.eventNames().contains(property) || formLogic.methodNames().contains(property))) {
      context.setPropertyResolved(true);
      return null;
    }
    if (base instanceof UnknownBean) {
      context.setPropertyResolved(true);
      return null;
    }
    // Anything not handled above stays unresolved, so later resolvers are asked.
    return null;
  }

  @Override
  public Object invoke(final ELContext context, Object base, final Object method, final Class<?>[] paramTypes, final Object[] params) {
    // A call on logic passes only if a DialogMethodStart in the dialog's process has the same name
    // and compatible parameters.
    if (base instanceof FormLogic) {
      ch.veltavan.ivy.process.model.Process logic = dialog.getProcess().getModel();
      var foundMethod = logic.search().type(DialogMethodStart.class)
              .find().stream()
              .map(CallableStartEvent::getSignature)
              .filter(m -> Objects.equals(m.getName(), method))
              .filter(m -> paramsMatch(m.getInputParameters(), paramTypes))
              .findAny();
      if (foundMethod.isPresent()) {
        context.setPropertyResolved(true);
        return null;
      }
    }
    // Any method call on an UnknownBean is accepted, and its result is null.
    if (base instanceof UnknownBean) {
      context.setPropertyResolved(true);
    }
    return null;
  }

  /**
   * Null paramTypes accepts any signature; otherwise the counts must be equal. Each declared type,
   * loaded through the project class loader, must be assignable from the given type: declared
   * Number accepts [Integer] but not [String]. A declared type that cannot be loaded fails the
   * match.
   */
  private boolean paramsMatch(List<VariableDesc> inputParameters, Class<?>[] paramTypes) {
    if (paramTypes == null) {
      return true;
    }
    if (inputParameters.size() != paramTypes.length) {
      return false;
    }
    if (inputParameters.isEmpty()) {
      return true;
    }
    var loader = IJavaConfiguration.of(dialog.project()).getClassLoader();
    for (int i = 0; i < inputParameters.size(); i++) {
      try {
        var loaded = loader.loadClass(inputParameters.get(i).getType().getName());
        if (!loaded.isAssignableFrom(paramTypes[i])) {
          return false;
        }
      } catch (ClassNotFoundException ex) {
        return false;
      }
    }
    return true;
  }

  @Override
  public Class<?> getType(ELContext context, Object base, Object property) throws NullPointerException, PropertyNotFoundException, ELException {
    // Gives no type information and does not mark anything resolved, so type queries fall through
    // to other resolvers.
    return null;
  }

  @Override
  public void setValue(ELContext context, Object base, Object property, Object value) throws NullPointerException, PropertyNotFoundException, PropertyNotWritableException, ELException {
    // ignore
  }

  @Override
  public boolean isReadOnly(ELContext context, Object base, Object property) throws NullPointerException, PropertyNotFoundException, ELException {
    return false;
  }

  @Override
  public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
    return null;
  }

  @Override
  public Class<?> getCommonPropertyType(ELContext context, Object base) {
    return null;
  }

  /**
   * Backs the "ivy" variable; getCms returns the content management system of the dialog's
   * project.
   */
  public class FormIvy {
    public IContentManagementSystem getCms() {
      return IContentManagementSystem.class.cast(ContentManagementManager.instance().cms(dialog.project()));
    }
  }

  /**
   * An inner class so that its lists read the enclosing resolver's dialog.
   */
  public class FormLogic {

    public List<String> eventNames() {
      return dialog.getEventNames();
    }

    public List<String> methodNames() {
      return dialog.getMethods().stream()
              .map(m -> m.getMethodSignature().getMethodName())
              .toList();
    }
  }

  public class UnknownBean {
    /**
     * Names that resolve to UnknownBean at the top level instead of being looked up.
     */
    private static List<String> IGNORED_BEANS = List.of("ivyWorkflowView", "currentRow", "item");
  }
}
