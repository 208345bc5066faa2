package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.exception.NotAvailableException;
import ch.veltavan.ivy.components.exception.ObjectLostException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Holds the nodes reached from a port, each with the chain of arcs passed to reach it. The node at
 * index i belongs to the chain at index i, so both lists must always grow together.
 */
class ChainHolder implements Serializable
{

  private static final long serialVersionUID = -2760631295482764525L;
  private final List<List<ZObject>> chains = new ArrayList<List<ZObject>>();
  private final List<ZObject> nodes = new ArrayList<ZObject>();
  private final boolean includesDanglingChains;

  ChainHolder(boolean includesDanglingChains)
  {
    this.includesDanglingChains = includesDanglingChains;
  }

  private void addNode(ZObject o)
  {
    nodes.add(o);
    // Each new node starts its own empty chain. Arcs are added later by extendChains.
    chains.add(new ArrayList<ZObject>());
  }

  private void extendChains(ZObject arc)
  {
    for(List<ZObject> chain : chains)
    {
      // Arcs are added as the recursion unwinds. Each chain therefore lists its arcs from the
      // reached node back towards the start port.
      chain.add(arc);
    }
  }

  /**
   * Both lists are appended in the same order, so node/chain pairs stay aligned.
   */
  private void append(ChainHolder aux)
  {
    nodes.addAll(aux.nodes);
    chains.addAll(aux.chains);
    assertInvariant();
  }

  final List<ZObject> getNodes()
  {
    assertInvariant();
    return nodes;
  }

  final List<List<ZObject>> getChains()
  {
    assertInvariant();
    return chains;
  }

  private void assertInvariant()
  {
    @SuppressWarnings("unused")
    boolean fail = (nodes.size() != chains.size());
    // Checked only when assertions are enabled.
    assert !fail : "Numbers of nodes and chains do not match";
  }

  private void collectChains(ZFacade zf, ZObject portO, Stack<ZObject> stack)
  {
    ChainCollector collector = new ChainCollector(zf);
    collector.setStack(stack);
    collector.visitZObject(portO);
  }

  /**
   * Collects the chains that result from chasing arcs from the neighbors of the port specified
   * into this {@code ChainHolder}.
   * 
   * @param startPort
   *            Port defining the start of the chains to be collected.
   */
  void collectNeighborChains(ZFacade zf, ZObject startPort)
  {
    new ChainCollector(zf).visitNeighborsOf(startPort);
    // In dangling mode, a port with no unvisited neighbour adds a null node. If that is the only
    // result, it is treated as nothing found.
    if(nodes.size() == 1 && nodes.get(0) /* first node*/== null && chains.get(0).size() == 0)
    {
      // only a single dangling node with an empty chain was found --> discard it
      nodes.clear();
      chains.clear();
    }
    assertInvariant();
  }

  class ChainCollector extends Traverser
  {
    ChainCollector(ZFacade zf)
    {
      super(zf);
    }

    @Override
    protected Object visitAbstractZObject(ZObject obj)
    {
      return null; // No way inside a port
    }

    @Override
    protected void processArcPort(ZObject arc, ZObject portO)
    {
      super.processArcPort(arc, portO);
      extendChains(arc);
    }

    @Override
    protected void processNormalPort(ZObject ownerNode, ZObject portO)
    {
      addNode(ownerNode); // ZObject of arity 0 was reached
    }

    @Override
    public void visitNeighborsOf(ZObject x) throws NotAvailableException, ObjectLostException
    {
      boolean firstTime = true;
      for(ZObject neighbor : getZFacade().neighborsOf(x))
      {
        // Neighbours already on the current path are skipped so that cycles terminate.
        if(getStack().contains(neighbor))
          continue; // Avoid infinite loop
        getStack().push(neighbor);
        // The first neighbour extends this holder directly. Later ones collect into a fresh
        // holder, so the arcs they pass are not added to chains already found; the result is then
        // appended.
        if(firstTime)
        {
          visitZObject(neighbor);
          firstTime = false;
        }
        else
        {
          // Start over again
          ChainHolder aux = new ChainHolder(includesDanglingChains);
          aux.collectChains(getZFacade(), neighbor, getStack());
          append(aux);
        }
        getStack().pop();
      }
      if(firstTime && includesDanglingChains)
      {
        // no neighbor was visited. Add null node with empty chain
        addNode(null);
      }
    }
  }

}
