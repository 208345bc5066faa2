package ch.veltavan.ivy.yaml.restricted.doc;

import java.util.ArrayList;
import java.util.List;

import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.NodeTuple;

public class KeyComment {

  /** Extracts literal comments of a YAML key. */
  public static List<String> readComments(MappingNode map, NodeTuple tuple) {
    // Find a comment where it was most likely written:
    // block comment of the key, inline comment of the value, block comment of the map
    List<String> comments = parseLines(tuple.getKeyNode().getBlockComments());
    // The first place that yields any line wins. Later places are ignored even if they also hold
    // comments.
    if (comments.isEmpty()) {
      comments = parseLines(tuple.getValueNode().getInLineComments());
    }
    if (comments.isEmpty()) {
      comments = parseLines(map.getBlockComments());
    }
    return comments;
  }

  public static List<String> parseLines(List<CommentLine> lines) {
    // Returns an immutable empty list for null, otherwise a new mutable list.
    if (lines == null) {
      return List.of();
    }
    List<String> comments = new ArrayList<>();
    for (var comment : lines) {
      // A blank line drops everything collected so far, so only the lines after the last blank
      // line are kept. For example, "a", blank, "b" gives ["b"].
      if (comment.getCommentType() == CommentType.BLANK_LINE) {
        comments.clear();
        continue;
      }
      comments.add(comment.getValue());
    }
    return comments;
  }

}
