package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.adapters.RecordJaxbAdapter;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.IdentityPair;
import ch.veltavan.ivy.scripting.objects.util.Mutable;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.Set;

/**
 * 
 * The class <code>Record</code> provides a value object to aggregate pairs of
 * {@link String}-keys and {@link Object}-values.<br/>
 * <br/>
 * 
 * A <code>Record</code> will be identified by using a <b>field-name</b> instead
 * of <i>position</i>. That's the way how to retrieve values from a
 * <code>Record</code>. The convention is to use name-parts separated by a dot.
 * The first part of a <b>field-name</b> is an optional <b>record-identifier</b>
 * . The last part of the name is the record-identifier of the field and does
 * never contain a dot. When a <b>field-ame</b> is being tried to retrieve, on
 * the one hand the <b>record-identifiers</b> will be compared, on the other
 * hand the second part of the <b>field-ame</b> will be compared to the field<br/>
 * <br/>
 * 
 * Internally the keys and values will be stored in two lists. Since the access
 * on {@link List} is based on indexes, the occurrence of performance
 * disadvantages is not expected, whereas not many fields in a record will be
 * used.
 */
@Mutable(true)
@PublicAPI
@XmlJavaTypeAdapter(RecordJaxbAdapter.class)
public final class Record extends NestedObject
{
  private static final long serialVersionUID = 1L;

  /**
   * List of names of the values in this object
   */
  private List<String> keys;

  /**
   * List of values in this object
   */
  private List<Object> values;

  /**
   * Initializes a new instance of <code>Record</code>.
   */
  @PublicAPI
  public Record()
  {
    // keys and values are parallel lists. Index i of each forms one field, so every change must
    // touch both at the same index.
    this.keys = List.create(String.class);
    this.values = List.create(Object.class);
  }

  /**
   * Initializes a new instance of <code>Record</code> providing the field-keys
   * and the values of this <code>Record</code>.
   * 
   * @param keys the keys for the values. May be <code>null</code>.
   * @param values the values which correspond to the fields of the given keys.
   *        May be <code>null</code>.
   */
  @PublicAPI
  public Record(String[] keys, Object[] values)
  {
    this();
    // If either argument is null, the record stays empty, even when the other one holds entries.
    if (keys == null || values == null)
    {
      return;
    }
    if (keys.length != values.length)
    {
      throw new IllegalArgumentException("The lenght of the keys and values must be equal.");
    }

    this.keys.addAll(Arrays.asList(keys));
    this.values.addAll(Arrays.asList(values));
  }

  /**
   * Initializes a new instance of <code>Record</code> providing the field-keys
   * and the values of this <code>Record</code>.
   * 
   * @param keys the keys for the values. May be <code>null</code>.
   * @param values the values which correspond to the fields of the given keys.
   *        May be <code>null</code>.
   */
  @PublicAPI
  public Record(java.util.List<String> keys, java.util.List<?> values)
  {
    this();
    if (keys == null || values == null)
    {
      return;
    }
    if (keys.size() != values.size())
    {
      throw new IllegalArgumentException("The size of keys and values must be equal.");
    }

    this.keys.addAll(keys);
    this.values.addAll(values);
  }

  /**
   * Adopts both lists without copying, so later changes to them show up in this record. Note that
   * the parameter order is values first, then keys.
   */
  Record(List<Object> _values, List<String> _keys)
  {
    this.keys = _keys;
    this.values = _values;
  }

  /**
   * Tries to get the field that matches with the given record-identifier. If
   * this attempt fail, <code>null</code> will be returned.
   * 
   * @param recordIdentifier to specify the field to retrieve
   * @return the field, which matches with the given record-identifier. If more
   *         fields match to the given identifier, the results order is undefined.
   */
  @PublicAPI
  public Object getField(String recordIdentifier)
  {
    int index = getFieldIndex(recordIdentifier);
    // Returns null both for a missing field and for a field that holds null.
    return index == -1 ? null : this.values.get(index);
  }

  /**
   * Setup a given value in a field corresponding to a specified record-identifier.
   * This provides the possibility to update an already existing field or just to add a new field.
   * 
   * @param recordIdentifier (key) of the value-field
   * @param value to set
   */
  @PublicAPI
  public void putField(String recordIdentifier, Object value)
  {
    // Lookup is loose (see getIndex), so an existing field may match under a differently written
    // name.
    int index = getFieldIndex(recordIdentifier);
    if (index == -1)
    {
      this.keys.add(recordIdentifier);
      this.values.add(value);
    }
    else
    {
      // The stored key is replaced by the given identifier. For example, key "person.name" becomes
      // "name" after putField("name", v).
      this.keys.set(index, recordIdentifier);
      this.values.set(index, value);
    }
  }

  /**
   * Gets a copy of all the keys.
   * 
   * @return list of field-record identifiers within the <code>Record</code>
   */
  @PublicAPI
  public List<String> getKeys()
  {
    return this.keys.clone();
  }

  /**
   * Gets a copy of all the values.
   * 
   * @return list of field-values within the <code>Record</code>
   */
  @PublicAPI
  public List<Object> getValues()
  {
    return this.values.clone();
  }

  
  /**
   * Gets the index of the field with the given record-identifier. If this
   * attempt failed, <code>-1</code> will be returned. <br/>
   * 
   * @param recordIdentifier to specify the field to retrieve the position
   * @return position of the field matching with the given record-identifier. If
   *         the field could not be found, the returned position will be
   *         <code>-1</code>. If more fields match to the given identifier, only
   *         the position of one of them will be returned.
   */
  @PublicAPI
  public int getFieldIndex(String recordIdentifier)
  {
    return getIndex(keys, recordIdentifier);
  }
  
  /**
   * Returns the first matching key in list order, or -1. Matching ignores case. A bare name
   * matches any key with that column part, and a qualified name matches a bare key with its column
   * part. For example, "name" matches "person.name" and "person.name" matches "name", but "a.name"
   * never matches "b.name".
   */
  static int getIndex(java.util.List<String> keys, String recordIdentifier)
  {
    // Try to match the recordIdentifier.
    //
    String columnName = recordIdentifier;
    String columnTableName = null;
    {
      // A dot separates only if it is neither the first nor the last character. "a.b.c" splits
      // into "a" and "b.c", while ".x" and "x." stay whole.
      int seperatorIndex = recordIdentifier.indexOf(".");
      if (seperatorIndex > 0 && seperatorIndex < recordIdentifier.length() - 1)
      {
        columnTableName = recordIdentifier.substring(0, seperatorIndex);
        columnName = recordIdentifier.substring(seperatorIndex + 1);
      }
    }

    for (int i = 0; i < keys.size(); i++)
    {
      String columnName_i = keys.get(i);
      {
        int sepIndex = columnName_i.indexOf(".");
        String columnTableName_i = null;
        if (sepIndex > 0 && sepIndex < columnName_i.length() - 1)
        {
          columnTableName_i = columnName_i.substring(0, sepIndex);
          columnName_i = columnName_i.substring(sepIndex + 1);
        }

        if (columnTableName == null && columnName_i.equalsIgnoreCase(columnName)
                || columnTableName_i == null && columnName_i.equalsIgnoreCase(columnName)
                || recordIdentifier.equalsIgnoreCase(keys.get(i)))
        {
          return i;
        }

      }
    }
    return -1;
  }

  /**
   * Gets the number of field-value-pairs within this <code>Record</code>.
   * 
   * @return the number of keys in this <code>Record</code>
   */
  @PublicAPI
  public int size()
  {
    return this.keys.size();
  }

  /**
   * Determines the emptiness of the <code>Record</code>.
   * 
   * @return <code>true</code> when this <code>Record</code> holds no field-value-pairs.
   */
  @PublicAPI
  public boolean isEmpty()
  {
    if (size() == 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns a <i>shallow</i> cloned instance of this object.
   * The values will be one-to-one copies of this instance. In case of nested objects they will <i>not</i> be
   * cloned, but only the references will be copied.
   */
  @PublicAPI
  @Override
  public Record clone()
  {
    Record clone = ((Record)super.clone());
    // The lists are copied so the clone's fields can change independently. The values themselves
    // stay shared.
    clone.keys = this.keys.clone();
    clone.values = this.values.clone();
    return clone;
  }

  /**
   * Returns a <i>deep</i> cloned instance of this object.<br/>
   * The clone includes copies of all nested objects.
   */
  @PublicAPI
  @Override
  public Record deepClone()
  {
    return (Record)super.deepClone();
  }

  @Override
  void cloneContent(IdentityHashMap<NestedObject, NestedObject> clonedObjects)
  {
    // iterate over all values, clone the ones which are NestedObjects
    for (int i = 0; i < this.values.size(); i++)
    {
      Object value = this.values.get(i);
      Object clone = deepClone(value, clonedObjects);
      // A slot is replaced only when a non-null clone comes back. Otherwise the original value
      // stays.
      if (clone != null)
      {
        this.values.set(i, clone);
      }
    }
    
  }

  @Override
  boolean equalsContent(Object aRecord, Set<IdentityPair<Object, Object>> checked)
  {
    Record record = (Record)aRecord;
    
    // Equality is positional and compares keys case-sensitively, unlike lookup. The same fields in
    // a different order are not equal.
    if (size() != record.size())
    {
      return false;
    }
    
    if (isEmpty())
    {
      return true;
    }
    
    for (int i=0; i<keys.size(); i++)
    {
      if (!Objects.equals(keys.get(i), record.keys.get(i)))
      {
        return false;
      }
      Object myValue = values.get(i);
      Object otherValue = record.values.get(i);
      
      if (myValue instanceof NestedObject)
      {
        // The checked set is passed on so nested comparisons share it.
        if (! ((NestedObject)myValue).equals(otherValue, checked))
        {
          return false;
        }
      }
      else
      {
        if (!Objects.equals(myValue, otherValue))
        {
          return false;
        }
      }
    }
    
    return true;
  }

  @Override
  int hashCode(int nestingDepth)
  {
    // use 'default' hash code for null, empty array of nesting level has been reached
    int hash = 314159;
    // Later, each value will be multiplied with a greater factor.
    int factor = 1;
    
    // Empty records and an exhausted depth both yield 314159. Each level of recursion uses up one
    // unit of depth.
    if (nestingDepth > 0 && this.keys != null && this.keys.size() != 0)
    {
      nestingDepth--;
      // 1. initialize hash-code with keys
      hash ^= keys.hashCode();
      
      // 2. add each value
      for (Object value : this.values)
      {
        // Factors 13, 169, 2197, ... weight each value by its position. Int overflow simply wraps.
        factor *= 13;
        hash ^= factor * hashCode(value, nestingDepth);
      }
    }
    
    return hash;
  }

  @Override
  void toString(StringBuilder build, int maxLength)
  {
    build.append("Record(");
    
    boolean first = true;
    for (int i=0; i<keys.size(); i++)
    {
      // The limit is checked only before each field, so one field can push the output past
      // maxLength. The remaining fields collapse to "...".
      if (build.length() >= maxLength)
      {
        build.append(first?"...":",...");
        break;
      }
      if (first)
      {
        first = false;
      }
      else
      {
        build.append(", ");
      }
      build.append(keys.get(i));
      build.append('=');
      toString(values.get(i), build, maxLength);
    }
    build.append(')');
  }


  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception
  {
    return visitor.visitRecord(this);
  }

  void initialize(java.util.List<String> _keys, java.util.List<Object> _values)
  {
    // Appends to the current contents instead of replacing them. Both lists must have equal size
    // to keep keys and values paired.
    this.keys.addAll(_keys);
    this.values.addAll(_values);
  }
}
