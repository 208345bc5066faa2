/*
 * Enumerates the subnodes of one object. When permanent use is on, the stored subnodes from the
 * object's subnode map come first. Then a new volatile subnode is created for each field of the
 * object's class. With permanent use on, fields that require permanence are skipped.
 * hasMoreElements and nextElement share the prefetched nextField, so calling hasMoreElements ahead
 * of nextElement does not skip or repeat a field.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ObjectLostException;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;

class SubnodesEnumeration implements Enumeration<ZObject> {

  private ZObject supernode;
  private ZObjectMap permanent;
  /**
   * Position within the permanent map. It only grows, and after the map is exhausted the field
   * enumeration takes over.
   */
  private int index = 0;
  private Enumeration<ZField> fields;
  private ZField nextField;
  private boolean usePermanent;

  SubnodesEnumeration(ZObject object, boolean _usePermanent) {
    supernode = object;
    usePermanent = _usePermanent;
    // With permanent use off, an empty map is used, so only field-based subnodes are returned.
    permanent = usePermanent ? object.getSubnodeMap() : ZObjectMap.emptyMap();
    fields = java.util.Collections.enumeration(object.getZClass().fields());
  }

  @Override
  public String toString() {
    StringBuffer b = new StringBuffer("SubnodesEnumeration{");
    if (permanent.getSize() > 0)
    {
      b.append(permanent);
    }
    b.append(";");
    if (fields.hasMoreElements())
    {
      b.append(fields);
    }
    b.append(";");
    if (nextField != null)
    {
      b.append(nextField);
    }
    b.append("}");
    return b.toString();
  }

  private void fetchNextField()
  {
    // Stops at the first field that is kept, leaving it in nextField; skipped fields are simply
    // consumed.
    while (nextField == null && fields.hasMoreElements()) {
      nextField = fields.nextElement();
      if (usePermanent && nextField.requiresPermanent())
      {
        nextField = null;
      }
    }
  }

  @Override
  public ZObject nextElement() {
    if (index < permanent.getSize())
    {
      return permanent.getZObjectAt(index++);
    }
    fetchNextField();
    if (nextField == null) {
      throw new NoSuchElementException("SubnodesEnumeration");
    }
    ZField f = nextField;
    // Clears the prefetch before creating the subnode, so the next call moves on to the following
    // field.
    nextField = null;
    try {
      return supernode.newVolatileSubnode(f);
    } catch (ObjectLostException ex) {
      // With assertions enabled this throws AssertionError. Otherwise the failed field is skipped
      // and the next element is returned through recursion.
      assert false : Arrays.toString(new Object[]{"Failed to create subnode. Going to skip", f, ex});
      return nextElement();
    }
  }

  @Override
  public boolean hasMoreElements() {
    if (index < permanent.getSize()) {
      return true;
    }

    fetchNextField();

    if (nextField != null)
    {
      return true;
    }
    return false;
  }
}
