package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Facilitates queries that use the ZFacade functions.
 */
public class QueryAssistant implements Serializable
{
  private static final long serialVersionUID = 5259481459355177148L;
  /**
   * The facade is not serialized, so a deserialized instance holds null here.
   */
  private final transient ZFacade zFacade;

  public QueryAssistant(ZFacade zFacade)
  {
    this.zFacade = zFacade;
  }

  final ZFacade getZFacade()
  {
    return zFacade;
  }

  /**
   * @return all arcs adjacent to the port of <code>node</code> that has the aspect <code>aspect</code>
   */
  public final List<ZObject> adjacentArcs(ZObject node, String aspect)
  {
    ZObject port = findAspect(node, aspect);
    ArcCollector visitor = new ArcCollector(getZFacade());
    // The arcs are gathered by visiting the neighbors of the port found for the aspect.
    visitor.visitNeighborsOf(port);
    return visitor.arcs();
  }

  /**
   * @return a list of connected objects that have the given connection port or
   * aspect
   */
  public final List<ZObject> connectedSiblings(ZObject object, String aspect)
  {
    ZObject port = findAspect(object, aspect);
    ArrayList<ZObject> result = new ArrayList<ZObject>();
    // Each neighbor is mapped to its supernode, so the list holds owning objects, one entry per
    // neighbor with duplicates kept.
    for (ZObject neighbor : getZFacade().neighborsOf(port))
    {
      result.add(neighbor.getSupernode());
    }
    return result;
  }

  public ZObject findAspect(ZObject object, String aspect)
  {
    ZField field = getZFacade().findFieldWithAspect(aspect, object.getZClass());
    return object.findSubnode(field);
  }

}
