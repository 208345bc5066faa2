package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.ZObjectVisitor;

/**  
 * Extends ZObjectVisitor to traverse the decomposition tree once.
 * Traversal is basically depth-first, though the method actions can be programmed differently.
 * There are two predefined types of action:
 * - Top-down: action is performed directly after a ZObject has been visited for the first time.
 * - Bottom-up: action is performed after a ZObject and its subnodes have been visited.
 * Both actions are predefined and can be overridden.
 * This visitor avoids a multiple traversion of an identical object node, as it does not follow
 * connection links between objects.
 */
public abstract class DepthFirstVisitor extends ZObjectVisitor
{

  /**
   * Performs the top-down action, descends to the subnodes of the ZObject passed if allowed,
   * and finally performs the bottom-up action.
   * @param zObj The ZObject to descend to.
   * @return Result of bottomUpAction.
   */
  @Override
  protected Object visitAbstractZObject(ZObject zObj)
  {

    Object result = null;

    // If topDownAction returns false, the subnodes are skipped but bottomUpAction still runs.
    // Paired actions, such as raising and lowering an indent, therefore stay balanced.
    if(topDownAction(zObj))
    {
      visitSubnodesOf(zObj);
    }

    // The result is always taken from bottomUpAction, whether or not the subnodes were visited.
    result = bottomUpAction(zObj);

    return result;
  }

  /**
   * Action on the ZObject before its subnodes are visited, to be overridden.
   * @param zObj Actual ZObject to perform the action on.
   * @return Whether the subnodes should be visited; always true by default.
   */
  protected boolean topDownAction(ZObject zObj)
  {
    return true;
  }

  /**
   * Action on the ZObject after its subnodes were visited, to be overridden.
   * @param zObj Actual ZObject to perform the action on.
   * @return Result of the visit; null by default.
   */
  protected Object bottomUpAction(ZObject zObj)
  {
    return null;
  }

}
