/*
 * Reads and writes the schema reference line that a YAML language server expects, stored as the
 * first head comment of the map through DocComment. readRefUri returns the text after the prefix
 * in that first comment. writeRefUri puts a new declaration first, drops an old declaration in
 * first place and keeps all other comments after it. With a null map both methods do nothing.
 */
package ch.veltavan.ivy.yaml.restricted.doc;

import ch.veltavan.ivy.yaml.restricted.node.YNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.nodes.MappingNode;

public class YamlSchemaHeader {

  private static final String PREFIX ="yaml-language-server: $schema=";
  private final MappingNode yaml;

  public YamlSchemaHeader(MappingNode yaml) {
    this.yaml = yaml;
  }
  
  public Optional<String> readRefUri() {
    if (yaml == null) {
      return Optional.empty();
    }
    var comments = headComments();
    if (comments.isEmpty()) {
      return Optional.empty();
    }
    var first = comments.get(0);
    String comment = first.getValue();
    // Example: the comment " yaml-language-server: $schema=abc.json" yields "abc.json".
    if (isSchemaDeclaration(comment)) {
      // Cuts everything up to the end of the prefix, whatever whitespace comes before it.
      String uri = comment.substring(comment.indexOf(PREFIX) + PREFIX.length());
      return Optional.of(uri);
    }
    return Optional.empty();
  }

  public void writeRefUri(String uri) {
    if (yaml == null) {
      return;
    }
    // The leading space gives the written comment a space after its marker; isSchemaDeclaration
    // trims it again when reading.
    var schemaRef = YNode.commentLine(" "  + PREFIX + uri);
    var comments = new ArrayList<>(List.of(schemaRef));
    var existing = headComments();
    if (!existing.isEmpty()) {
      // Only the first comment is checked, so a declaration further down stays in place.
      if (isSchemaDeclaration(existing.get(0).getValue())) {
        // old schema ref
        existing.remove(0);
      }
      // add existing comments
      comments.addAll(existing);
    }
    new DocComment(yaml).write(comments);
  }

  private List<CommentLine> headComments() {
    return new DocComment(yaml).read();    
  }
  
  public static boolean isSchemaDeclaration(String comment) {
    // Trimming accepts leading whitespace before the prefix; a null comment counts as no
    // declaration.
    if (comment != null
            && comment.trim().startsWith(PREFIX)) {
      return true;
    }
    return false;
  }
}
