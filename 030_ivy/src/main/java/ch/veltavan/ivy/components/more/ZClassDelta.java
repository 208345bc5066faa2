/*
 * Keeps, for one class, a set of fields and connections, each paired with an integer index given
 * by the caller, and answers lookups of those indices and of field identifiers. The identifier of
 * each field is read once, when the field is added, and kept for later lookups.
 */
package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZConnection;
import ch.veltavan.ivy.components.ZField;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ZClassDelta
{
  private ZClass cl;
  private LinkedList<ZField> fields;
  private HashMap<ZField, String> fieldIds;
  private LinkedList<ZConnection> connections;
  /**
   * Holds the indices of both fields and connections, keyed by the object itself; adding the same
   * object twice replaces its earlier index.
   */
  private HashMap<Object, Integer> indices;

  public ZClassDelta(ZClass zClass)
  {
    this.fields = new LinkedList<ZField>();
    this.fieldIds = new HashMap<ZField, String>(16);
    this.connections = new LinkedList<ZConnection>();
    this.indices = new HashMap<Object, Integer>(32);
    this.cl = zClass;
  }

  public final ZClass zClass()
  {
    return cl;
  }

  public final Iterator<ZField> fields()
  {
    return fields.iterator();
  }

  /**
   * Returns null for a field that was never added, or whose identifier lookup threw when it was
   * added.
   */
  public String getFieldIdentifier(ZField field)
  {
    return fieldIds.get(field);
  }

  public int getFieldIndex(ZField zField)
  {
    Integer result = indices.get(zField);
    if (result == null)
    {
      throw new IllegalArgumentException("Missing field index for field" + zField.getDebugName());
    }
    return result;
  }

  public final void addField(ZField field, int index)
  {
    // Prepended, so fields() yields the newest field first: adding A and then B iterates B, A.
    fields.addFirst(field);
    indices.put(field, index);
    try
    {
      // some fields may already have no owner
      fieldIds.put(field, field.getFieldIdentifier());
    }
    catch (NullPointerException e)
    {}
  }

  public final Iterator<ZConnection> connections()
  {
    return connections.iterator();
  }

  public final void addConnection(ZConnection connection, int index)
  {
    // Prepended, so connections() also iterates in reverse order of adding.
    connections.addFirst(connection);
    indices.put(connection, index);
  }

  public int getConnectionIndex(ZConnection connection)
  {
    Integer result = indices.get(connection);
    if (result == null)
    {
      throw new IllegalArgumentException("Missing field index for connection " + connection);
    }
    return result;
  }

}
