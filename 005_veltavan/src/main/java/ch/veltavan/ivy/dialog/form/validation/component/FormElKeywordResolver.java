package ch.veltavan.ivy.dialog.form.validation.component;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;

/**
 * Resolves the keyword 'item' of an item expression to an instance of the element type of the
 * parent list, so that its properties are checked against that type. When the type is unknown or
 * has no no-arg constructor, 'item' is left to the next resolver.
 */
public class FormElKeywordResolver extends ELResolver {

  private static final String ITEM = "item";

  private final Class<?> type;

  public FormElKeywordResolver(Class<?> type) {
    this.type = type;
  }

  @Override
  public Object getValue(ELContext context, Object base, Object property) {
    if (base == null && ITEM.equals(property) && type != null) {
      try {
        var item = type.getDeclaredConstructor().newInstance();
        context.setPropertyResolved(true);
        return item;
      } catch (ReflectiveOperationException | RuntimeException ex) {
        return null;
      }
    }
    return null;
  }

  @Override
  public Class<?> getType(ELContext context, Object base, Object property) {
    if (base == null && ITEM.equals(property) && type != null) {
      context.setPropertyResolved(true);
      return type;
    }
    return null;
  }

  @Override
  public void setValue(ELContext context, Object base, Object property, Object value) {
  }

  @Override
  public boolean isReadOnly(ELContext context, Object base, Object property) {
    return true;
  }

  @Override
  public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
    return null;
  }

  @Override
  public Class<?> getCommonPropertyType(ELContext context, Object base) {
    return null;
  }
}
