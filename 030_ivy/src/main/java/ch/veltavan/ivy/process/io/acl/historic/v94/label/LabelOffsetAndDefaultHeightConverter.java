/*
 * Runs three independent passes over a process JSON, each starting a fresh JsonProcessSearch.
 * Events and gateways that have a name and a labelOffset object get that offset shifted by an
 * amount derived from the measured name width; activities whose stored height equals the old
 * default of 44 get height 60; and elements of type EmbeddedProcess lose their labelOffset through
 * ActivityLabelOffsetRemoveConverter.removeLabelOffset. Every change is made in place on the given
 * nodes.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.label;

import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.acl.historic.JsonConverter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.Event;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NumericNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class LabelOffsetAndDefaultHeightConverter implements JsonConverter
{
  private static final int OLD_BPMN_STYLE_DEFAULT_HEIGHT = 44;
  
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("9.4.20");
  }

  @Override
  public void convert(JsonNode process)
  {
    new JsonProcessSearch(process)
            .findElements().stream()
            .filter(this::shouldLabelOffsetBeMoved)
            .forEach(this::moveLabelOffset)
            ;

    
    new JsonProcessSearch(process)
    .findElements().stream()
    .filter(this::shouldDefaultHeightBeAdjusted)
    .forEach(this::adjustDefaultHeight)
    ;
    
      // Runs last, so no EmbeddedProcess element keeps a labelOffset once convert returns,
      // whatever the earlier passes did.
      new JsonProcessSearch(process)
      .findElements().stream()
      .filter(this::shouldLabelOffsetBeRemoved)
      .forEach(ActivityLabelOffsetRemoveConverter::removeLabelOffset)
      ;
  }

  /**
   * Determine if the labelOffset just be removed. EmbeddedProcess no longer requires the
   * labelOffset.
   */
  private boolean shouldLabelOffsetBeRemoved(JsonNode node)
  {
    Optional<String> type = Optional.ofNullable(node.get("type")).map(JsonNode::asText);
    if (type.isPresent())
    {
      String nodeType = type.get();
      // Compares the raw type text with the simple class name, without a factory lookup, so only
      // the exact text EmbeddedProcess matches.
      return EmbeddedProcess.class.getSimpleName().equals(nodeType);
    }
    return false;
  }

  /**
   * Determine if the labelOffset is to be moved
   */
  private boolean shouldLabelOffsetBeMoved(JsonNode node)
  {
    Optional<String> type = Optional.ofNullable(node.get("type")).map(JsonNode::asText);
    Optional<JsonNode> visual = Optional.ofNullable(node.get("visual"));
    Optional<JsonNode> name = Optional.ofNullable(node.get("name"));

    // The name is required because the shift is computed from the measured width of the name text.
    if (type.isPresent() &&
            visual.isPresent() &&
            visual.get().isObject() &&
            name.isPresent()
            )
    {
      // Unlike the height check, the type text goes to the factory unchanged here, with no
      // EmbeddedProcess renaming.
      Class<? extends BaseElement> element = ProcessElementFactory.qualifyModel(type.get());
      JsonNode size = ((ObjectNode) visual.get()).get("labelOffset");

      if (element != null && size != null && size.isObject())
      {
        if (Event.class.isAssignableFrom(element)
                ||

                Gateway.class.isAssignableFrom(element)
                ) { return true;}
      }
    }
    return false;
  }

  /**
   * Determine if the default height is to be adjusted
   */
  private boolean shouldDefaultHeightBeAdjusted(JsonNode node)
  {
    Optional<String> type = Optional.ofNullable(node.get("type")).map(JsonNode::asText);
    Optional<JsonNode> visual = Optional.ofNullable(node.get("visual"));
    if (type.isPresent() && visual.isPresent() && visual.get()
            .isObject())
    {
      String nodeType = type.get();
      if (EmbeddedProcess.class.getSimpleName().equals(nodeType))
      {
        nodeType = EmbeddedProcessElement.class.getSimpleName();
      }
      Class<? extends BaseElement> element = ProcessElementFactory.qualifyModel(nodeType);

      JsonNode size = ((ObjectNode) visual.get()).get("size");

      if (element != null && size != null && size.isObject())
      {
        // only default height need to be changed, existing other height should be kept
        // as it is
        if (Activity.class.isAssignableFrom(element)
                && size.path("height").asInt() == OLD_BPMN_STYLE_DEFAULT_HEIGHT)
        {
          return true;
        }
      }
    }
    return false;
  }

  private void moveLabelOffset(JsonNode node)
  {
    JsonNode visual = node.get("visual");
    String name = node.get("name").asText();
    if (visual != null && visual.isObject())
    {
      JsonNode labelOffset = ((ObjectNode) visual).get("labelOffset");
      if (labelOffset != null && labelOffset.isObject())
      {
        // Multi-line names are measured line by line; the widest line sets the width used below.
        Size labelBounds = GraphicsCalculator.calculateStringBounds(name);
        
        int oldX = labelOffset.get("x").asInt();
        int oldY = labelOffset.get("y").asInt();
        
        // x moves right by 8 plus half the label width and y moves down by 20; e.g. offset (10, 5)
        // with a label 41 pixels wide becomes (10 + 8 + 20, 5 + 20) = (38, 25), since integer
        // division drops the half pixel.
        NumericNode newX = JsonNodeFactory.instance.numberNode( oldX + 8 + labelBounds.getWidth() / 2);
        NumericNode newY = JsonNodeFactory.instance.numberNode( oldY + 20);
        ((ObjectNode) labelOffset).set("x", newX);
        ((ObjectNode) labelOffset).set("y", newY);
      }
    }
  }

  private void adjustDefaultHeight(JsonNode node)
  {
    JsonNode visual = node.get("visual");
    if (visual != null && visual.isObject())
    {
      JsonNode size = ((ObjectNode) visual).get("size");
      if (size != null && size.isObject())
      {
        // The new height is fixed at 60 whatever the width, so a size of 120 by 44 becomes 120 by
        // 60.
        JsonNode newDefaultHeight = JsonNodeFactory.instance
                .numberNode(60);
        

        ((ObjectNode) size).set("height", newDefaultHeight);
      }
    }
  }
}
