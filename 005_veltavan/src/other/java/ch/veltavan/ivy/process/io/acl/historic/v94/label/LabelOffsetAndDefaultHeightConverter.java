/*
 * Rewrites the JSON of a process in three separate passes over all its elements. Events and
 * gateways that have a name and an object labelOffset get their offset shifted right by half the
 * name's text width plus 8 and down by 20. Activities whose visual size has a height of exactly 44
 * get a height of 60. Every element typed EmbeddedProcess has its label offset removed by
 * ActivityLabelOffsetRemoveConverter. Each pass starts a new search over the whole process, and
 * each edit method only receives nodes that passed its filter's checks of the JSON shape.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.label;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.Event;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;
import ch.veltavan.ivy.process.model.type.TypeInfo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NumericNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

/**
 * Moves the labels of events and gateways away from their left side,
 * raises the old default height of activities and removes the label offset of embedded processes.
 */
public class LabelOffsetAndDefaultHeightConverter implements JsonConverter {

  /**
   * Only this exact height is raised; any other explicit height, or a missing one, is kept.
   */
  private static final int OLD_BPMN_STYLE_DEFAULT_HEIGHT = 44;

  @Override
  public JsonVersion version() {
    return new JsonVersion("9.4.20");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process).findElements().stream()
      .filter(this::shouldLabelOffsetBeMoved)
      .forEach(this::moveLabelOffset);
    new JsonProcessSearch(process).findElements().stream()
      .filter(this::shouldDefaultHeightBeAdjusted)
      .forEach(this::adjustDefaultHeight);
    new JsonProcessSearch(process).findElements().stream()
      .filter(this::shouldLabelOffsetBeRemoved)
      .forEach(ActivityLabelOffsetRemoveConverter::removeLabelOffset);
  }

  private boolean shouldLabelOffsetBeRemoved(JsonNode node) {
    // Matches on the type text only, without checking for a visual or a labelOffset.
    Optional<String> type = Optional.ofNullable(node.get("type")).map(JsonNode::asText);
    if (type.isPresent()) {
      String nodeType = type.get();
      return EmbeddedProcess.class.getSimpleName().equals(nodeType);
    }
    return false;
  }

  /**
   * The name is required because moveLabelOffset measures it. Types unknown to TypeInfo, and nodes
   * without an object labelOffset, are left alone.
   */
  private boolean shouldLabelOffsetBeMoved(JsonNode node) {
    Optional<String> type = Optional.ofNullable(node.get("type")).map(JsonNode::asText);
    Optional<JsonNode> visual = Optional.ofNullable(node.get("visual"));
    Optional<JsonNode> name = Optional.ofNullable(node.get("name"));
    if (type.isPresent() && visual.isPresent() && visual.get().isObject() && name.isPresent()) {
      Optional<? extends Class<? extends NodeElement>> element = TypeInfo.findType(type.get()).map(TypeInfo::elementClass);
      JsonNode size = ((ObjectNode) visual.get()).get("labelOffset");
      if (!element.isPresent() || size == null || !size.isObject()) {
        return false;
      }
      if (Event.class.isAssignableFrom(element.get()) || Gateway.class.isAssignableFrom(element.get())) {
        return true;
      }
    }
    return false;
  }

  /**
   * The JSON type EmbeddedProcess is looked up as EmbeddedProcessElement, so it is that element
   * class, not the process class, that is tested against Activity.
   */
  private boolean shouldDefaultHeightBeAdjusted(JsonNode node) {
    Optional<String> type = Optional.ofNullable(node.get("type")).map(JsonNode::asText);
    Optional<JsonNode> visual = Optional.ofNullable(node.get("visual"));
    if (type.isPresent() && visual.isPresent() && visual.get().isObject()) {
      String nodeType = type.get();
      if (EmbeddedProcess.class.getSimpleName().equals(nodeType)) {
        nodeType = EmbeddedProcessElement.class.getSimpleName();
      }
      Optional<? extends Class<? extends NodeElement>> element = TypeInfo.findType(nodeType).map(TypeInfo::elementClass);
      JsonNode size = ((ObjectNode) visual.get()).get("size");
      if (!element.isPresent() || size == null || !size.isObject()) {
        return false;
      }
      // A missing height becomes -1, which never equals the old default, so such nodes are
      // skipped.
      Integer height = Optional.ofNullable(size.get("height")).map(JsonNode::asInt).orElse(-1);
      if (Activity.class.isAssignableFrom(element.get()) && height == OLD_BPMN_STYLE_DEFAULT_HEIGHT) {
        return true;
      }
    }
    return false;
  }

  private void moveLabelOffset(JsonNode node) {
      JsonNode visual = node.get("visual");
      String name = node.get("name").asText();
      if (visual == null || !visual.isObject()) {
        return;
      }
      JsonNode labelOffset = ((ObjectNode) visual).get("labelOffset");
      if (labelOffset == null || !labelOffset.isObject()) {
        return;
      }
      // Example: with an offset of (0, 0) and a name measured 40 wide, x becomes 0 + 8 + 20 = 28
      // and y becomes 20.
      Size labelBounds = GraphicsCalculator.calculateStringBounds(name);
      // Missing coordinates count as 0, so the shift is applied from the origin.
      Integer oldX = Optional.ofNullable(labelOffset.get("x")).map(JsonNode::asInt).orElse(0);
      Integer oldY = Optional.ofNullable(labelOffset.get("y")).map(JsonNode::asInt).orElse(0);

      NumericNode newX = JsonNodeFactory.instance.numberNode(oldX + 8 + (labelBounds.getWidth() / 2));
      NumericNode newY = JsonNodeFactory.instance.numberNode(oldY + 20);
      ((ObjectNode) labelOffset).set("x", newX);
      ((ObjectNode) labelOffset).set("y", newY);
  }

  private void adjustDefaultHeight(JsonNode node) {
    JsonNode visual = node.get("visual");
    if (visual == null || !visual.isObject()) {
      return;
    }
    JsonNode size = ((ObjectNode) visual).get("size");
    if (size == null || !size.isObject()) {
      return;
    }
    // Only the height field is replaced; width and any other size fields stay as they were.
    JsonNode newDefaultHeight = JsonNodeFactory.instance.numberNode(60);
    ((ObjectNode) size).set("height", newDefaultHeight);
  }

}
