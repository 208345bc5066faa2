/*
 * Reads and writes the head comment of a top-level map. When the map has no entries the comment
 * sits on the map node itself; otherwise it sits on the key node of the first tuple. read and
 * write make the same choice, so text written by write is found again by read. commentsOf turns a
 * null node or null comment list into an empty list, so callers never check for null.
 */
package ch.veltavan.ivy.yaml.restricted.doc;

import ch.veltavan.api.API;

import java.util.List;
import java.util.Optional;

import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;

/**
 * Read and write the comment of the top-level map, this may be the whole document position or the first tuple.
 */
public class DocComment {

  private final MappingNode doc;

  public DocComment(MappingNode doc) {
    API.checkParameterNotNull(doc, "doc");
    this.doc = doc;
  }

  public List<CommentLine> read() {
    var entries = doc.getValue();
    if (entries.isEmpty()) {
      return commentsOf(doc);
    }
    var first = entries.get(0);
    return commentsOf(first);
  }

  public void write(List<CommentLine> comments) {
    var entries = doc.getValue();
    if (entries.isEmpty()) {
      doc.setBlockComments(comments);
      return;
    }
    var first =entries.get(0);
    // The key node is used, not the tuple's value, because commentsOf(NodeTuple) reads from the
    // key node.
    first.getKeyNode().setBlockComments(comments);
  }

  public static List<CommentLine> commentsOf(NodeTuple tuple) {
    return commentsOf(tuple.getKeyNode());
  }

  public static List<CommentLine> commentsOf(Node node) {
    if (node == null) {
      return List.of();
    }
    return neverNull(node.getBlockComments());
  }

  private static List<CommentLine> neverNull(List<CommentLine> comments) {
    // The empty fallback is an immutable List.of(), so a caller may not add to it.
    return Optional.ofNullable(comments).orElse(List.of());
  }

}
