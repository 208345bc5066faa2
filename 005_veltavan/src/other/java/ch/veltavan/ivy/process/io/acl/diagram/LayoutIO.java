/*
 * Writes a process layout as reduced JSON and reads it back. Writing maps the process to a schema,
 * drops colors for embedded processes, and reduces each lane depth first against the default lane,
 * then the whole against the default layout; an empty result means no JSON. Reading turns
 * multi-line lane texts back into strings at every nesting level.
 */
package ch.veltavan.ivy.process.io.acl.diagram;

import ch.veltavan.ivy.json.merge.JsonMerge;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.io.merge.JsonMultilineFields;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;

import java.util.Optional;
import java.util.function.Predicate;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

public class LayoutIO {

  private static final LightMapper MAPPER = new LightMapper();
  private static final JsonMultilineFields MULTI_LINE = new JsonMultilineFields().processRootArray().field("name")
          .field("description");
  /**
   * Default-constructed schemas as JSON, the baselines for reducing.
   */
  private static final JsonNode LAYOUT_DEFAULT = MAPPER.valueToTree(new LayoutSchema());
  private static final JsonNode LANE_DEFAULT = MAPPER.valueToTree(new LayoutSchema.LaneSchema());

  public static Optional<JsonNode> write(BaseProcess process) {
    LayoutSchema schema = LayoutAdapter.toSchema(process);
    var fullJson = (ObjectNode)MAPPER.valueToTree(schema);
    if (process instanceof EmbeddedProcess) {
      fullJson.remove("colors");
    }
    var minJson = min(fullJson);
    return Optional.of(minJson).filter(Predicate.not(JsonNode::isEmpty));
  }

  private static JsonNode min(JsonNode fullJson) {
    minLanes(fullJson);
    return new JsonMerge().reduce(fullJson, LAYOUT_DEFAULT);
  }

  private static void minLanes(JsonNode parent) {
    if (parent instanceof ObjectNode obj) {
      JsonNode laneArr = parent.get("lanes");
      if (laneArr == null || laneArr.isEmpty()) {
        return;
      }
      MULTI_LINE.arrayify(laneArr);
      // putArray replaces the lanes field, but laneArr still points at the old array, which the
      // loop reads while filling the new one.
      ArrayNode minLanes = obj.putArray("lanes");
      laneArr.values().forEach(fullLane -> {
        // Nested lanes are handled before their parent lane is reduced.
        minLanes(fullLane);
        minLanes.add(new JsonMerge().reduce(fullLane, LANE_DEFAULT));
      });
    }
  }

  public static LayoutSchema read(JsonNode layouts) {
    // Null input yields a default layout; otherwise the given node is changed in place before
    // mapping.
    return Optional.ofNullable(layouts).map(json -> {
        textifyLanes(json);
        return MAPPER.readValue(json, LayoutSchema.class);
      })
      .orElse(new LayoutSchema());
  }

  private static void textifyLanes(JsonNode parent) {
    JsonNode jLanes = parent.get("lanes");
    if (jLanes == null || jLanes.isEmpty()) {
      return;
    }
    MULTI_LINE.textify(jLanes);
    jLanes.values().forEach(LayoutIO::textifyLanes);
  }

}
