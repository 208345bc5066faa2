/*
 * Writes the common root fields of a process node (id, type and name) into a NodeWriter, and
 * builds a node inside a process from a NodeSchema. toTypeName and typeOf map type names in
 * opposite directions, so EmbeddedProcessElement is stored as EmbeddedProcess and read back.
 * Reading creates the node first and only then sets its label text.
 */
package ch.veltavan.ivy.process.io.acl;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.config.DefaultNodeService;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.WebPage;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.service.NodeCreatorService;
import ch.veltavan.ivy.process.model.type.TypeInfo;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.element.NodeSchema;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

import tools.jackson.databind.JsonNode;

public class RootNodeIO {

  public static void writeRoot(NodeElement node, NodeWriter jsNode) {
    jsNode.setText("id", node.getPid().getFieldIds());
    jsNode.setText("type", toTypeName(node));
    // The name field is left out whenever writeName returns empty.
    writeName(node).ifPresent(jsNode.field("name")::write);
  }

  private static String toTypeName(NodeElement node) {
    // WebPage nodes get their type name directly, without the TypeInfo lookup.
    if (node instanceof WebPage) {
      return "WebPage";
    }
    TypeInfo info = TypeInfo.ofElement(node);
    Class<? extends BaseElement> typeFor = info.elementClass();
    // This renaming is reversed in typeOf, so a written type name reads back to the same element
    // class.
    if (typeFor == EmbeddedProcessElement.class) {
      typeFor = EmbeddedProcess.class;
    }
    return typeFor.getSimpleName();
  }


  private static Optional<JsonNode> writeName(NodeElement node) {
    // A blank name is dropped only when the default node of this type also has a blank name.
    // Otherwise it is still written, with blank filtering off, so the blank value stays in the
    // output instead of being left to the default.
    if (StringUtils.isBlank(node.getName())) {
      NodeElement def = DefaultNodeService.defaultOf(node);
      if (StringUtils.isBlank(def.getName())) {
        return Optional.empty();
      }
    }
    return new JMultiText()
            .filterBlank(false)
            .toJson(node.getName());
  }

  /**
   * not json schema, rather process-model schema!!
   */
  public static NodeElement readRoot(ch.veltavan.ivy.process.model.Process process, NodeSchema schema) {
    // The label is set only when the schema carries a name; a null name leaves the created node's
    // label as it is.
    NodeElement newNode = createNode(process, schema);
    Optional.ofNullable(schema.name).ifPresent(name -> {
      DiagramShape shape = newNode.getShape();
      // The bounds are read before the text changes and passed back to redefine, so the shape
      // keeps these bounds after the new label text is set.
      Bounds bounds = shape.getBounds();
      shape.getLabel().setText(name);
      shape.redefine(bounds);
    });
    return newNode;
  }

  private static NodeElement createNode(ch.veltavan.ivy.process.model.Process process, NodeSchema node) {
    // The stored id is joined with the GUID of the root process, not of the given process, to form
    // the full field id.
    PID fullId = PID.of(process.getRootProcess().getPid().getProcessGuid(), node.getId());
    NodeCreatorService withId = process.add().withId(fullId.getFieldId());
    // Boundary event types take their own creation path, with null passed as the second argument.
    if (BoundaryEvent.class.isAssignableFrom(node.type)) {
      return withId.boundaryEvent(node.type, null);
    }
    return withId.element(node.type);
  }

  @SuppressWarnings("unchecked")
  public static Class<? extends NodeElement> typeOf(String typeRaw) {
    // Reverses the renaming in toTypeName.
    if (EmbeddedProcess.class.getSimpleName().equals(typeRaw)) {
      typeRaw = EmbeddedProcessElement.class.getSimpleName();
    }
    // An unknown type name gives null rather than an exception.
    Class<?> type = TypeInfo.findType(typeRaw).map(TypeInfo::elementClass).orElse(null);
    return (Class<? extends NodeElement>) type;
  }

}
