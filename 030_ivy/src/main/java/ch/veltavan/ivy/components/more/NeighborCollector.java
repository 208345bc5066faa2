package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.exception.NotAvailableException;

import java.util.ArrayList;
import java.util.List;

/** Class to collect all field links attached to swflt fields */
public class NeighborCollector
{
  private final ZFacade zFacade;

  /** Constructor
   * @param fac  the facade to collect from
   */
  public NeighborCollector(ZFacade fac)
  {
    zFacade = fac;
  }

  @Override
  public String toString()
  {
    return "NeighborCollector on " + zFacade;
  }

  /** Find the ZObject corresponding the given path
   * @param path  the path to follow
   * @param bigObject  the start point for path finding
   * @return  the object at the end of the path
   */
  public ZObject findObject(ZPath path, ZObject bigObject)
  {
    ZObject result = bigObject;
    // The path resolves in two steps, field then subfield, starting from bigObject.
    result = result.findSubnode(path.getField());
    result = result.findSubnode(path.getSubField());
    return result;
  }

  /** Detects all fields connected with field links to this object.
   * @param object  the object to find neighbors for
   * @return  the neighbor list
   */
  public List<ZObject> neighborsOf(ZObject object)
  {
    // This is an identity comparison against the facade's root object.
    if (object == zFacade.rootObject())
    {
      // no object, no neighbors
      return List.of();
    }
    // neighbors are fields connected to field path starting at my field in my big field context
    ZObject parent = object.getSupernode();
    if (parent == zFacade.rootObject())
    {
      // parent root has no class info and is no big field link context
      return List.of();
    }
    ZObject grandParent = parent.getSupernode();
    // the next is a programming error. grandParent links supernodes till root.
    final ZClass grandParentClass = grandParent.getZClass();
    if (grandParentClass == null)
    {
      throw new NotAvailableException(grandParent + " has no class info");
    }
    // This is a two-level path, parent field then object field. It has the same shape findObject
    // resolves from grandParent.
    ZPath path = new ZPath(parent.getField(), object.getField());

    ArrayList<ZObject> neighbors = new ArrayList<>();
    // There is one neighbor per connected path, in the order connectedPaths returns them.
    for (ZPath neighborPath : grandParentClass.connectedPaths(path))
    {
      neighbors.add(findObject(neighborPath, grandParent));
    }
    return neighbors;
  }
}
