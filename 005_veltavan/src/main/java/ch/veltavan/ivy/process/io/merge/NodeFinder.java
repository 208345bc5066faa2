package ch.veltavan.ivy.process.io.merge;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class NodeFinder
{
  private final JsonNode root;
  /**
   * @param parent the object holding the matched field
   * @param current the matched node
   * @param field the name of the matched field within the parent
   */
  public static record Node(ObjectNode parent, JsonNode current, String field){}

  public NodeFinder(JsonNode root)
  {
    this.root = root;
  }

  /**
   * The path is dot-separated, e.g. "a.b" matches root.a.b. Returns null if any step is missing.
   */
  public Node find(String field)
  {
    var parts = field.split("\\.");
    String field_ = null;
    JsonNode parent_ = null;
    var current_ = root;
    for (var part : parts)
    {
      if (current_ == null)
      {
        return null;
      }
      field_ = part;
      parent_ = current_;
      current_ = current_.get(field_);
    }
    
    // The match must exist and its parent must be an ObjectNode, so callers can set a replacement
    // on it.
    if (parent_ instanceof ObjectNode obj && current_ != null)
    {
      return new Node(obj, current_, field_);
    }
    return null;
  }

}
