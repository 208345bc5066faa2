/*
 * Bean property resolver used only for AutoInitializable beans: when such a bean's property reads
 * as null and its declared type is AutoInitializable, it returns a freshly built instance cached
 * in an AutoInitBeanPropertyContext instead of null, without storing it on the bean. When a
 * non-null value is later written into such a temporary instance, setParentValue writes the
 * instance into its parent, so a chain like a.b.c only materializes once something is actually
 * set. Property-not-found failures are turned into unresolved results so the next resolver can
 * try.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.el.resolver;

import ch.veltavan.ivy.scripting.objects.jsf.el.AutoInitializable;

import javax.el.BeanELResolver;
import javax.el.ELContext;
import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;

public class IvyAutoInitBeanPropertyELResolver extends BeanELResolver {

  @Override
  public Object getValue(ELContext context, Object base, Object property)
          throws NullPointerException, PropertyNotFoundException, ELException {
    if (!doAutoInitPropertiesOf(base)) {
      // not resolved here, so the next ELResolver of a composite ELResolver is asked
      return null;
    }

    Object value;
    try {
      value = super.getValue(context, base, property);
    } catch (Exception ex) {
      context.setPropertyResolved(false);
      return null;
    }

    // Only a property this resolver actually resolved and found null is replaced.
    if (context.isPropertyResolved() && value == null) {
      Class<?> type = super.getType(context, base, property);
      // The returned instance is not set on base; it is only cached.
      return autoInitRead(context, base, property, value, type);
    }
    return value;
  }

  public static Object autoInitRead(ELContext context, Object base, Object property, Object value,
          Class<?> type) {
    // Properties whose type is not AutoInitializable keep their null.
    if (doAutoInitPropertyWithType(type)) {
      AutoInitBeanPropertyContext autoInitContext = getOrCreateAutoInitContext(context);
      return autoInitContext.getOrAutoInitProperty(base, property, type);
    }
    return value;
  }

  @Override
  public void setValue(ELContext context, Object base, Object property, Object value)
          throws NullPointerException, PropertyNotFoundException, PropertyNotWritableException, ELException {
    if (!doAutoInitPropertiesOf(base)) {
      // not resolved here, so the next ELResolver of a composite ELResolver is asked
      return;
    }

    try {
      super.setValue(context, base, property, value);
    } catch (Exception ex) {
      context.setPropertyResolved(false);
      return;
    }


    // Writing null never promotes a temporary parent.
    if (context.isPropertyResolved() && value != null) { // NOSONAR
      setParentValue(context, base, property);
    }
  }

  public static void setParentValue(ELContext context, Object base, Object property) {
    AutoInitBeanPropertyContext autoInitContext = getAutoInitContext(context);
    if (autoInitContext != null) {
      AutoInitPropertyKey key = autoInitContext.removeInstance(base);
      if (key != null) {
        // Goes through the full resolver of the context, so if the parent is itself
        // AutoInitializable this same logic runs again. Example: reading a.b gives a temporary B;
        // setting b.c = 5 removes B from the cache and sets a.b = B. That write then finds no
        // cached key for a and just drops the now stale (a, b) entry.
        context.getELResolver().setValue(context, key.getBase(), key.getProperty(), base);
      } else {
        // base is a real bean, so any cached temporary for this property is dropped and later
        // reads see the stored value.
        autoInitContext.remove(base, property);
      }
    }
  }

  @Override
  public Class<?> getType(ELContext context, Object base, Object property) {
    try {
      return super.getType(context, base, property);
    } catch (PropertyNotFoundException ex) {
      context.setPropertyResolved(false);
      return null;
    }
  }

  @Override
  public boolean isReadOnly(ELContext context, Object base, Object property) {
    try {
      return super.isReadOnly(context, base, property);
    } catch (PropertyNotFoundException ex) {
      context.setPropertyResolved(false);
      return false;
    }
  }

  private static boolean doAutoInitPropertiesOf(Object base) {
    return base instanceof AutoInitializable;
  }

  private static boolean doAutoInitPropertyWithType(Class<?> type) {
    return AutoInitializable.class.isAssignableFrom(type);
  }

  private static AutoInitBeanPropertyContext getAutoInitContext(ELContext context) {
    return (AutoInitBeanPropertyContext) context.getContext(AutoInitBeanPropertyContext.class);
  }

  private static void putAutoInitContext(ELContext context, AutoInitBeanPropertyContext autoInitContext) {
    context.putContext(AutoInitBeanPropertyContext.class, autoInitContext);
  }

  /**
   * The cache lives in the ELContext, so cached instances last only as long as that context.
   */
  private static AutoInitBeanPropertyContext getOrCreateAutoInitContext(ELContext context) {
    AutoInitBeanPropertyContext autoInitContext = getAutoInitContext(context);
    if (autoInitContext == null) {
      autoInitContext = new AutoInitBeanPropertyContext();
      putAutoInitContext(context, autoInitContext);
    }
    return autoInitContext;
  }
}
