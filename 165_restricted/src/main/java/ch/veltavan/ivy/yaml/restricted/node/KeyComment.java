/*
 * Collects the comment text for one mapping entry, taking the first non-empty source among the
 * key's block comments, the value's inline comments and the mapping's own block comments.
 */
package ch.veltavan.ivy.yaml.restricted.node;

import java.util.ArrayList;
import java.util.List;

import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.NodeTuple;

public class KeyComment
{

  public static List<String> readComments(MappingNode map, NodeTuple tuple)
  {
    List<String> comments = parseLines(tuple.getKeyNode().getBlockComments());
    if (comments.isEmpty())
    {
      comments = parseLines(tuple.getValueNode().getInLineComments());
    }
    if (comments.isEmpty())
    {
      comments = parseLines(map.getBlockComments());
    }
    return comments;
  }

  public static List<String> parseLines(List<CommentLine> lines)
  {
    if (lines == null)
    {
      // A null input gives an immutable empty list, which readComments treats as having no
      // comments.
      return List.of();
    }
    List<String> comments = new ArrayList<>();
    for (CommentLine line : lines)
    {
      // a blank line ends a comment block; only the last block is kept
      if (line.getCommentType() == CommentType.BLANK_LINE)
      {
        // For lines "a", blank, "b", only "b" is returned.
        comments.clear();
      }
      else
      {
        comments.add(line.getValue());
      }
    }
    return comments;
  }

}
