/*
 * Walks a form's "components" array depth-first and hands each object element to a caller-supplied
 * consumer before descending into that element's "config"."components". Missing or non-array
 * containers and non-object elements are skipped silently. The consumer is kept in a field, so
 * traversal must start through visitComponents(Consumer).
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic;

import java.util.Optional;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class JsonFormVisitor
{
  
  private final ObjectNode form;
  private Consumer<JsonNode> componentVisitor;
  
  public JsonFormVisitor(JsonNode process)
  {
    // The cast throws ClassCastException when the root is not a JSON object.
    this.form = (ObjectNode) process;
  }
  
  public void visitComponents(Consumer<JsonNode> visitor)
  {
    // Replaces any earlier consumer; each call restarts the walk from the root.
    this.componentVisitor = visitor;
    visitComponents();
  }
  
  private void visitComponents()
  {
    visitComponents(form.get("components"));
  }

  private void visitComponents(JsonNode node)
  {
    Optional<ArrayNode> array = Optional.ofNullable(node)
            .filter(JsonNode::isArray)
            .map(ArrayNode.class::cast);
    if (array.isEmpty()) return;
    
    array.get().iterator().forEachRemaining(this::visitComponent);
  }
  
  private void visitComponent(JsonNode element)
  {
    Optional<ObjectNode> object = Optional.ofNullable(element)
            .filter(JsonNode::isObject)
            .map(ObjectNode.class::cast);
    if (object.isEmpty()) return;
    
    if (componentVisitor != null)
    {
      this.componentVisitor.accept(element);
    }
    
    // nested components live in the component's config
    if (element.get("config") instanceof ObjectNode config)
    {
      // Children are visited after their parent, so the consumer sees nodes in pre-order.
      visitComponents(config.get("components"));
    }
  }
  
}
