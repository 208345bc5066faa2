package ch.veltavan.ivy.scripting.objects;

import static ch.veltavan.ivy.scripting.objects.util.MetaType.tupleOf;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.objects.util.MetaType.MetaTypeTuple;
import ch.veltavan.ivy.scripting.objects.util.Mutable;

import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents a set of members, where each member has a type. A tuple
 * contains values which match its type.
 *
 * <p><b>
 * All scripting objects are NOT thread-safe! Take care when modifying data!
 * </b></p>
 */
@Mutable(true)
@PublicAPI
public class Tuple implements IIvyDataObject
{
  private static final long serialVersionUID = 1L;

  /**
   * Always one slot per member of fType. A null slot means the member was never set, and get()
   * substitutes the type's default value for it.
   */
  private Object[] fValues;

  private final MetaTypeTuple fType;

  private final boolean fIsReadOnly;

  /**
   * Creates an empty non initialized read only tuple.
   * This tuple <strong>can not</strong> have any values set.
   * Usable to reset a tuple variable to to an empty tuple.
   * 
   * @return a new empty Tuple object
   */
  @PublicAPI
  public static Tuple createEmpty()
  {
    // Zero members and read only, so any set call fails and no value can ever be stored.
    return new Tuple(tupleOf(new MetaType<?>[]{}, new String[]{}), true);
  }
  
  public static Tuple createDefault(MetaTypeTuple tupleType)
  {
    return new Tuple(tupleType, false);
  }

  public static Tuple createInitialized(MetaTypeTuple tupleType, Object[] values) throws IllegalArgumentException
  {
    return new Tuple(tupleType, values, false);
  }

  /**
   * Creates a read only instance of the current tuple. If the tuple is already read only,
   * a reference to the same instance is returned. If the tuple was not read only, a new
   * instance is returned.
   * 
   * @return a reference to the read only version of the current tuple
   */
  @PublicAPI
  public Tuple readOnlyTuple()
  {
    if(isReadOnly()) return this;
    // The array is copied so later writes to this writable tuple do not show through the read-only
    // copy. The member values themselves are shared, not copied.
    return new Tuple(fType, fValues.clone(), true);
  }

  /**
   * Creates a writable instance of the current tuple. If the tuple is already writable,
   * a reference to the same instance is returned. If the tuple was read only, a new
   * instance is returned.
   * 
   * @return a reference to the writable version of the current tuple
   */
  @PublicAPI
  public Tuple writableTuple()
  {
    if(!isReadOnly()) return this;
    // The array is copied so writes to the new writable tuple leave this read-only one unchanged.
    return new Tuple(fType, fValues.clone(), false);
  }

  public static Tuple createReadOnly(MetaTypeTuple tupleType, Object[] values) throws IllegalArgumentException
  {
    return new Tuple(tupleType, values, true);
  }

  /**
   * Constructor. Creates a new tuple which matches a tuple type.
   * All values inside the tuple are <tt>null</tt> (because this
   * is a newly created tuple).
   * 
   * @param tupleType
   * @param readOnly
   */
  public Tuple(MetaTypeTuple tupleType, boolean readOnly)
  {
    fIsReadOnly = readOnly;
    fType = tupleType;
    fValues = new Object[tupleType.getMemberCount()];
  }

  /**
   * Constructor. Creates a new tuple filled with values, which
   * match a tuple type.
   * 
   * @param tupleType
   * @param values
   * @throws IllegalArgumentException if the length of tupleType and values does not
   * equal or a value does not match its member type
   */
  public Tuple(MetaTypeTuple tupleType, Object[] values, boolean readOnly)
                                                                         throws
                                                                         IllegalArgumentException
  {
    this(tupleType, readOnly);

    // A null values array is accepted only for a type with no members. Otherwise the lengths must
    // match: a 2-member type with 3 values throws.
    if((tupleType.getMemberCount() != 0 && values == null) ||
       (values != null && tupleType.getMemberCount() != values.length))
    {
      throw new IllegalArgumentException(
                                         "Length of value list does not match tuple type");
    }

    for(int i = 0; i < tupleType.getMemberCount(); ++i)
    {
      MetaType<?> memberType = tupleType.getMemberType(i);
      // Null is accepted for every member type and stays "unset" until get() fills in a default.
      if(memberType.isInstance(values[i]) || values[i] == null)
      {
        fValues[i] = values[i];
      }
      else
      {
        String memberName = tupleType.getMemberName(i);
        // For an unnamed member the message shows only the rejected value.
        String lhs = memberName == null ? "" : memberName + " = ";

        throw new IllegalArgumentException("Illegal value assignment: " + lhs +
                                           values[i]);
      }
    }
  }

  /**
   * Returns the value at the given position.
   * 
   * @param pos
   * @return the value at the given position
   * @throws IndexOutOfBoundsException if pos is out of bounds
   */
  @PublicAPI
  public Object get(int pos) throws IndexOutOfBoundsException
  {
    // Defaults are filled in lazily. When the member type has one, it is stored, so repeated calls
    // return the same instance.
    Object result = fValues[pos];
    if(result == null)
    {
      result = IvyDefaultValues.getDefaultObject(fType.getMemberType(pos).getJavaClass());
      if (result != null)
      {
        forceSet(pos, result);
      }
    }
    return result;
  }

  /**
   * Returns the value of the member with the given name.
   * 
   * @param name
   * @return the value of the member with the given name
   * @throws NoSuchFieldException if name does not identify a member
   */
  @PublicAPI
  public Object get(String name) throws NoSuchFieldException
  {
    // getMemberIndex returns -1 for an unknown name.
    int pos = fType.getMemberIndex(name);
    if(pos == -1)
    {
      throw new NoSuchFieldException(name);
    }

    return get(pos);
  }

  /**
   * Sets the value of a member at the given position.
   * 
   * @param pos
   * @param value
   * @throws IndexOutOfBoundsException if pos is out of bounds
   * @throws IllegalArgumentException if value is not an instance of the
   * desired type and is not <tt>null</tt>
   * @throws IllegalStateException if the Tuple is read only
   */
  @PublicAPI
  public void set(int pos, Object value) throws IllegalArgumentException,
                                        IndexOutOfBoundsException,
                                        IllegalStateException
  {
    if (isReadOnly())
    {
      throw new IllegalStateException("Tuple is read only");
    }
    // The read-only check lives only here. forceSet is the package-internal path that skips it.
    forceSet(pos, value);
  }

  /**
   * Internal method to set value even if the Tuple is read only
   * @param pos
   * @param value
   * @throws IllegalArgumentException
   * @throws IndexOutOfBoundsException
   */
  void forceSet(int pos, Object value)
  {
    MetaType<?> memberType = fType.getMemberType(pos);
    // Null is always accepted. Any other value must pass the member type's isInstance check.
    if(memberType.isInstance(value) || value == null)
    {
      fValues[pos] = value;
    }
    else
    {
      String memberName = fType.getMemberName(pos);

      // The class loader is part of the message because a class of the same name from another
      // loader is a different Java type and fails isInstance.
      throw new IllegalArgumentException("Could not assign value '" +
                                         value + "' with type '" +
                                         value.getClass().getName() +
                                         "' from class loader '" +
                                         value.getClass().getClassLoader() +
                                         "' to member '" + memberName +
                                         "' with type '" + memberType + "'");
    }
  }

  /**
   * Sets the value of the member with the given name.
   * 
   * @param name
   * @param value
   * @throws IllegalArgumentException if value is not an instance of the
   * desired type and is not <tt>null</tt>
   * @throws NoSuchFieldException if the member was not found
   * @throws IllegalStateException if the Tuple is read only
   */
  @PublicAPI
  public void set(String name, Object value) throws IllegalArgumentException,
                                            NoSuchFieldException,
                                            IllegalStateException
  {
    final int pos = fType.getMemberIndex(name);

    if (pos >= 0)
    {
      set(pos, value);
    }
    else
    {
      throw new NoSuchFieldException(name);
    }
  }

  /**
   * Gets the size of the tuple, this is the number of members.
   * 
   * @return the size of the tuple
   */
  @PublicAPI
  public int size()
  {
    return fType.getMemberCount();
  }

  /**
   * Returns <code>true</code> if this tuple has no members.
   * 
   * @return <code>true</code> if this tuple has no members
   */
  @PublicAPI
  public boolean isEmpty()
  {
    // Depends only on the member count of the type. A tuple whose values are all null is not
    // empty.
    if (size() == 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns the tuple type of this tuple.
   * 
   * @return the tuple type of this tuple
   */
  public MetaTypeTuple getTupleType()
  {
    return fType;
  }

  public boolean isReadOnly()
  {
    return fIsReadOnly;
  }

  /**
   * Returns all names of the members inside the tuple.
   * 
   * @return the member names
   */
  public String[] getMemberNames()
  {
    return fType.getMemberNames();
  }

  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception
  {
    return visitor.visitTuple(this);
  }

  /**
   * Clones the tuple. Does <b>NOT</b> clone object elements of the tuple.
   * 
   * @return the tuple clone
   */
  @Override
  public Tuple clone()
  {
    try
    {
      // The value array is copied, so a set on one tuple is not visible through the other.
      Tuple copy = (Tuple) super.clone();
      copy.fValues = fValues.clone();
      return copy;
    }
    catch(CloneNotSupportedException ex)
    {
      return null;
    }
  }

  /**
   * Two Tuples are equal if they have the same type and all members
   * are equal.
   * 
   * @param obj
   * @return <tt>true</tt> if this Tuple is equal to the given object
   */
  @Override
  @PublicAPI
  public boolean equals(Object obj)
  {
    if(this == obj)
    {
      return true;
    }

    // Compares exact classes, so a subclass instance is never equal to a plain Tuple.
    if(obj == null || obj.getClass() != getClass())
    {
      return false;
    }

    Tuple other = (Tuple) obj;
    if(!fType.equals(other.fType))
    {
      return false;
    }

    // Both tuples have equal types here, so both arrays have the same length.
    for(int i = 0; i < fValues.length; ++i)
    {
      // Goes through get(), so an unset member compares equal to one holding the type's default.
      // It may also store that default into either tuple.
      if(!Objects.equals(get(i), other.get(i)))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns the hash code of the tuple.
   * 
   * @return the hash code of the tuple
   */
  @Override
  @PublicAPI
  public int hashCode()
  {
    HashCodeBuilder b = new HashCodeBuilder().append(fType);
    // Unset members hash as the type's default, matching equals(), but no defaults are stored.
    for(int i = 0; i < fValues.length; ++i)
    {
      Object fValue = fValues[i];
      if(fValue == null)
      {
        fValue = IvyDefaultValues.getDefaultObject(fType.getMemberType(i).getJavaClass());
      }
      b.append(fValue);
    }

    return b.toHashCode();
  }

  /**
   * Returns a string representation of this tuple.
   * 
   * @return a string representation of this tuple
   */
  @Override
  @PublicAPI
  public String toString()
  {
    StringBuilder b = new StringBuilder();
    b.append("<");
    for(int i = 0; i < fType.getMemberCount(); ++i)
    {
      if(i > 0)
      {
        b.append(",");
      }

      // Prints raw slots, so an unset member appears as null, for example "<a=1,b=null>".
      b.append(fType.getMemberName(i)).append("=").append(fValues[i]);
    }

    b.append(">");
    return b.toString();
  }
  
  @Override
  public Tuple deepClone()
  {
   return clone();
  }
}
