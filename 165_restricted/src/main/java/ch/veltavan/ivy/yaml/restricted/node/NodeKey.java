/*
 * Holds a path of YAML map keys as a list of segments. It is built from a dotted string, from a
 * traversal context (the enclosing key nodes plus the tuple's key), or from a list. A single
 * segment may itself contain dots, for example from a key written "a.b". normalize splits such
 * segments, so startsWith and cutPrefix compare per dotted segment, while equals compares the raw
 * list.
 */
package ch.veltavan.ivy.yaml.restricted.node;

import ch.veltavan.api.API;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

public class NodeKey {

  /**
   * Has zero parts; startsWith treats it as a prefix of every key.
   */
  public static final NodeKey EMPTY = of();
  private final List<String> parts;

  public static NodeKey ofValue(NodeVisitor.TupleContext ctxt) {
    API.checkParameterNotNull(ctxt, "ctxt");
    return new NodeKey(ctxt.parents, ctxt.tuple);
  }

  public NodeKey(Stack<Node> parents, NodeTuple tuple) {
    this.parts = keyStream(parents, tuple);
  }

  /**
   * Key nodes that are not scalars are dropped, so a complex key adds no segment. Example: parents
   * [a, b] and key c give [a, b, c].
   */
  private static List<String> keyStream(Stack<Node> parents, NodeTuple tuple) {
    var local  = Stream.of(tuple.getKeyNode());
    return Stream.concat(parents.stream(), local)
      .filter(ScalarNode.class::isInstance)
      .map(ScalarNode.class::cast)
      .map(ScalarNode::getValue)
      .collect(Collectors.toList());
  }

  /**
   * String.split drops trailing empty strings, so "a." gives [a], while "a..b" keeps an empty
   * middle segment.
   */
  public NodeKey(String nodeId) {
    API.checkParameterNotBlank(nodeId, "nodeId");
    parts = Arrays.stream(nodeId.split("\\."))
    .collect(Collectors.toList());
  }

  public static NodeKey of(String ...parts) {
    return new NodeKey(Arrays.asList(parts));
  }

  public static NodeKey ofList(List<String> parts) {
    return new NodeKey(parts);
  }

  /**
   * Every node must be a ScalarNode, or the cast fails.
   */
  public static NodeKey ofNodeStack(Stack<Node> nodes) {
    return ofList(nodes.stream().map(node -> ((ScalarNode)node).getValue()).toList());
  }

  private NodeKey(List<String> parts) {
    this.parts = parts;
  }

  /**
   * Example: for a.b.c, other a.b has the common prefix a.b and is accepted; other a.x has the
   * common prefix a and is rejected.
   */
  public boolean startsWith(NodeKey other) {
    if (other == null) {
      return false;
    }
    if (other.equals(EMPTY) || this.equals(other)) {
      return true;
    }
    other = other.normalize();
    var thisNorm = this.normalize();
    var common = thisNorm.commonPrefix(other);
    return common.equals(other);
  }

  /**
   * Walks other's parts against this. If this runs out first, the whole of this is returned;
   * otherwise this is cut to the matched count. Example: [a,b,c] against [a,x] gives [a].
   */
  private NodeKey commonPrefix(NodeKey other) {
    int pos = 0;
    for (String oPart : other.parts) {
      if (pos >= parts.size()) {
        return this;
      }
      if (!oPart.equals(parts.get(pos))) {
        if (pos == 0) {
          return EMPTY;
        }
        return removeTail(parts.size() - pos);
      }
      pos += 1;
    }
    if (pos == 0) {
      return EMPTY;
    }
    return removeTail(parts.size() - pos);
  }

  /**
   * Cut away the prefix as the matching count of segments
   */
  public NodeKey cutPrefix(NodeKey other) {
    var otherNorm = other.normalize();
    var thisNorm = this.normalize();
    var common = thisNorm.commonPrefix(otherNorm);
    if (common.equals(EMPTY)) {
      return thisNorm;
    }
    // An other longer than this leaves this unchanged.
    if (otherNorm.parts.size() > thisNorm.parts.size()) {
      return thisNorm;
    }

    // The common count of segments is cut, not other's length. a.b.c with other a.x gives b.c.
    var newParts = thisNorm.parts.subList(common.parts.size(), thisNorm.parts.size());
    return new NodeKey(newParts);
  }

  public String first() {
    if (parts.isEmpty()) {
      return null;
    }
    return parts.get(0);
  }

  /**
   * Returns a new key and leaves this one as it was.
   */
  public NodeKey append(String ... addParts) {
    API.checkParameterNotNull(addParts, "addParts");
    var all = Stream.concat(keyStream(), Arrays.stream(addParts)).collect(Collectors.toList());
    return new NodeKey(all);
  }

  public NodeKey append(NodeKey part) {
    API.checkParameterNotNull(part, "part");
    return new NodeKey(Stream.concat(keyStream(), part.keyStream()).collect(Collectors.toList()));
  }

  public String last() {
    if (parts.isEmpty()) {
      return null;
    }
    return parts.get(parts.size()-1);
  }

  public NodeKey removeTail() {
    return removeTail(1);
  }

  public NodeKey removeTail(int segments) {
    API.checkParameterUpperBorder(segments, "segments", parts.size());
    // Removing every segment returns EMPTY itself, so an equals check against EMPTY holds.
    if ((parts.size() - segments) == 0) {
      return EMPTY;
    }
    return new NodeKey(parts.subList(0,parts.size() - segments));
  }

  /**
   * [a.b] and [a, b] both give "a.b", although equals tells them apart.
   */
  public String full() {
    return keyStream().collect(Collectors.joining("."));
  }

  public Stream<String> keyStream() {
    return parts.stream();
  }

  @Override public String toString() {
    return full();
  }

  /**
   * Example: ["a.b", "c"] becomes [a, b, c].
   */
  public NodeKey normalize() {
    List<String> splittedParts = parts.stream()
            .flatMap(this::splitDots)
            .toList();
    return new NodeKey(splittedParts);
  }

  private Stream<String> splitDots(String part) {
    return Stream.of(part.split("\\."));
  }

  @Override
  public int hashCode() {
    return parts.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // The exact class is required, so a subclass instance never equals a NodeKey.
    if (obj == null || obj.getClass() != NodeKey.class) {
      return false;
    }
    NodeKey other = (NodeKey) obj;
    return parts.equals(other.parts);
  }

}
