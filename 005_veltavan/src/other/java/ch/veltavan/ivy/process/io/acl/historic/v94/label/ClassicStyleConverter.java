/*
 * Cleans up remains of the classic diagram style in two passes. First, it removes the visual size
 * of each element whose stored width and height equal the classic default for its element class,
 * so only non-default sizes stay. Then, if the top-level layout has orientation VERTICAL, it
 * strips orientation and lanes from the top-level process and from each EmbeddedProcess element,
 * and deletes a layout that is left empty.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.label;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.DialogEvent;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.element.event.Event;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;
import ch.veltavan.ivy.process.model.type.TypeInfo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;
import java.util.Optional;

public class ClassicStyleConverter implements JsonConverter
{
  private static final String ORIENTATION = "orientation";

  @Override
  public JsonVersion version()
  {
    return new JsonVersion("9.4.19");
  }

  @Override
  public void convert(JsonNode process)
  {
    new JsonProcessSearch(process)
            .findElements().stream()
            .filter(this::isClassicSize)
            .forEach(ClassicStyleConverter::removeClassicSize);

    removeVerticalLanes(process);
  }

  private boolean isClassicSize(JsonNode node)
  {
    var type = Optional.ofNullable(node.get("type")).map(JsonNode::asText);
    var visual = Optional.ofNullable(node.get("visual"));
    if (type.isEmpty() || visual.isEmpty() || !visual.get().isObject())
    {
      return false;
    }
    var nodeType = type.get();
    // The type name EmbeddedProcess is looked up as EmbeddedProcessElement so that TypeInfo can
    // resolve its element class.
    if (EmbeddedProcess.class.getSimpleName().equals(nodeType))
    {
      nodeType = EmbeddedProcessElement.class.getSimpleName();
    }
    Optional<? extends Class<? extends NodeElement>> element = TypeInfo.findType(nodeType).map(TypeInfo::elementClass);
    var size = ((ObjectNode) visual.get()).get("size");

    if (element.isEmpty() || size == null || !size.isObject())
    {
      return false;
    }

    ObjectNode sizeObj = (ObjectNode) size;
    // A missing width or height counts as 0, so a size with only one of them never equals any
    // default.
    var w = Optional.ofNullable(sizeObj.get("width")).map(JsonNode::asInt).orElse(0);
    var h = Optional.ofNullable(sizeObj.get("height")).map(JsonNode::asInt).orElse(0);
    // For example, a gateway with size 28 by 28 matches GATEWAY and loses its size, while 30 by 28
    // keeps it.
    return getClassicDefaultSize(element.get()).equals(new Size(w, h));
  }

  private static void removeClassicSize(JsonNode node)
  {
    var visual = node.get("visual");
    if (visual == null || !visual.isObject())
    {
      return;
    }
    ObjectNode object = (ObjectNode) visual;
    object.remove("size");
  }

  private static void removeVerticalLanes(JsonNode process)
  {
    Optional<ObjectNode> layout = getLayout(process);
    if (layout.isEmpty())
    {
      return;
    }
    // The vertical check is made only on the top-level layout. Embedded processes are cleaned only
    // when that check passes.
    Optional<String> classicOrientation = new JSingleLineText()
            .toValue(layout.get().get(ORIENTATION))
            .filter(t -> Objects.equals(t, "VERTICAL"));
    if (classicOrientation.isEmpty())
    {
      return;
    }
    // clean processes
    cleanClassic(process);
    new JsonProcessSearch(process).type("EmbeddedProcess")
            .findElements().forEach(ClassicStyleConverter::cleanClassic);
  }

  private static void cleanClassic(JsonNode process)
  {
    Optional<ObjectNode> layout = getLayout(process);
    if (layout.isEmpty())
    {
      return;
    }
    var lNode = layout.get();
    lNode.remove(ORIENTATION);
    lNode.remove("lanes");
    // Once orientation and lanes are gone, an empty layout object is removed from the process node
    // entirely.
    if (lNode.isEmpty())
    {
      ObjectNode jProcess = (ObjectNode) process;
      jProcess.remove("layout");
    }
  }

  private static Optional<ObjectNode> getLayout(JsonNode process)
  {
    return Optional.ofNullable(process.get("layout")).filter(JsonNode::isObject).map(ObjectNode.class::cast);
  }

  private static Size getClassicDefaultSize(Class<? extends BaseElement> element)
  {
    // Checks run in this order, and a class that passes more than one of them gets the size of the
    // first. Any class matching none of them gets the TASK size.
    if (Gateway.class.isAssignableFrom(element))
    {
      return ClassicSize.GATEWAY.size;
    }
    if (EmbeddedEvent.class.isAssignableFrom(element))
    {
      return ClassicSize.EMBEDDED_EVENT.size;
    }
    if (DialogEvent.class.isAssignableFrom(element))
    {
      return ClassicSize.DIALOG.size;
    }
    if (Event.class.isAssignableFrom(element))
    {
      return ClassicSize.EVENT.size;
    }
    return ClassicSize.TASK.size;
  }

  private enum ClassicSize
  {
    /**
     * Sizes are given as width, then height, matching the Size(w, h) built in isClassicSize.
     */
    GATEWAY(new Size(28, 28)),
    EVENT(new Size(26, 26)),
    DIALOG(new Size(22, 22)),
    EMBEDDED_EVENT(new Size(6, 6)),
    TASK(new Size(36, 24));

    private Size size;

    private ClassicSize(Size size)
    {
      this.size = size;
    }
  }
}
