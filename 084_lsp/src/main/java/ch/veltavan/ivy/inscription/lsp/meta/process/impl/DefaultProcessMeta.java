/*
 * Builds an outline tree of a process for the client. The root node stands for the whole process,
 * and its children are the process's node elements. Boundary events are nested under their
 * activity, and embedded processes are expanded recursively. The selection is resolved from the
 * context before the tree is built on the common pool.
 */
package ch.veltavan.ivy.inscription.lsp.meta.process.impl;

import ch.veltavan.ivy.inscription.lsp.meta.process.ProcessMeta;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionElementContext;
import ch.veltavan.ivy.inscription.lsp.server.protocol.impl.InscriptionSelection;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.type.TypeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DefaultProcessMeta implements ProcessMeta {

  @Override
  public CompletableFuture<OutlineNode> outline(InscriptionElementContext procesContext) {
    var selection = InscriptionSelection.of(procesContext);
    return CompletableFuture.supplyAsync(() -> outline(selection, procesContext.pid().getRawPid()));
  }

  private OutlineNode outline(InscriptionSelection selection, String rawPid) {
    var rdm = selection.rdm();
    if (rdm.isEmpty()) {
      // Without a loaded process model the future completes with null rather than with an empty
      // node.
      return null;
    }
    var process = rdm.get().getModel();
    return new OutlineNode(rawPid, process.getName(), process.getKind().getProcessName(), "Process",
            elements(process));
  }

  private static OutlineNode toOutlineNode(NodeElement model) {
    var info = TypeInfo.ofElement(model);
    var children = new ArrayList<OutlineNode>();
    if (model instanceof Activity act) {
      children.addAll(act.boundary().events().stream().map(DefaultProcessMeta::toOutlineNode).toList());
    }
    if (model instanceof EmbeddedProcessElement embedded) {
      children.addAll(elements(embedded.getEmbeddedProcess()));
    }
    // Here title is the type's short label and info is the element's own name, the reverse of the
    // root node's pairing.
    return new OutlineNode(model.getPid().getRawPid(), info.shortLabel(), model.getName(), info.kind().name(),
            children);
  }

  private static List<OutlineNode> elements(BaseProcess process) {
    // Boundary events are dropped at this level because toOutlineNode already lists them as
    // children of their activity.
    return process.search().type(NodeElement.class).find()
            .stream()
            .filter(ele -> !(ele instanceof BoundaryEvent))
            .map(DefaultProcessMeta::toOutlineNode)
            .toList();
  }
}
