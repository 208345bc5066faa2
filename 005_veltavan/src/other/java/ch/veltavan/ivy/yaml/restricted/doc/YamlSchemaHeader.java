/*
 * Reads and writes a yaml-language-server schema declaration kept as the first head comment of a
 * YAML mapping. Both directions go through DocComment on the same node, and only the first head
 * comment is ever checked. Writing puts the new declaration first and keeps any other head
 * comments in their order.
 */
package ch.veltavan.ivy.yaml.restricted.doc;

import ch.veltavan.ivy.yaml.restricted.node.YNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.nodes.MappingNode;

public class YamlSchemaHeader
{
  private static final String PREFIX = "yaml-language-server: $schema=";
  private final MappingNode yaml;

  public YamlSchemaHeader(MappingNode yaml)
  {
    this.yaml = yaml;
  }

  public Optional<String> readRefUri()
  {
    if (yaml == null)
    {
      return Optional.empty();
    }
    List<CommentLine> comments = headComments();
    if (comments.isEmpty())
    {
      return Optional.empty();
    }

    // Only the first head comment counts, so a declaration further down is ignored.
    CommentLine first = comments.get(0);
    String comment = first.getValue();
    if (isSchemaDeclaration(comment))
    {
      // Cuts everything up to the end of the prefix, whatever whitespace comes before it,
      // e.g. " yaml-language-server: $schema=x" gives "x".
      String uri = comment.substring(comment.indexOf(PREFIX) + PREFIX.length());
      return Optional.of(uri);
    }
    return Optional.empty();
  }

  public void writeRefUri(String uri)
  {
    if (yaml == null)
    {
      return;
    }
    // The leading space is skipped again by readRefUri.
    CommentLine schemaRef = YNode.commentLine(" yaml-language-server: $schema=" + uri);
    var comments = new ArrayList<>(List.of(schemaRef));

    List<CommentLine> existing = headComments();
    if (!existing.isEmpty())
    {
      // An old declaration in first place is dropped so the head never holds two; the remaining
      // comments follow the new one in their order.
      if (isSchemaDeclaration(existing.get(0).getValue()))
      {
        existing.remove(0);
      }
      comments.addAll(existing);
    }
    new DocComment(yaml).write(comments);
  }

  private List<CommentLine> headComments()
  {
    return new DocComment(yaml).read();
  }

  public static boolean isSchemaDeclaration(String comment)
  {
    // Whitespace around the text is ignored, so a comment with a leading space still matches; null
    // is never a declaration.
    if (comment != null && comment.trim().startsWith(PREFIX))
    {
      return true;
    }
    return false;
  }

}
