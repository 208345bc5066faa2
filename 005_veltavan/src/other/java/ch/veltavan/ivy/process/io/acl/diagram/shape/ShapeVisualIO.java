/*
 * Reads and writes the visual part of a node shape, using default values picked by node class.
 * Reading merges the defaults in and turns a multi-line description back into text; writing does
 * the reverse and reduces fields against the same defaults.
 */
package ch.veltavan.ivy.process.io.acl.diagram.shape;

import ch.veltavan.ivy.json.merge.JsonMerge;
import ch.veltavan.ivy.process.io.config.schema.DefaultValues;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.io.merge.JsonMultilineFields;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.schema.visual.NodeShapeSchema;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

public class ShapeVisualIO {

  private static final JsonMultilineFields MULTI_LINE = new JsonMultilineFields().field("description");
  private static final LightMapper MAPPER = new LightMapper();

  public static NodeShapeSchema read(JsonNode visual, Class<? extends NodeElement> newNode) {
    // A missing visual yields null, not a default schema.
    if (visual == null) {
      return null;
    }
    var defaultVisual = DefaultValues.INSTANCE.ofShape(newNode);
    var fullVisual = JsonMerge.mergeFields(defaultVisual, visual);
    // Text conversion runs on the merged tree, after the defaults are in.
    MULTI_LINE.textify(fullVisual);
    return MAPPER.readValue(fullVisual, NodeShapeSchema.class);
  }
  
  public static JsonNode write(NodeShapeSchema schema, Class<? extends NodeElement> node) {
    JsonNode fullVisual = MAPPER.valueToTree(schema);
    MULTI_LINE.arrayify(fullVisual);
    var defaultVisual = DefaultValues.INSTANCE.ofShape(node);
    var slim = (ObjectNode)JsonMerge.reduceFields(fullVisual, defaultVisual);
    // Matches subclasses too, so any activity or annotation type loses its label offset.
    if (Activity.class.isAssignableFrom(node) || ProcessAnnotation.class.isAssignableFrom(node)) {
      slim.remove("labelOffset");
    }
    return slim;
  }
  
}
