package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.ZObjectVisitor;

import java.util.Stack;

/**
 * Abstract super class of graph walkers.
 *
 * Implementation notes: A stack is maintained to reduce the
 * probability of a stack overflow: It enables remembering
 * the already visited nodes. A Traverser can be reused as long
 * as the stack is empty.
 */
public abstract class Traverser extends ZObjectVisitor
{
  private final ZFacade zFacade;
  /**
   * The stack holds the nodes on the current visiting path, not every node ever visited.
   */
  private Stack<ZObject> stack;

  protected Traverser(ZFacade zFacade)
  {
    super();
    stack = new Stack<ZObject>();
    this.zFacade = zFacade;
  }

  protected ZFacade getZFacade()
  {
    return zFacade;
  }

  protected Stack<ZObject> getStack()
  {
    return stack;
  }

  protected void setStack(Stack<ZObject> stack)
  {
    this.stack = stack;
  }

  public void visitNeighborsOf(ZObject object)
  {
    for (ZObject neighbor : getZFacade().neighborsOf(object))
    {
      // A neighbor that is already on the current path is skipped, which stops cycles. A node
      // reached again by another route is visited again.
      if (!stack.contains(neighbor))
      {
        stack.push(neighbor);
        visitZObject(neighbor);
        // Popping after each visit restores the stack, so it is empty once the outermost call
        // returns, which is when the instance may be reused.
        stack.pop();
      }
    }
  }

  @Override
  protected Object visitGateZObject(ZObject object)
  {
    // A gate is continued from its MAIN-aspect subnode.
    visitNeighborsOf(zFacade.findSubnodeWithAspect(Aspects.MAIN, object));
    return null;
  }

  @Override
  protected Object visitPortZObject(final ZObject port)
  {
    // Dispatches on the type of the object owning the port.
    new ZObjectVisitor()
    {
      @Override
      protected Object visitAbstractZObject(ZObject object)
      {
        processNormalPort(object, port);
        return null;
      }

      @Override
      protected Object visitArcZObject(ZObject object)
      {
        processArcPort(object, port);
        return null;
      }

      @Override
      protected Object visitGateZObject(ZObject object)
      {
        processGatePort(object, port);
        return null;
      }
    }.visitZObject(port.getSupernode());
    return null;
  }

  /**
   * Called when visitor reached a portZObject.
   */
  protected void processNormalPort(ZObject object, ZObject port)
  {}

  /**
   * Called when visitor reached a non-gate arcZObject.
   */
  protected void processArcPort(ZObject arc, ZObject arcPort)
  {
    ZObject tail = zFacade.findSubnodeWithAspect(Aspects.TAIL, arc);
    ZObject head = zFacade.findSubnodeWithAspect(Aspects.HEAD, arc);
    // The walk continues from the opposite end of the arc. A port that is neither the tail nor the
    // head stops the walk here.
    if (arcPort.equals(tail))
    {
      visitNeighborsOf(head);
    }
    else if (arcPort.equals(head))
    {
      visitNeighborsOf(tail);
    }
  }

  /**
   * Called when visitor reached a gateZObject.
   */
  protected void processGatePort(ZObject gate, ZObject gatePort)
  {
    visitNeighborsOf(gate);
  }

}
