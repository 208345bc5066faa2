/*
 * Records each leaf of a JSON tree whose text contains a match for the pattern, keyed by its
 * dotted path. The path is kept on a deque seeded with the root key. Each object field is appended
 * before its value is visited and removed afterwards, so the deque reflects the current position.
 */
package ch.veltavan.ivy.process.search;

import ch.veltavan.text.json.JsonNodeVisitor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class JsonConfigFinder extends JsonNodeVisitor
{
  final Map<String, String> matchingConfigs = new HashMap<>();
  private final Deque<String> stack = new ArrayDeque<>();
  private final Pattern search;

  JsonConfigFinder(String key, Pattern search)
  {
    this.search = search;
    this.stack.addFirst(key);
  }

  @Override
  protected void visitObjectNode(ObjectNode containerObject)
  {
    final Iterator<String> it = containerObject.fieldNames();
    while (it.hasNext())
    {
      final String fieldName = it.next();
      stack.addLast(fieldName); // create position context
      if (visitObjectField(containerObject, fieldName, containerObject.get(fieldName), it))
      {
        visitNode(containerObject.get(fieldName));
      }
      stack.pollLast(); // remove position context
    }
  }

  @Override
  protected void visitLeaf(JsonNode node)
  {
    String value = node.asText();
    // find() accepts a match anywhere in the text, so the pattern "ab" hits "xaby". Non-text
    // leaves are tested through their asText form.
    boolean found = search.matcher(value).find();
    if (found)
    {
      matchingConfigs.put(location(), value);
    }
  }

  private String location()
  {
    return stack.stream().collect(Collectors.joining("."));
  }
}
