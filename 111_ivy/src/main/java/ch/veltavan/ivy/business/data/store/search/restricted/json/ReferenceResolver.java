/*
 * Inlines objects that are referenced by id. Each object carrying an "@id" is stored as a deep
 * copy under that id. Every later string such as "$Ref-3" that matches a stored id is replaced by
 * a fresh copy of it. The ids of the objects being visited are kept on a stack. When a reference
 * points at one of those enclosing objects, its copy has its own references set to null and is not
 * descended, which ends cyclic expansion.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.json;

import ch.veltavan.text.json.JsonNodeVisitor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * resolves by-reference-objects to flat inline copy
 */
class ReferenceResolver extends JsonNodeVisitor
{
  private static final String REF_PREFIX = "$Ref-";
  private static final String ID = "@id";

  private final Map<String, ObjectNode> objects = new HashMap<>();
  /**
   * Ids of the enclosing objects, innermost first; they are pushed before the children are visited
   * and popped afterwards.
   */
  private final Deque<String> stack = new ArrayDeque<>();

  @Override
  protected void visitObjectNode(ObjectNode containerObject)
  {
    JsonNode jsonNode = containerObject.get(ID);
    if (jsonNode != null)
    {
      stack.push(jsonNode.asText());
    }
    super.visitObjectNode(containerObject);
    if (jsonNode != null)
    {
      stack.pop();
    }
  }

  /**
   * unwrap JSON node in case of reference/id declaration.
   */
  @Override
  protected boolean visitObjectField(ObjectNode parent, String fieldName, JsonNode node,
          Iterator<String> fieldIterator)
  {
    if (ID.equals(fieldName))
    {
      String reference = node.asText();
      // The copy reflects the object as it is when its "@id" field is reached, including fields
      // resolved earlier in that object.
      objects.put(reference, parent.deepCopy());
      return false; // don't descent
    }
    String reference = parseReference(node);
    if (reference != null)
    {
      ObjectNode refNode = objects.get(reference).deepCopy();
      parent.set(fieldName, refNode); // replace reference by copy!
      // Descent is allowed only when the reference does not point back to an enclosing object.
      return avoidOverflow(reference, refNode);
    }
    return super.visitObjectField(parent, fieldName, node, fieldIterator);
  }

  @Override
  protected boolean visitArrayValue(ArrayNode parent, int index, JsonNode node)
  {
    String reference = parseReference(node);
    if (reference != null)
    {
      // The reference is also resolved inside arrays, with the same cycle check.
      ObjectNode refNode = objects.get(reference).deepCopy();
      parent.set(index, refNode); // replace reference by copy!
      return avoidOverflow(reference, refNode);
    }
    return super.visitArrayValue(parent, index, node);
  }

  /**
   * Accepts only text of the form "$Ref-" followed by an int and returns the whole text as the
   * lookup key. "$Ref-12" gives "$Ref-12", while "$Ref-x" or a number gives null.
   */
  private static String parseReference(JsonNode node)
  {
    if (!node.isTextual())
    {
      return null;
    }
    var value = node.asText();
    if (!value.startsWith(REF_PREFIX))
    {
      return null;
    }
    var number = value.substring(REF_PREFIX.length());
    try
    {
      Integer.parseInt(number);
      return value;
    }
    catch (NumberFormatException ex)
    {
      return null;
    }
  }

  private boolean avoidOverflow(String reference, JsonNode node)
  {
    if (stack.contains(reference))
    {
      new UnresolvedRefCleaner().visitNode(node);
      return false;
    }
    return true;
  }

  /**
   * Sets each reference inside a cyclic copy to JSON null, so the copy stays finite.
   */
  static private class UnresolvedRefCleaner extends JsonNodeVisitor
  {
    @Override
    protected boolean visitArrayValue(ArrayNode parent, int index, JsonNode node)
    {
      String ref = parseReference(node);
      if (ref != null)
      {
        parent.set(index, parent.nullNode());
        return false;
      }
      return true;
    }

    @Override
    protected boolean visitObjectField(ObjectNode parent, String fieldName, JsonNode node,
            Iterator<String> fieldIterator)
    {
      String ref = parseReference(node);
      if (ref != null)
      {
        parent.set(fieldName, parent.nullNode());
        return false;
      }
      return true;
    }
  }

}
