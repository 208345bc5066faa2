/*
 * Copies a set of diagram nodes into the process behind a target diagram and reports which new
 * node replaced each old one. The work runs inside an ElementUpdateService built over the source
 * nodes. The context handed back to that service carries the old-to-new map and the preserve flag.
 * Cloning only happens when the target process is a SchemaProcessInternal. Each node's schema goes
 * through one shared SchemaNodeCloner, whose finish() then yields the id pairs used to look up the
 * new nodes.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.service.common.ElementUpdateContextImpl;
import ch.veltavan.ivy.process.model.service.update.ElementUpdateService;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.SchemaProcessInternal;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Copies diagram shapes into a target diagram
 */
class CopyOperator
{
  /**
   * oldToNew is keyed by the PID a node had in its source process. newNodes is whatever the update
   * service returned.
   */
  @SuppressWarnings("unused")
  record Result(Map<PID, NodeElement> oldToNew, Collection<NodeElement> newNodes)
  {
    Collection<DiagramShape> shapes()
    {
      return newNodes.stream().map(NodeElement::getShape).toList();
    }
  }

  /**
   * @param shapes to copy
   * @param toDiagram the target diagram in which the elements will be copied to
   * @param preserve passed to the element update context of the copy operation
   * @return result of the copy operation
   */
  @SuppressWarnings("deprecation")
  static Result copy(Collection<DiagramShape> shapes, Diagram toDiagram, boolean preserve)
  {
    // An empty selection returns before any update service is built, and it never reaches the
    // first-node lookup below.
    if (shapes.isEmpty())
    {
      return new Result(Map.of(), List.of());
    }
    List<NodeElement> nodes = shapes.stream().map(CopyOperator::toNode).toList();
    var updateService = new ElementUpdateService(nodes);
    Map<PID, NodeElement> updatable = new LinkedHashMap<>();

    Collection<NodeElement> newElements = updateService.executeWithUpdate(() ->
    {
      BaseProcess process;
      if ((process = toDiagram.getProcess()) instanceof SchemaProcessInternal sProcess)
      {
        var cloner = new SchemaNodeCloner(sProcess.repo());
        // The old holder is taken from the first node alone, so all shapes are taken to share one
        // source process. Each cloned id becomes a child PID under the holder of its process.
        PID oldHolder = PID.of(nodes.iterator().next().getPid().getProcessGuid());
        PID newHolder = PID.of(sProcess.getPid().getProcessGuid());

        for (var node : nodes)
        {
          if (node instanceof NodeS nodeS)
          {
            if (node instanceof BoundaryEvent evt && evt.getActivity() != null)
            {
              // only clone standalone boundary events
              continue;
            }
            cloner.clone(nodeS.getSchema());
          }
        }

        // finish() must follow every clone() call. The deep search also finds nodes nested in
        // embedded subprocesses by their new PID.
        cloner.finish().entrySet().forEach(et -> {
          By<BaseElement> searcher = sProcess.search();
          PID oldPId = oldHolder.createChild(et.getKey());
          PID newPid = newHolder.createChild(et.getValue());
          var match = searcher.pid(newPid).type(NodeElement.class).findOneDeep();
          updatable.put(oldPId, match);
        });
      }
      // For any other kind of process nothing is cloned, and the context receives an empty map.
      return new ElementUpdateContextImpl(updatable, preserve);
    });
    return new Result(updatable, newElements);
  }

  private static NodeElement toNode(DiagramShape s)
  {
    return s.getElement();
  }

}
