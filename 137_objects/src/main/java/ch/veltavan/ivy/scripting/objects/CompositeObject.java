package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;

import java.lang.reflect.Field;

/**
 * Base class of all data classes (the java classes generated from the data class definitions): a
 * structure of named fields. The fields are the non static fields that the subclasses declare; they
 * can be read and written by name.
 */
@PublicAPI
public abstract class CompositeObject implements IIvyDataObject
{
  private static final long serialVersionUID = 1L;

  /**
   * @param fieldName name of a field of this data class
   * @return the value of the field, may be null
   * @throws NoSuchFieldException if this data class has no such field
   */
  @PublicAPI
  public Object get(String fieldName) throws NoSuchFieldException
  {
    Field field = getField(fieldName);
    try
    {
      return field.get(this);
    }
    catch (IllegalAccessException ex)
    {
      throw new IllegalStateException("Cannot read field '" + fieldName + "' of " + getClass().getName(), ex);
    }
  }

  /**
   * @param fieldName name of a field of this data class
   * @param value the new value of the field
   * @throws NoSuchFieldException if this data class has no such field
   * @throws IllegalArgumentException if the value does not fit the type of the field
   */
  @PublicAPI
  public void set(String fieldName, Object value) throws NoSuchFieldException
  {
    Field field = getField(fieldName);
    try
    {
      field.set(this, value);
    }
    catch (IllegalAccessException ex)
    {
      throw new IllegalStateException("Cannot write field '" + fieldName + "' of " + getClass().getName(), ex);
    }
  }

  /**
   * @param fieldName a name
   * @return whether this data class has a field of that name
   */
  @PublicAPI
  public boolean has(String fieldName)
  {
    return CompositeHelper.getField(getClass(), fieldName) != null;
  }

  /**
   * @return the names of the fields of this data class, fields of super classes first
   */
  @PublicAPI
  public List<String> getFieldNames()
  {
    return List.create(String.class, CompositeHelper.getFieldNames(this));
  }

  private Field getField(String fieldName) throws NoSuchFieldException
  {
    Field field = CompositeHelper.getField(getClass(), fieldName);
    if (field == null)
    {
      throw new NoSuchFieldException("Data class " + getClass().getName() + " has no field '" + fieldName + "'");
    }
    return field;
  }

  /**
   * Shallow copy: the clone holds the same field values (references) as this object.
   */
  @PublicAPI
  @Override
  public CompositeObject clone()
  {
    try
    {
      return (CompositeObject) super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Deep copy: field values that are ivy data objects are deep cloned themselves, other values are
   * taken over as they are.
   */
  @PublicAPI
  @Override
  public CompositeObject deepClone()
  {
    CompositeObject copy = clone();
    for (Field field : CompositeHelper.getFields(getClass()))
    {
      try
      {
        Object value = field.get(this);
        if (value instanceof IIvyDataObject dataObject && value != this)
        {
          field.set(copy, dataObject.deepClone());
        }
      }
      catch (IllegalAccessException ex)
      {
        throw new IllegalStateException(ex);
      }
    }
    return copy;
  }

  private Object getValue(Field field)
  {
    try
    {
      return field.get(this);
    }
    catch (IllegalAccessException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception
  {
    return visitor.visitComposite(this);
  }

  /**
   * @return the simple class name and the fields, e.g. "Person [name=Ann, age=3]"
   */
  @PublicAPI
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(" [");
    boolean first = true;
    for (String name : CompositeHelper.getFieldNames(this))
    {
      if (!first)
      {
        sb.append(", ");
      }
      first = false;
      Object value = getValue(CompositeHelper.getField(getClass(), name));
      sb.append(name).append('=').append(value == this ? "(this)" : value);
    }
    return sb.append(']').toString();
  }
}
