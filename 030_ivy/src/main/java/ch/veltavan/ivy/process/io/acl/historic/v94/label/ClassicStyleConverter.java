/*
 * Rewrites a process JSON for the classic style in two passes. First, each element whose
 * visual.size equals the fixed classic default for its kind loses that size entry, while sizes
 * that differ from the default stay. Then, only if the process has a layout object whose
 * orientation reads VERTICAL, orientation and lanes are removed from the process layout and from
 * each EmbeddedProcess element's layout, and any layout left empty is deleted.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.label;

import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.historic.JsonConverter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.DialogEvent;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.element.event.Event;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;
import java.util.Optional;

/**
 * classic style
 * <ul>
 *   <li>size, for old bpmn style</li>
 *   <li>delete the vertical lanes in the first and embedded processes</li>
 * </ul>
 *
 */
public class ClassicStyleConverter implements JsonConverter
{
  /**
   * Fixed default sizes per element kind; a stored size counts as default only when width and
   * height both match exactly, so 28 by 28 on a gateway matches but 30 by 28 does not.
   */
  private enum ClassicSize {
    GATEWAY(new Size(28, 28)),
    EVENT(new Size(26, 26)),
    DIALOG(new Size(22, 22)),
    EMBEDDED_EVENT(new Size(6, 6)),
    TASK(new Size(36, 24));

    private Size size;

    ClassicSize(Size size) {
      this.size = size;
    }
  }

  @Override
  public JsonVersion version()
  {
    return new JsonVersion("9.4.19");
  }

  @Override
  public void convert(JsonNode process)
  {
    // size
    new JsonProcessSearch(process)
      .findElements().stream()
      .filter(this::isClassicSize)
      .forEach(ClassicStyleConverter::removeClassicSize);
    // layout
    removeVerticalLanes(process);
  }

  private boolean isClassicSize(JsonNode node) {
    var type = Optional.ofNullable(node.get("type")).map(JsonNode::asText);
    var visual = Optional.ofNullable(node.get("visual"));

    // Elements without a type, without a visual or with a non-object visual are never treated as
    // classic sized.
    if(type.isPresent() && visual.isPresent() && visual.get().isObject()) {
      var nodeType = type.get();

      // The type text EmbeddedProcess is replaced by the EmbeddedProcessElement name before the
      // factory lookup, so embedded processes are sized by the class resolved from that name.
      if (EmbeddedProcess.class.getSimpleName().equals(nodeType)) {
        nodeType = EmbeddedProcessElement.class.getSimpleName();
      }

      var element = ProcessElementFactory.qualifyModel(nodeType);
      var size = ((ObjectNode) visual.get()).get("size");

      if (element != null && size != null && size.isObject()) {
        var sizeObj = ((ObjectNode) size);

        return getClassicDefaultSize(element).equals(
                new Size(sizeObj.get("width").asInt(), sizeObj.get("height").asInt())
        );
      }
    }

    return false;
  }

  private static void removeClassicSize(JsonNode node) {
    var visual = node.get("visual");

    if(visual != null && visual.isObject()) {
      var visualObj = ((ObjectNode) visual);
      visualObj.remove("size");
    }
  }

  private static void removeVerticalLanes(JsonNode process) {
    var layout = getLayout(process);

    // Do nothing when layout rules not present.
    if(layout.isEmpty()) {
      return;
    }

    // Do nothing when orientation is other then vertical
    var classicOrientation = new JSingleLineText()
            .toValue(layout.get().get("orientation"))
            .filter(t -> Objects.equals(t, "VERTICAL"));

    // Any orientation other than VERTICAL, or none at all, leaves every layout as it is, embedded
    // ones included.
    if(classicOrientation.isEmpty()) {
      return;
    }

    // Embedded processes are cleaned only after the top-level layout was found vertical; their own
    // orientation is not checked.
    cleanClassic(process);
    // Remove classic layout from embedded processes
    new JsonProcessSearch(process)
            .type("EmbeddedProcess")
            .findElements()
            .forEach(ClassicStyleConverter::cleanClassic);
  }

  /**
   * Removes "orientation", "lanes" node from layout,
   * in case, that "layout" is empty, remove it as well.
   */
  private static void cleanClassic(JsonNode process) {
    var layout = getLayout(process);

    if(layout.isEmpty()) {
      return;
    }

    var lNode = layout.get();
    lNode.remove("orientation");
    lNode.remove("lanes");

    if(lNode.isEmpty()) {
      // The cast holds because a layout object was read from process by field name, which only an
      // object node yields.
      var jProcess = (ObjectNode) process;
      jProcess.remove("layout");
    }
  }

  private static Optional<ObjectNode> getLayout(JsonNode process) {
    return Optional.ofNullable(process.get("layout"))
            .filter(JsonNode::isObject)
            .map(ObjectNode.class::cast);
  }

  private static Size getClassicDefaultSize(Class<? extends BaseElement> element) {
    // The order of checks matters: EmbeddedEvent and DialogEvent are tested before the general
    // Event test, so a class matching both gets the more specific size, and a class matching none
    // gets the 36 by 24 task size.
    if (Gateway.class.isAssignableFrom(element)) {
      return ClassicSize.GATEWAY.size;
    }

    if(EmbeddedEvent.class.isAssignableFrom(element)) {
      return ClassicSize.EMBEDDED_EVENT.size;
    }

    if (DialogEvent.class.isAssignableFrom(element)) {
      return ClassicSize.DIALOG.size;
    }

    // Event or Error/Compensation event
    if (Event.class.isAssignableFrom(element)) {
      return ClassicSize.EVENT.size;
    }

    // e.g. Task, User Task
    return ClassicSize.TASK.size;
  }
}
