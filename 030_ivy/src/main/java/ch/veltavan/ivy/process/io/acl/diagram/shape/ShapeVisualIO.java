/*
 * Reads and writes the "visual" JSON of a process node in two forms. For schema-based nodes, the
 * given fields are merged over the per-class defaults from DefaultValues, or reduced against them,
 * and mapped to or from a NodeShapeSchema. The "description" field is converted between text and
 * its stored form around that step. For model nodes, read applies each present field (at, size,
 * labelOffset, description, icon, color) to the node and its shape. write emits the centre
 * position, and the other fields only when they are set or differ from a default.
 */
package ch.veltavan.ivy.process.io.acl.diagram.shape;

import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.json.merge.JsonMerge;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.diagram.value.JColorVar;
import ch.veltavan.ivy.process.io.acl.diagram.value.JPosition;
import ch.veltavan.ivy.process.io.acl.diagram.value.JSize;
import ch.veltavan.ivy.process.io.config.schema.DefaultValues;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.io.merge.JsonMultilineFields;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.schema.visual.NodeShapeSchema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class ShapeVisualIO
{
  /**
   * Only "description" is treated as multi-line; textify and arrayify convert it between its
   * stored JSON form and a single text.
   */
  private static final JsonMultilineFields MULTI_LINE = new JsonMultilineFields().field("description");
  private static final LightMapper MAPPER = new LightMapper();

  public static NodeShapeSchema read(JsonNode visual, Class<? extends NodeElement> newNode)
  {
    // A missing visual gives null, not a schema filled with defaults.
    if (visual == null)
    {
      return null;
    }
    var defaultVisual = DefaultValues.INSTANCE.ofShape(newNode);
    // The class defaults come first, so any field absent from the given visual keeps its default
    // value in the mapped schema.
    var fullVisual = JsonMerge.mergeFields(defaultVisual, visual);
    // Text is restored after the merge.
    MULTI_LINE.textify(fullVisual);
    return MAPPER.readValue(fullVisual, NodeShapeSchema.class);
  }

  /**
   * Writes the visual of a schema-based node: only what differs from the defaults of its class.
   */
  public static JsonNode write(NodeShapeSchema schema, Class<? extends NodeElement> node)
  {
    JsonNode fullVisual = MAPPER.valueToTree(schema);
    // Description is put into its stored form before reduction, so it is compared against the
    // defaults in that form.
    MULTI_LINE.arrayify(fullVisual);
    var defaultVisual = DefaultValues.INSTANCE.ofShape(node);
    var slim = (ObjectNode)JsonMerge.reduceFields(fullVisual, defaultVisual);
    // labelOffset is dropped for activities and annotations even when it differs from the default.
    if (Activity.class.isAssignableFrom(node) || ProcessAnnotation.class.isAssignableFrom(node))
    {
      slim.remove("labelOffset");
    }
    return slim;
  }

  public static void read(JsonNode visual, NodeElement newNode)
  {
    // A null visual leaves the node completely unchanged.
    if (visual == null)
    {
      return;
    }
    DiagramShape shape = newNode.getShape();
    // Each field is applied only when it is present and parses; an absent field keeps the node's
    // current value.
    new JPosition().toValue(visual.get("at"))
    .ifPresent(shape::moveTo);

    new JSize().toValue(visual.get("size"))
    .ifPresent(shape::resize);

    // The raw field may be null here; LabelIO.read then applies nothing.
    LabelIO.read(newNode, visual.get("labelOffset"));

    new JMultiText().toValue(visual.get("description"))
    .ifPresent(newNode::setDescription);

    // The icon text becomes a Decorator on the standard element symbol, which then replaces the
    // shape's symbol.
    Optional.ofNullable(visual.get("icon"))
    .map(JsonNode::asText)
    .map(Decorator::fromUriString)
    .map(decorator -> shape.getStandardElementSymbol().decorator(decorator))
    .ifPresent(shape::changeSymbol);

    new JColorVar().toValue(visual.get("color"))
    .ifPresent(shape.color()::setReference);
  }

  public static ObjectNode write(NodeElement node)
  {
    NodeWriter visual = new NodeWriter();
    DiagramShape shape = node.getShape();
    Bounds bounds = shape.getBounds();
    // The stored position is the centre of the bounds, not a corner.
    new JPosition().toJson(bounds.getCenter()).ifPresent(visual.field("at")::write);

    Size size = bounds.getSize();
    // Processes are drawn in BPMN styling; the default size comes from the element's legacy class.
    ElementStyle procStyle = ElementStyle.BPMN_STYLING;
    // The default size is the BPMN-style size for the node's legacy class; only a size different
    // from it is written.
    Size defaultSize = procStyle.getSize(node.getLegacyAPI().getZClass());
    if (!Objects.equals(size, defaultSize))
    {
      new JSize().toJson(size).ifPresent(visual.field("size")::write);
    }

    LabelIO.write(node)
    .flatMap(label -> new JPosition().toJson(label))
    .ifPresent(visual.field("labelOffset")::write);

    // isNotBlank excludes null, empty and whitespace-only descriptions.
    if (StringUtils.isNotBlank(node.getDescription()))
    {
      visual.setText("description", node.getDescription());
    }
    // Only a custom symbol is written, as its URI text.
    shape.getCustomSymbol()
    .map(URI::toString)
    .ifPresent(visual.field("icon")::write);

    new JColorVar().toJson(shape.color().getVar())
    .ifPresent(visual.field("color")::write);

    // The JSON object accumulated by the writer is returned.
    return visual.jNode;
  }
}
