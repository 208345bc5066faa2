/*
 * Converts diagram lanes between JSON objects and the lane model, in both directions. Reading
 * picks a pool creator when the JSON has a "lanes" key and a root creator otherwise. It applies
 * size and name to the creator before create(), then applies offset, color and description to the
 * created lane. For a pool, each entry of "lanes" is read recursively with a creator embedded in
 * that pool. Writing mirrors this: it emits name, description, a non-zero offset, size and color,
 * and for a pool it nests each child lane written through the same method.
 */
package ch.veltavan.ivy.process.io.acl.diagram;

import ch.veltavan.ivy.process.io.ArrayWriter;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JArray;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.diagram.value.JColorVar;
import ch.veltavan.ivy.process.model.diagram.LaneService;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramPool;
import ch.veltavan.ivy.process.model.diagram.lane.EmbeddedDiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.LaneCreatorService;
import ch.veltavan.ivy.process.model.lane.Lane;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class JLane {

  private static final JsonNodeFactory j = JsonNodeFactory.instance;

  public static DiagramLane read(LaneService.LaneCreatorType laneCreatorType, JsonNode jLane) {
    // The creator type decides whether a pool or a plain lane is built, so the JSON shape alone
    // selects the lane kind.
    LaneCreatorService<?> laneBuilder = typed(laneCreatorType, jLane);
    DiagramLane lane = read(laneBuilder, jLane);
    if (lane instanceof DiagramPool pool) {
      for (JsonNode jInner : JArray.asList(jLane.get("lanes"))) {
        // Child lanes go through the public read again, so a child that has its own "lanes" key is
        // itself built as a pool inside this pool.
        read(laneCreatorType.embeddedOf(pool), jInner);
      }
      return lane;
    }
    return lane;
  }

  private static DiagramLane read(LaneCreatorService<?> laneBuilder, JsonNode jLane) {
    // Size and name are set on the builder because create() consumes them; the remaining
    // attributes need the lane instance and are applied after creation.
    intNode(jLane.get("size"))
    .ifPresent(laneBuilder::withSize);
    new JMultiText().toValue(jLane.get("name"))
    .ifPresent(laneBuilder::withName);
    DiagramLane lane = laneBuilder.create();
    // A zero offset is skipped, so resizeSpaceBefore runs only for a real shift, e.g. "offset": 40
    // calls it with 40 while "offset": 0 leaves the lane as created.
    intNode(jLane.get("offset"))
    .filter(offset -> !offset.equals(0))
    .ifPresent(lane::resizeSpaceBefore);
    new JColorVar().toValue(jLane.get("color"))
    .ifPresent(lane.color()::setReference);
    new JMultiText().toValue(jLane.get("description"))
    .ifPresent(lane.getElement()::setDescription);
    return lane;
  }

  private static LaneCreatorService<? extends DiagramLane> typed(LaneService.LaneCreatorType laneCreatorType,
          JsonNode jLane) {
    // Only the key's presence matters: even "lanes": [] or "lanes": null selects the pool creator,
    // because get returns a node for an explicit null.
    Optional<JsonNode> childLanes = Optional.ofNullable(jLane.get("lanes"));
    if (childLanes.isPresent()) {
      return laneCreatorType.pool();
    }
    return laneCreatorType.root();
  }

  private static Optional<Integer> intNode(JsonNode value) {
    // Values go through asText and parseInt, so both 120 and "120" give 120, while a fractional or
    // non-numeric value throws NumberFormatException.
    return Optional.ofNullable(value)
            .map(JsonNode::asText)
            .map(Integer::parseInt);
  }

  public static ObjectNode write(DiagramLane lane) {
    NodeWriter jLane = new NodeWriter();
    if (StringUtils.isNotBlank(lane.getName())) {
      jLane.setText("name", lane.getName());
    }
    Lane element = lane.getElement();
    new JMultiText().filterBlank(true).toJson(element.getDescription())
            .ifPresent(jLane.field("description")::write);
    // A zero offset is left out, matching read, which ignores zero; size is always written.
    if (lane.getSpaceBefore() != 0) {
      jLane.set("offset", j.numberNode(lane.getSpaceBefore()));
    }
    jLane.set("size", j.numberNode(lane.getSizeInPx()));
    new JColorVar().toJson(lane.color().getVar()).ifPresent(jLane.field("color")::write);
    if (lane instanceof DiagramPool) {
      var embedded = new ArrayWriter();
      List<EmbeddedDiagramLane> inner = ((DiagramPool)lane).getChildLanes();
      // forEachOrdered keeps the child order, which read reproduces by adding the children in
      // array order.
      inner.stream().map(JLane::write)
            .forEachOrdered(embedded::add);
      jLane.set("lanes", embedded.jArray);
    }
    return jLane.jNode;
  }
}
