/*
 * Keeps the fields a ZClass declares itself in a copy-on-write list and hands out read-only views
 * of it. Every add, delete and move calls invalidateFields afterwards, so any field data derived
 * from this list can be rebuilt.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ObjectLostException;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class ZClassWithFields extends ZClass
{
  /**
   * Copy-on-write lets callers iterate the list while it is being changed without a
   * ConcurrentModificationException.
   */
  private final List<ZField> ownFields = new CopyOnWriteArrayList<>();
  
  @Override
  public List<ZField> ownFields()
  {
    // The view is read-only but backed by the live list, so later adds and moves show through it.
    return Collections.unmodifiableList(ownFields);
  }

  @Override
  void addOwnField(ZField field)
  {
    // The duplicate check comes before setOwner, so a rejected field keeps its old owner.
    if (hasField(field))
    {
      throw new IllegalArgumentException("ZClass " + this + " has already a field " + field);
    }
    field.setOwner(this);
    ownFields.add(field);
    invalidateFields();
  }
  
  @Override
  void addOwnField(ZField field, int index)
  {
    // The index is ignored here and the field always goes to the end.
    addOwnField(field);
  }

  @Override
  void deleteOwnField(ZField field)
  {
    ownFields.remove(field);
    field.setOwner(null);
    invalidateFields();
  }
  
  @Override
  int moveOwnFieldToIndex(ZField field, int index)
  {
    int oldIndex = ownFields.indexOf(field);
    if (oldIndex == -1)
    {
      throw new ObjectLostException(this+ " does not own " + field);
    }
    
    ownFields.remove(field);
    // The index is clamped after the removal, so with 3 fields left a requested 7 becomes 3 (the
    // end) and -2 becomes 0; the old index is returned so a caller can move the field back.
    index = Math.max(0, Math.min(ownFields.size(), index));
    ownFields.add(index, field);
    invalidateFields();
    return oldIndex;
  }
}
