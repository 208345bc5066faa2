/*
 * Removes every object field whose name starts with '@', for example "@id" or "@class".
 */
package ch.veltavan.ivy.business.data.store.search.restricted.json;

import ch.veltavan.text.json.JsonNodeVisitor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;

/**
 * remove JSON object fields starting with '@'
 */
class MetaFieldCleaner extends JsonNodeVisitor
{
  @Override
  protected boolean visitObjectField(ObjectNode parent, String fieldName, JsonNode node, Iterator<String> fieldIterator)
  {
    if (fieldName.startsWith("@"))
    {
      // Removing through the iterator keeps the field walk valid, and returning false skips the
      // removed value.
      fieldIterator.remove();
      return false;
    }
    return super.visitObjectField(parent, fieldName, node, fieldIterator);
  }

}
