/*
 * Strips the labelOffset entry from the visual object of each element found by JsonProcessSearch
 * whose type resolves, through ProcessElementFactory, to an Activity or ProcessAnnotation class.
 * convert filters the found elements with shouldLabelOffsetBeRemoved and passes each match to
 * removeLabelOffset, which LabelOffsetAndDefaultHeightConverter also calls for embedded processes.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.label;

import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.acl.historic.JsonConverter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.element.activity.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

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
            .forEach(ActivityLabelOffsetRemoveConverter::removeLabelOffset)
            ;

  }

  /**
   * Determine if the labelOffset just be removed
   */
  private boolean shouldLabelOffsetBeRemoved(JsonNode node)
  {
    // A missing type gives an empty Optional and the element is kept unchanged; a type that
    // qualifyModel cannot resolve comes back as null and is kept too.
    Optional<String> type = Optional.ofNullable(node.get("type")).map(JsonNode::asText);
    if(type.isPresent())
    {
      Class<? extends BaseElement> element = ProcessElementFactory.qualifyModel(type.get());
      if (element != null) {
        if(Activity.class.isAssignableFrom(element)
                ||
                ProcessAnnotation.class.isAssignableFrom(element))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Changes the node in place; a missing or non-object visual, or a visual without labelOffset,
   * leaves the node as it was.
   */
  static void removeLabelOffset(JsonNode node)
  {
    JsonNode visual = node.get("visual");
    if(visual != null && visual.isObject())
    {
      ObjectNode visualObj = ((ObjectNode) visual);
      visualObj.remove("labelOffset");
    }
  }
}
