/*
 * Maps a diagram's layout (lanes, orientation and color variables) to and from JSON along two
 * paths. The Diagram-based write and read build the JSON directly and delegate each lane to JLane.
 * The schema-based write converts a process to LayoutSchema, drops colors for embedded processes,
 * arrayifies the multiline lane texts and reduces the tree against default schema trees. The
 * schema-based read textifies the lanes and then maps the tree back to LayoutSchema. On the
 * Diagram path, orientation and colors are handled only when the diagram's process is its own root
 * process.
 */
package ch.veltavan.ivy.process.io.acl.diagram;

import ch.veltavan.ivy.json.merge.JsonMerge;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JArray;
import ch.veltavan.ivy.process.io.acl.config.value.JColorVars;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.io.merge.JsonMultilineFields;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.LayoutService;
import ch.veltavan.ivy.process.model.diagram.color.ColorVars;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.EmbeddedDiagramLane;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class LayoutIO {

  private final static JsonNodeFactory j = JsonNodeFactory.instance;
  private static final LightMapper MAPPER = new LightMapper();
  /**
   * Shared converter for the lane "name" and "description" fields: arrayify runs before minimizing
   * on write, and textify runs before mapping on read, so the two stay symmetric.
   */
  private static final JsonMultilineFields MULTI_LINE = new JsonMultilineFields().processRootArray().field("name")
          .field("description");
  /**
   * Trees of freshly constructed schemas, used as the baseline that JsonMerge.reduce compares the
   * full layout and each lane against.
   */
  private static final JsonNode LAYOUT_DEFAULT = MAPPER.valueToTree(new LayoutSchema());
  private static final JsonNode LANE_DEFAULT = MAPPER.valueToTree(new LayoutSchema.LaneSchema());

  public static Optional<ObjectNode> write(Diagram diagram) {
    NodeWriter layout = new NodeWriter();
    writeJsonLanes(diagram).ifPresent(layout.field("lanes")::write);
    if (isRoot(diagram)) {
      writeOrientation(diagram).ifPresent(layout.field("orientation")::write);
      writeColors(diagram).ifPresent(layout.field("colors")::write);
    }
    // When none of lanes, orientation or colors produced a field, the result is empty rather than
    // an empty object.
    if (layout.jNode.isEmpty()) {
      return Optional.empty();
    }
    return Optional.of(layout.jNode);
  }

  private static boolean isRoot(Diagram diagram) {
    var process = diagram.getProcess();
    // Identity comparison: only the process that is its own root counts, so embedded diagrams skip
    // orientation and colors.
    if (process.getRootProcess() == process) {
      return true; // is a root diagram
    }
    return false;
  }

  private static Optional<JsonNode> writeColors(Diagram diagram) {
    ColorVars colorVars = diagram.colors().getReferenced();
    return new JColorVars().toJson(colorVars);
  }

  private static Optional<ArrayNode> writeJsonLanes(Diagram diagram) {
    List<DiagramLane> lanes = diagram.lanes()
      .all().stream()
      // direct childs are stored within their "parent" field
      .filter(lane -> !(lane instanceof EmbeddedDiagramLane))
      .collect(Collectors.toList());
    if (!lanes.isEmpty()) {
      ArrayNode jLanes = j.arrayNode(lanes.size());
      lanes.forEach(lane -> jLanes.add(JLane.write(lane)));
      return Optional.of(jLanes);
    }
    return Optional.empty();
  }

  private static Optional<String> writeOrientation(Diagram diagram) {
    // The reference orientation comes from a newly created in-memory process, so only an
    // orientation that differs from a fresh diagram is written, as its enum name.
    var defaultOrient = ProcessElementFactory.createInMemory()
            .getDiagram()
            .layout()
            .getOrientation();
    var orient = diagram.layout().getOrientation();
    if (orient == defaultOrient) {
      return Optional.empty();
    }
    return Optional.of(orient.name());
  }

  public static void read(Diagram diagram, ObjectNode layout) {
    if (isRoot(diagram)) {
      readOrientation(layout).ifPresent(diagram.layout()::setOrientation);
      readColors(layout).ifPresent(diagram.colors()::set);
    }
    // Each top-level entry gets a new lane creator from diagram.lanes().add(), in array order, so
    // the lanes are rebuilt in their stored sequence.
    JArray.asList(layout.get("lanes")).stream()
            .forEachOrdered(jLane -> JLane.read(diagram.lanes().add(), jLane));
  }

  private static Optional<ColorVars> readColors(ObjectNode layout) {
    return new JColorVars().toValue(layout.get("colors"));
  }

  private static Optional<LayoutService.Orientation> readOrientation(ObjectNode layout) {
    // valueOf throws IllegalArgumentException for a name that is not an Orientation constant.
    return Optional.ofNullable(layout.get("orientation"))
            .map(JsonNode::asText)
            .map(LayoutService.Orientation::valueOf);
  }

  public static Optional<JsonNode> write(BaseProcess process) {
    LayoutSchema schema = LayoutAdapter.toSchema(process);
    var fullJson = (ObjectNode)MAPPER.valueToTree(schema);
    // Colors are removed for embedded processes, matching the Diagram path, which writes colors
    // only for root diagrams.
    if (process instanceof EmbeddedProcess) {
      fullJson.remove("colors");
    }
    var minJson = min(fullJson);
    // If nothing is left after reduction, the result is empty instead of an empty object.
    return Optional.of(minJson).filter(Predicate.not(JsonNode::isEmpty));
  }

  private static JsonNode min(JsonNode fullJson) {
    // Lanes are minimized before the whole tree is reduced against LAYOUT_DEFAULT.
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
      // putArray replaces the "lanes" field, while laneArr still refers to the original array, so
      // the loop reads the old lanes and fills the new one.
      ArrayNode minLanes = obj.putArray("lanes");
      laneArr.values().forEachRemaining(fullLane -> {
        // Nested pool lanes are minimized first, so each lane is reduced against LANE_DEFAULT only
        // after its own children are.
        minLanes(fullLane);
        minLanes.add(new JsonMerge().reduce(fullLane, LANE_DEFAULT));
      });
    }
  }

  public static LayoutSchema read(JsonNode layouts) {
    // A null input yields a default LayoutSchema instead of failing.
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
    // Recurses into every lane so that the texts of pool children are textified too.
    jLanes.values().forEachRemaining(LayoutIO::textifyLanes);
  }

}
