/*
 * Writes and reads the common head of a node's JSON: id, type name, third-party implementation and
 * name. When writing, the type name comes from the schema type registry for NodeS nodes and from
 * the element factory otherwise, and EmbeddedProcessElement is written as EmbeddedProcess. Reading
 * maps that back, creates the element with an id under the root process guid and then sets its
 * label text. A second readRoot does the same from a parsed NodeSchema, and typeOf resolves a type
 * name to a node class.
 */
package ch.veltavan.ivy.process.io.acl;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.service.NodeCreatorService;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.type.InterfaceType;
import ch.veltavan.ivy.process.model.type.TypeInfo;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.element.NodeSchema;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class RootNodeIO {

  public static void writeRoot(NodeElement node, NodeWriter jsNode) {
    jsNode.setText("id", node.getPid().getFieldIds());
    // Schema-based nodes name their type through the type registry, without the legacy model.
    Class<? extends BaseElement> typeFor = node instanceof NodeS
            ? InterfaceType.of((BaseElement) node) : ProcessElementFactory.getInterfaceTypeFor(node);
    // The external name is EmbeddedProcess; createNode and typeOf map it back to
    // EmbeddedProcessElement.
    if (typeFor == EmbeddedProcessElement.class) {
      typeFor = EmbeddedProcess.class;
    }
    jsNode.setText("type", typeFor.getSimpleName());
    if (node instanceof ThirdPartyElement) {
      String impl = node instanceof NodeS s ? s.getSchema().impl : node.getLegacyAPI().getZClass().getName();
      jsNode.setText("impl", impl);
    }
    // The name is left out when writeName yields nothing.
    writeName(node).ifPresent(jsNode.field("name")::write);
  }

  public static NodeElement readRoot(ch.veltavan.ivy.process.model.BaseProcess process, JsonNode node) {
    var newNode = createNode(process, node);

    // The bounds are taken before the label text changes and passed to redefine afterwards, so the
    // shape is redefined with its earlier bounds.
    readName(node).ifPresent(name -> {
      DiagramShape shape = newNode.getShape();
      Bounds bounds = shape.getBounds();
      shape.getLabel().setText(name);
      shape.redefine(bounds);
    });
    return newNode;
  }

  /**
   * Reads a node from the parsed process-model schema (not the json schema).
   */
  public static NodeElement readRoot(ch.veltavan.ivy.process.model.BaseProcess process, NodeSchema schema) {
    NodeElement newNode = createNode(process, schema);
    Optional.ofNullable(schema.name).ifPresent(name -> {
      DiagramShape shape = newNode.getShape();
      Bounds bounds = shape.getBounds();
      shape.getLabel().setText(name);
      shape.redefine(bounds);
    });
    return newNode;
  }

  private static NodeElement createNode(ch.veltavan.ivy.process.model.BaseProcess process, NodeSchema node) {
    // The id is built on the root process guid, even when process is an embedded one.
    PID fullId = PID.of(process.getRootProcess().getPid().getProcessGuid(), node.getId());
    NodeCreatorService withId = process.add().withId(fullId.getFieldId());
    if (ThirdPartyElement.class.isAssignableFrom(node.type)) {
      return withId.thirdPartyElement(node.type.asSubclass(ThirdPartyElement.class), node.impl);
    } else if (BoundaryEvent.class.isAssignableFrom(node.type)) {
      return withId.boundaryEvent(node.type.asSubclass(BoundaryEvent.class), null);
    }
    return withId.element(node.type);
  }

  private static Optional<JsonNode> writeName(NodeElement node) {
    // A blank name is left out only if the type's default name is also blank; otherwise it goes to
    // JMultiText with blank filtering off, so a cleared name can be told apart from the default.
    if (StringUtils.isBlank(node.getName())) {
      // NodeS nodes get their default from the config package's DefaultNodeService, all others
      // from this package's.
      NodeElement def = node instanceof NodeS ? ch.veltavan.ivy.process.io.config.DefaultNodeService.defaultOf(node)
              : DefaultNodeService.defaultOf(node);
      if (StringUtils.isBlank(def.getName())) {
        return Optional.empty();
      }
    }
    return new JMultiText().filterBlank(false).toJson(node.getName());
  }

  private static Optional<String> readName(JsonNode node) {
    return new JMultiText()
        .toValue(node.get("name"));
  }

  private static NodeElement createNode(ch.veltavan.ivy.process.model.BaseProcess process, JsonNode node) {
    // The type and id fields must be present, and impl too for third-party types.
    String typeRaw = node.get("type").asText();
    if (EmbeddedProcess.class.getSimpleName().equals(typeRaw)) {
      typeRaw = EmbeddedProcessElement.class.getSimpleName();
    }
    // Turns the simple type name into the model class used for creation.
    var type = ProcessElementFactory.qualifyModel(typeRaw);
    var fieldId = node.get("id").asText();
    var fullId = PID.of(process.getRootProcess().getPid().getProcessGuid(), fieldId);
    NodeCreatorService withId = process.add().withId(fullId.getFieldId());
    if (ThirdPartyElement.class.isAssignableFrom(type)) {
      String impl = node.get("impl").asText();
      return withId.thirdPartyElement(type.asSubclass(ThirdPartyElement.class), impl);
    } else if (BoundaryEvent.class.isAssignableFrom(type)) {
      return withId.boundaryEvent(type.asSubclass(BoundaryEvent.class), null);
    }
    return withId.element(type.asSubclass(NodeElement.class));
  }

  @SuppressWarnings("unchecked")
  public static Class<? extends NodeElement> typeOf(String typeRaw) {
    if (EmbeddedProcess.class.getSimpleName().equals(typeRaw)) {
      typeRaw = EmbeddedProcessElement.class.getSimpleName();
    }
    // Gives null for an unknown name, and the unchecked cast does not check the class at runtime.
    Class<?> type = TypeInfo.findType(typeRaw).map(TypeInfo::elementClass).orElse(null);
    return (Class<? extends NodeElement>) type;
  }
}
