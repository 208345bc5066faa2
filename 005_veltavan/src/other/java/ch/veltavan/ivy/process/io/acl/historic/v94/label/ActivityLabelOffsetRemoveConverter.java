/*
 * Removes the "labelOffset" entry from the visual object of each process element whose type
 * resolves to an activity or a process annotation class. Elements with an unknown type or without
 * an object visual are left as they are.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.label;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.type.TypeInfo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

/**
 * outdated labelOffset props of activities and annotations are cleaned
 */
public class ActivityLabelOffsetRemoveConverter implements JsonConverter
{
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("9.4.18");
  }

  @Override
  public void convert(JsonNode process)
  {
    new JsonProcessSearch(process)
            .findElements().stream()
            .filter(this::shouldLabelOffsetBeRemoved)
            .forEach(ActivityLabelOffsetRemoveConverter::removeLabelOffset);
  }

  private boolean shouldLabelOffsetBeRemoved(JsonNode node)
  {
    // The type text is resolved through TypeInfo. A missing or unknown type gives an empty
    // Optional and the element is kept.
    Optional<? extends Class<? extends NodeElement>> element = Optional.ofNullable(node.get("type"))
            .map(JsonNode::asText)
            .flatMap(TypeInfo::findType).map(TypeInfo::elementClass);
    if (element.isPresent())
    {
      if (Activity.class.isAssignableFrom(element.get()) ||
              ProcessAnnotation.class.isAssignableFrom(element.get()))
      {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Package-visible and static so it can be applied to any element node. It does nothing when
   * visual is missing or is not an object.
   */
  static void removeLabelOffset(JsonNode node)
  {
    var visual = node.get("visual");
    if (visual == null || !visual.isObject())
    {
      return;
    }
    ObjectNode object = (ObjectNode) visual;
    object.remove("labelOffset");
  }
}
