/*
 * Keeps the validator of a container's context in step with the container's children, and forwards
 * target and validity calls to that validator. Adding or removing a child observes or unobserves
 * it when it is an enabling source. A lazy component is unwrapped by looking up the UI component
 * of each of its basic children and passing each one back through the same add or remove method,
 * so nested wrappers are handled recursively. Every validator call first checks for a context, so
 * a container without one ignores target changes and reports itself invalid. Separately,
 * setEnabled walks the basic children through the session registry, and the transfer method copies
 * a temporary validator's state into a new context.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.IValidator;
import ch.veltavan.ivy.ulc.client.validation.UIYTemporaryValidator;
import ch.veltavan.ivy.ulc.client.validation.UIYValidator;
import ch.veltavan.ivy.ulc.client.validation.ValidationUtils;

import com.solvozo.base.client.Registry;
import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UIContainer;
import com.solvozo.base.client.UILazyComponent;
import com.solvozo.base.client.UISession;
import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;
import com.solvozo.base.shared.ICallable;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeSupport;

/**
 * Helper class for {@link ch.veltavan.ivy.ulc.client.IYContainer}.
 */
public final class UIYContainerHelper
{
  private UIYContainerHelper()
  {
    // not meant to be instantiated
  }

  /**
   * Registers the component (or the components wrapped by a lazy component)
   * as enabling source at the validator of the container.
   */
  public static void addComponent(IYContainer uiContainer, UIComponent component, Object constraints, int index)
  {
    // Sources are registered directly, and anything else is only inspected as a possible lazy
    // wrapper. The constraints and index parameters are not read.
    if (component instanceof IEnablingSource)
    {
      addEnablingSource(uiContainer,component);
    }
    else
    {
      checkIfEnablingSourceWrapper(uiContainer, component);
    }
  }

  /**
   * Unregisters the component (or the components wrapped by a lazy component)
   * as enabling source from the validator of the container.
   */
  public static void removeComponent(IYContainer uiContainer, UIComponent component)
  {
    if (component instanceof IEnablingSource)
    {
      removeEnablingSource(uiContainer,component);
    }
    else
    {
      removeIfEnablingSourceWrapper(uiContainer,component);
    }
  }

  private static void checkIfEnablingSourceWrapper(IYContainer uiContainer, UIComponent component)
  {
    // The cast through Object lets this check compile whatever the declared relation between the
    // two types. A component that is neither a source nor lazy is ignored.
    if ((Object) component instanceof UILazyComponent)
    {
      UILazyComponent lazyComponent = (UILazyComponent) (Object) component;
      Component[] components = lazyComponent.getBasicLazyComponent()
          .getComponents();
      for (Component c : components)
      {
        // A null lookup result does no harm here, because it fails both instanceof tests in
        // addComponent and nothing is registered.
        UIComponent uiComp = ValidationUtils.lookUpUIComponentFor(c, component.getSession());
        addComponent(uiContainer, uiComp, null, 0);
      }
    }
  }

  private static void removeIfEnablingSourceWrapper(IYContainer uiContainer, UIComponent component)
  {
    if ((Object) component instanceof UILazyComponent)
    {
      UILazyComponent lazyComponent = (UILazyComponent) (Object) component;
      Component[] components = lazyComponent.getBasicLazyComponent()
          .getComponents();
      for (Component c : components)
      {
        UIComponent uiComp = ValidationUtils.lookUpUIComponentFor(c, component.getSession());
        if (uiComp != null)
        {
          removeComponent(uiContainer, uiComp);
        }
      }
    }
  }

  private static void addEnablingSource(IYContainer uiContainer, UIComponent component)
  {
    IYContainerContext containerContext = uiContainer.getContainerContext();
    if (containerContext != null)
    {
      // The context's validator is observed whatever its type. A null context means there is no
      // validator, so the component is not registered.
      containerContext.getValidator().observe(component);
    }
  }

  private static void removeEnablingSource(IYContainer uiContainer, UIComponent component)
  {
    IYContainerContext containerContext = uiContainer.getContainerContext();
    if (containerContext != null)
    {
      IValidator currentValidator = containerContext.getValidator();
      // Only a UIYValidator is asked to unobserve; a validator of any other type keeps the
      // component.
      if (currentValidator instanceof UIYValidator)
      {
        UIYValidator validator = (UIYValidator) currentValidator;
        validator.unobserve(component);
      }
    }
  }

  /**
   * @see ch.veltavan.ivy.ulc.client.IYContainer#addTarget(com.solvozo.base.client.util.IEnablingTarget)
   */
  public static void addTarget(IYContainer uiContainer, IEnablingTarget target)
  {
    if (uiContainer.getContainerContext() != null)
    {
      uiContainer.getContainerContext().getValidator().addTarget(target);
    }
  }

  /**
   * @see ch.veltavan.ivy.ulc.client.IYContainer#isValid()
   */
  public static boolean isValid(IYContainer uiContainer)
  {
    if (uiContainer.getContainerContext() != null)
    {
      return uiContainer.getContainerContext().getValidator().isValid();
    }
    // Without a context the container counts as invalid, and so also as not enabling.
    return false;
  }

  /**
   * @see ch.veltavan.ivy.ulc.client.IYContainer#isEnabling()
   */
  public static boolean isEnabling(IYContainer uiContainer)
  {
    // Enabling is defined as exactly the same as valid.
    return isValid(uiContainer);
  }

  /**
   * @see ch.veltavan.ivy.ulc.client.IYContainer#removeTarget(com.solvozo.base.client.util.IEnablingTarget)
   */
  public static void removeTarget(IYContainer uiContainer, IEnablingTarget target)
  {
    if (uiContainer.getContainerContext() != null)
    {
      uiContainer.getContainerContext().getValidator().removeTarget(target);
    }
  }

  /**
   * Moves the state collected by a temporary context into its replacement: the old targets are
   * added, the old sources are observed and the property change support is handed over, in that
   * order. The old context's validator must be a UIYTemporaryValidator or the casts fail. For any
   * other old context, null included, the new context is returned untouched.
   */
  public static IYContainerContext transferTemporaryRichContainerContextState(IYContainerContext oldContext,
      IYContainerContext newContext)
  {
    if (oldContext instanceof UIYTemporaryRichContainerContext)
    {
      for (IEnablingTarget target : ((UIYTemporaryValidator) oldContext.getValidator()).getEnablingTargets())
      {
        newContext.getValidator().addTarget(target);
      }
      for (UIComponent source : ((UIYTemporaryValidator) oldContext.getValidator()).getEnablingSources())
      {
        newContext.getValidator().observe(source);
      }
      PropertyChangeSupport propertyChangeSupportInternal = ((UIYTemporaryValidator) oldContext.getValidator()).getPropertyChangeSupportInternal();
      newContext.getValidator().setPropertyChangeSupportInternal(propertyChangeSupportInternal);
    }
    return newContext;
  }

  /**
   * Loop over all components inside the container.
   * <br/>
   * For each component, call setEnabled(enabled).
   * <br/>
   * However, if <em>enabled</em> is <code>true</code> and the component has an
   * enabler, the method only has effect if the enabler is enabling.<br/>
   * But if <em>enabled</em> is <code>false</code>, the named method is called
   * for all cases.
   */
  public static void setEnabled(UIContainer container, boolean enabled)
  {
    Container basicContainer = container.getBasicContainer();
    for (Component component : basicContainer.getComponents())
    {
      // The session and registry are checked on every pass. If either is missing, the method
      // returns at once and the remaining children are left as they are.
      UISession session = container.getSession();
      if (session == null)
      {
        return;
      }

      Registry registry = session.getRegistry();
      if (registry == null)
      {
        return;
      }

      // Children whose registry entry is missing or is not a UIComponent are skipped.
      ICallable callable = registry.findByBasicObject(component);
      if (callable instanceof UIComponent)
      {
        UIComponent uiComponent = (UIComponent) callable;
        if (enabled)
        {
          IEnablingSource enabler = uiComponent.getEnabler();
          // Example: with enabled true and an enabler whose isEnabling is false, the child is left
          // unchanged. With enabled false the enabler is not consulted and every registered child
          // is disabled.
          if (enabler != null && !enabler.isEnabling())
          {
            continue;
          }
        }
        uiComponent.setEnabled(enabled);
      }
    }
  }

}
