/*
 * Resolves EL lookups whose bean property has a `Recordset` type and returns the value as a
 * `java.util.List` of `Record`. `getValue` and `getType` use `BeanUtil` to find the property
 * descriptor for base and property. When the type is assignable to `Recordset`, they mark the
 * context resolved and return a list view or `List.class`. Otherwise they return null and leave
 * the context unresolved for later resolvers.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.ivy.scripting.objects.InternalRecordsetUtil;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;

import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

import javax.el.ELContext;
import javax.el.ELResolver;

/**
 * Makes it possible to access {@link Recordset} in EL expressions
 *
 * Example:
 * <code>
 * records[1]
 * </code>
 *
 * Also makes it possible to treat it as a Java List.
 */
public class IvyRecordsetResolver extends ELResolver
{

  /**
   * A list view that holds the recordset itself, so `get` and `size` read the current records on
   * every call. Because `AbstractList` is used and only `set` is overridden, `add` and `remove`
   * throw `UnsupportedOperationException`.
   */
  private static class RecordsetListWrapper extends AbstractList<Record>
  {
    private final Recordset recordset;
    
    RecordsetListWrapper(Recordset recordset)
    {
      this.recordset = recordset;
    }

    @Override
    public Record get(int index)
    {
      return InternalRecordsetUtil.getInternalRecordAt(recordset, index);
    }

    @Override
    public Record set(int index, Record newValue)
    {
      // The old record is read first because `removeAt` discards it. For example, `set(2, r)` on
      // five records removes index 2, which shifts the later records down, then inserts `r` at 2,
      // so the size stays 5.
      Record oldValue = get(index);
      recordset.removeAt(index);
      recordset.insertAt(index, newValue);
      return oldValue;
    }

    @Override
    public int size()
    {
      return recordset.size();
    }
  }

  @Override
  public Class<?> getType(ELContext context, Object base, Object property)
  {
    PropertyDescriptor propertyDescriptor = BeanUtil.getPropertyDescriptor(base, property);
    if (isIvyRecordsetProperty(propertyDescriptor))
    {
      // Marking the property resolved stops the EL resolver chain here; a null return without
      // marking lets the next resolver try.
      context.setPropertyResolved(true);
      return List.class;
    }
    return null;
  }

  @Override
  public Object getValue(ELContext context, Object base, Object property)
  {
    PropertyDescriptor propertyDescriptor = BeanUtil.getPropertyDescriptor(base, property);
    if (isIvyRecordsetProperty(propertyDescriptor))
    {
      Recordset recordset = (Recordset)BeanUtil.getPropertyValue(base, propertyDescriptor);
      context.setPropertyResolved(true);
      return toJavaList(recordset);
    }
    return null;
  }

  private Object toJavaList(Recordset recordset)
  {
    return new RecordsetListWrapper(recordset);
  }

  /**
   * Returns false when no descriptor was found, so unknown properties fall through to other
   * resolvers.
   */
  private static boolean isIvyRecordsetProperty(PropertyDescriptor propertyDescriptor)
  {
    if (propertyDescriptor == null)
    {
      return false;
    }
    return Recordset.class.isAssignableFrom(propertyDescriptor.getPropertyType());
  }

  @Override
  public void setValue(ELContext context, Object base, Object property, Object value)
  {
    // setting values is not supported
  }

  @Override
  public boolean isReadOnly(ELContext context, Object base, Object property)
  {
    return false;
  }

  @Override
  public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base)
  {
    return null;
  }

  @Override
  public Class<?> getCommonPropertyType(ELContext context, Object base)
  {
    return null;
  }
}
