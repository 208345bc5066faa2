/*
 * Turns a process's node elements into a JSON array, with one object per element built by a
 * per-node writer. The no-argument writeNodes searches the process for NodeElements and drops
 * boundary events that are attached to an activity. The writer factory defaults to
 * JsonProcElementWriter::new, and nodeWriter replaces it before writing.
 */
package ch.veltavan.ivy.process.io;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class JsonProcElementsWriter {

  private static final JsonNodeFactory j = JsonNodeFactory.instance;
  private final BaseProcess proc;

  public static ArrayNode write(ch.veltavan.ivy.process.model.Process proc) {
    return new JsonProcElementsWriter(proc).writeNodes();
  }

  private Function<NodeElement, JsonProcElementWriter> nodeWriter = JsonProcElementWriter::new;

  public JsonProcElementsWriter(BaseProcess proc) {
    this.proc = proc;
  }

  public JsonProcElementsWriter nodeWriter(Function<NodeElement, JsonProcElementWriter> writer) {
    nodeWriter = writer;
    return this;
  }

  public ArrayNode writeNodes() {
    // Attached boundary events are left out of this list, while unattached ones stay in.
    return writeNodes(proc.search().type(NodeElement.class).and(e -> !isAttachedBoundary(e)).find());
  }

  /**
   * True only for a BoundaryEvent whose getActivity is non-null.
   */
  private static boolean isAttachedBoundary(NodeElement e) {
    if (e instanceof BoundaryEvent) {
      if (((BoundaryEvent)e).getActivity() != null) {
        return true;
      }
      return false;
    }
    return false;
  }

  public ArrayNode writeNodes(List<NodeElement> elements) {
    return writeNodes(elements, nodeWriter);
  }

  /**
   * The array keeps the order of the input list. An empty list gives an empty array.
   */
  public static ArrayNode writeNodes(List<NodeElement> elements, Function<NodeElement, JsonProcElementWriter> writer) {
    List<ObjectNode> jNodes = elements.stream()
            .map(n -> writer.apply(n).writeNode())
            .collect(Collectors.toList());
    ArrayNode nodeArr = j.arrayNode(jNodes.size());
    nodeArr.addAll(jNodes);
    return nodeArr;
  }
}
