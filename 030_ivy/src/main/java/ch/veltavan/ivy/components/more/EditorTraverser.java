package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Traverser class for the editor traversion.
 * A traverser-visitor object follows connections from port to port and passes links (base class 'Traverser') within
 * the ZObject tree to retrieve again its contents.
 * This class overrides the implementation of some methods, used from the Traverser, according to the traversion
 * of editor connections.
 */
public class EditorTraverser extends Traverser
{
  /**
   * Replaced on every reachableNodes call. Both entry points are synchronized because the
   * traversal writes into this shared field.
   */
  private List<ZObject> reachableNodes = new ArrayList<ZObject>();

  public EditorTraverser(ZFacade zf)
  {
    super(zf);
  }

  /**
   * Calculates all reachable nodes in the editor by visiting the neighbors of all subnodes
   * of the starting node.
   * The overridden {@code processNormalPort} adds reachable nodes to a list.
   * @param zObj Starting node for the search.
   * @return List of reachable nodes in the editor from the starting ZObject.
   */
  public synchronized List<ZObject> reachableNodes(ZObject zObj)
  {
    reachableNodes = new ArrayList<ZObject>();

    for(ZObject subNode : zObj.getSubnodes())
    {
      visitNeighborsOf(subNode);
    }
    return reachableNodes;
  }
  
  /**
   * Calculates all reachable nodes in the editor by visiting the neighbors of those subnodes
   * of the starting node whose field can connect to the given port.
   * The overridden {@code processNormalPort} adds reachable nodes to a list.
   * @param zObj Starting node for the search.
   * @param port Port the subnodes must be able to connect to.
   * @return List of reachable nodes in the editor from the starting ZObject.
   */
  public synchronized List<ZObject> reachableNodes(ZObject zObj, ZField port)
  {
    reachableNodes = new ArrayList<ZObject>();

    for(ZObject subNode : zObj.getSubnodes())
    {
      // Only subnodes whose field can connect to the given port start a search.
      if(subNode.getField().canConnectTo(port))
      {
        visitNeighborsOf(subNode);
      }
    }
    return reachableNodes;
  }

  @Override
  protected Object visitGateZObject(ZObject zObj)
  {
    ZObject supNode = zObj.getSupernode();

    // Gates of components outside the standard module are entered and the search continues inside.
    // For standard components, the search ends at the gate's owner.
    if(canEnter(supNode.getZClass()) == true)
    {
      return super.visitGateZObject(zObj);
    }

    // An owner whose class has an arc type is passed through as an arc. Otherwise the owner itself
    // is recorded as reachable.
    if(supNode.getField().getZClass().getArcType() != null)
    {
      processArcPort(supNode, zObj);
    }
    else
    {
      processNormalPort(supNode, zObj);
    }
    return null;
  }

  /**
   * Adds the owner of a normal port to the list of reachable nodes. Allows multiple entries.
   * @param ownerNode ZObject the port belongs to.
   * @param port Actual port reached.
   */
  @Override
  protected void processNormalPort(ZObject ownerNode, ZObject port)
  {
    // A node is recorded once for every path that reaches it. Callers needing distinct nodes must
    // filter.
    reachableNodes.add(ownerNode);
  }

  /**
   * Checks,if a given object can be entered to search further.
   * Only components not from the standard module can be entered.
   * @return True, if the component is not from the standard module, else false.
   */
  protected boolean canEnter(ZClass zClass)
  {
    // Compared by identity with the single standard module instance.
    if(zClass.getModule() != StandardModule.getInstance())
    {
      return true;
    }
    return false;
  }

}
