/*
 * Subnode object identified by its supernode and field, which drive its text, equality and hash.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ObjectLostException;

class VolatileZObject extends ZObject
{
  private static final long serialVersionUID = 4419732116338150119L;

  VolatileZObject(ZObject supernode, ZField field)
  {
    super(supernode, field);
  }

  @Override
  public String toString()
  {
    try
    {
      return getSupernode().toString() + "." + getField().toString();
    }
    catch (ObjectLostException ex)
    {
      // The supernode is gone, so a fixed text replaces the supernode.field path.
      return "supernodeless volatile zObject";
    }
    catch (Throwable th)
    {
      th.printStackTrace();
      return this.getClass().getSimpleName();
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof VolatileZObject ob))
    {
      return false;
    }
    try
    {
      // Equal when field and supernode both match; if either supernode is lost, the objects
      // compare unequal.
      if (getField().equals(ob.getField())
              && getSupernode().equals(ob.getSupernode()))
      {
        return true;
      }
    }
    catch (ObjectLostException ex)
    {
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Hashes only the field, which stays consistent with equals because equal objects share their
    // field.
    return getField().hashCode();
  }

}
