/*
 * Iterates the subnodes of a ZObject in two phases. It first walks the permanent subnodes in the
 * supernode's subnode map, then creates volatile subnodes on demand for the fields of its class.
 * With usePermanent false the map phase is empty and every field is offered. With it true, fields
 * whose requiresPermanent is true are skipped, since their subnodes come from the map. Each
 * iterator call starts fresh from the supernode.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ObjectLostException;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

class SubnodesIterable implements Iterable<ZObject>
{
  private final ZObject supernode;
  private final boolean usePermanent;

  private static final class SubnodesIterator implements Iterator<ZObject>
  {
    private final Iterator<ZObject> permanent;
    private final FieldsIterator fields;

    private SubnodesIterator(ZObject supernode, boolean usePermanent)
    {
      // Both phases are prepared up front, so the class field list is fetched even before the map
      // phase ends.
      permanent = new PermanentIterator(supernode, usePermanent);
      fields = new FieldsIterator(supernode, usePermanent);
    }

    @Override
    public String toString()
    {
      StringBuilder b = new StringBuilder("SubnodesIterator [");
      // Reports the number of class fields, not how many subnodes iteration will return.
      b.append("size=").append(fields.size());
      b.append("]");
      return b.toString();
    }

    @Override
    public ZObject next()
    {
      // Map entries always come before any field subnode.
      if (permanent.hasNext())
      {
        return permanent.next();
      }
      else
      {
        return fields.next();
      }
    }

    @Override
    public boolean hasNext()
    {
      if (!permanent.hasNext() && !fields.hasNext())
      {
        return false;
      }
      return true;
    }
  }

  private final static class PermanentIterator implements Iterator<ZObject>
  {
    private final ZObjectMap subnodes;
    private int index;

    private PermanentIterator(ZObject supernode, boolean usePermanent)
    {
      // An empty map makes this phase yield nothing when permanent subnodes are not wanted.
      subnodes = usePermanent
              ? supernode.getSubnodeMap()
              : ZObjectMap.emptyMap();
    }

    @Override
    public boolean hasNext()
    {
      if (index < subnodes.getSize())
      {
        return true;
      }
      return false;
    }

    @Override
    public ZObject next()
    {
      // Relies on the caller having checked hasNext first.
      return subnodes.getZObjectAt(index++);
    }
  }

  private final static class FieldsIterator implements Iterator<ZObject>
  {
    private final ZObject supernode;
    private final boolean usePermanent;
    private final List<ZField> fields;
    private int index = 0;

    private FieldsIterator(ZObject supernode, boolean usePermanent)
    {
      this.supernode = supernode;
      this.usePermanent = usePermanent;
      this.fields = supernode.getZClass().fields();
    }

    int size()
    {
      return fields.size();
    }

    @Override
    public boolean hasNext()
    {
      // getNextField can move index forward past permanent-only fields, so hasNext advances the
      // cursor but never beyond an eligible field.
      if (getNextField() != null)
      {
        return true;
      }
      return false;
    }

    @Override
    public ZObject next()
    {
      ZField field = getNextField();
      // Index moves before the subnode is created, so the recursive retry below starts at the
      // following field.
      index++;

      if (field == null)
      {
        throw new NoSuchElementException("SubnodesIterator");
      }

      try
      {
        // A field whose subnode cannot be created throws ObjectLostException and is skipped by
        // recursing. If no later field succeeds, the recursion ends in NoSuchElementException.
        return this.supernode.newVolatileSubnode(field);
      }
      catch (ObjectLostException ex)
      {
        // next field
        return next();
      }
    }

    private ZField getNextField()
    {
      if (!usePermanent)
      {
        return index < fields.size() ? fields.get(index) : null;
      }

      // Example with usePermanent true and fields [A permanent, B, C]: from index 0 the scan sets
      // index 1 and returns B. The next call then returns C at index 2. At index 3 the index stays
      // at the size and null is returned.
      int pos = index;
      for (; pos < fields.size(); pos++)
      {
        ZField field = fields.get(pos);

        if (!field.requiresPermanent())
        {
          index = pos;
          return field;
        }
      }
      index = pos;

      return null;
    }
  }

  SubnodesIterable(ZObject supernode, boolean usePermanent)
  {
    this.supernode = supernode;
    this.usePermanent = usePermanent;
  }

  @Override
  public Iterator<ZObject> iterator()
  {
    return new SubnodesIterator(this.supernode, this.usePermanent);
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("SubnodesIterable [");
    // Walks a fresh iterator, so printing creates volatile subnodes.
    builder.append(StreamSupport.stream(spliterator(), false).map(ZObject::toString).collect(Collectors.joining(", ")));
    builder.append("]");
    return builder.toString();
  }
}
