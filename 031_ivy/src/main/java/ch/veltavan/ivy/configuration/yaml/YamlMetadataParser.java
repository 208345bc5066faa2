/*
 * Parses a YAML document and walks it with a NodeVisitor, building a map from full keys to
 * Metadata in visit order. Map-valued tuples get a description, plus type, restart and
 * directory-browser flags only when the comment yields a file type. Scalar values get a type,
 * description, default, restart flag (inherited from any parent's comment), directory-browser flag
 * and example values. Descriptions are the comment lines that are not blank and do not start with
 * "[" or "=="; bracketed markers such as "[restart required]" act as flags instead. A key defined
 * twice with different metadata keeps its first definition and logs an error.
 */
package ch.veltavan.ivy.configuration.yaml;

import ch.veltavan.ivy.configuration.internal.LookupKey;
import ch.veltavan.ivy.configuration.meta.Metadata;
import ch.veltavan.ivy.configuration.restricted.Property;
import ch.veltavan.ivy.configuration.restricted.meta.FileVarType;
import ch.veltavan.ivy.configuration.restricted.meta.VarType;
import ch.veltavan.ivy.configuration.restricted.meta.VarTypeParser;
import ch.veltavan.ivy.yaml.restricted.doc.KeyComment;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.NodeVisitor;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.log.Logger;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;

/**
 * Internal Parser, extracting relevant snippets from comments to build System config help
 */
public class YamlMetadataParser {
  private static final Logger LOGGER = Logger.getLogger(YamlMetadataParser.class);

  private static final String RESTART_REQUIRED_PATTERN = "[restart required]";
  private static final String DIRECTORY_BROWSER = "[directoryBrowser]";
  private static final String EXAMPLES_PREFIX = "[examples: ";

  /**
   * When null, default values are taken from the scalar text in the parsed document instead of
   * from this map.
   */
  private final Map<LookupKey, Property> defaultConfiguration;

  public YamlMetadataParser(Map<LookupKey, Property> defaultConfiguration) {
    this.defaultConfiguration = defaultConfiguration;
  }

  public YamlMetadataParser() {
    this.defaultConfiguration = null;
  }

  public Map<String, Metadata> parse(InputStream is) {
    Node root = new YamlParser().parseDoc(is);
    MetaBuilder metaBuilder = new MetaBuilder();
    metaBuilder.visit(root);
    return metaBuilder.meta;
  }

  private class MetaBuilder extends NodeVisitor {
    private final Map<String, Metadata> meta = new LinkedHashMap<>();

    @Override
    public boolean visitTuple(TupleContext ctxt) {
      // Tuples whose value is not a map get no entry here and return true at once.
      if (ctxt.tuple.getValueNode().getTag() != Tag.MAP) {
        return true;
      }
      var key = NodeKey.ofValue(ctxt).full();
      var comment = KeyComment.parseLines(ctxt.tuple.getKeyNode().getBlockComments())
              .stream()
              .map(String::trim)
              .collect(Collectors.toList());
      var description = parseDescription(comment);
      // Only a FileVarType is kept for map nodes, and any other type parsed from the comment is
      // dropped.
      var fileType = VarTypeParser.commentToType(comment).filter(FileVarType.class::isInstance);
      if (fileType.isPresent()) {
        var restart = parseRestartRequired(comment);
        var directoryBrowser = parseDirectoryBrowser(comment);

        var metadata = Metadata.create().type(fileType.get()).description(description)
                .restartRequired(restart)
                .directoryBrowser(directoryBrowser)
                .toMetadata();
        put(key, metadata);
      } else {
        put(key, Metadata.create().description(description).toMetadata());
      }
      return super.visitTuple(ctxt);
    }

    @Override
    public boolean visitScalarValue(TupleContext ctxt, ScalarNode scalar) {
      String key = NodeKey.ofValue(ctxt).full();
      var comments = KeyComment.readComments(ctxt.map, ctxt.tuple)
              .stream()
              .map(String::trim).collect(Collectors.toList());
      var description = parseDescription(comments);
      // For "Connector." keys with no description of their own, the comment lines of the innermost
      // parent node are used instead; that replaced list also feeds the restart, type,
      // directory-browser and example parsing below.
      if (StringUtils.isBlank(description)
              && Strings.CS.startsWith(key, "Connector.")
              && !ctxt.parents.isEmpty()) {
        var lastElement = ctxt.parents.lastElement();
        comments = KeyComment.parseLines(lastElement.getBlockComments());
        description = parseDescription(comments);
      }
      var restart = parseRestart(ctxt.parents, comments);
      VarType type = VarTypeParser.toType(key, scalar, comments);
      var defValue = defaultValue(key, scalar);
      var directoryBrowser = parseDirectoryBrowser(comments);
      var examples = parseExamples(comments);
      var metadata = Metadata
              .create()
              .type(type)
              .description(description)
              .defaultValue(defValue)
              .restartRequired(restart)
              .directoryBrowser(directoryBrowser)
              .exampleValues(examples)
              .toMetadata();
      put(key, metadata);
      return super.visitScalarValue(ctxt, scalar);
    }

    private void put(String key, Metadata mdata) {
      var existing = meta.get(key);
      // Equal duplicate definitions are accepted silently, while different ones are logged and the
      // first one stays in the map.
      if (existing != null && !existing.equals(mdata)) {
        LOGGER.error("Got multiple definitions of '" + key + "': \n"
                + "first=" + existing + "\n"
                + "second=" + mdata);
        return;
      }
      meta.put(key, mdata);
    }

    private String defaultValue(String key, ScalarNode scalar) {
      // defaultConfig == null: only underlying doc available
      // only valid if a scalar is really a scalar and does not have an internal structure
      if (defaultConfiguration == null) {
        return scalar.getValue();
      }

      // With a default map, a missing key yields "" and a present key with a null value also
      // yields "".
      Property v = defaultConfiguration.get(LookupKey.of(key));
      if (v == null) {
        return "";
      }
      return StringUtils.defaultString(v.value());
    }

  }

  /**
   * Example: the lines "Port to listen", "[restart required]", "" and "== Server" give just "Port
   * to listen"; several kept lines are joined with newlines.
   */
  private static String parseDescription(List<String> lines) {
    return lines.stream()
            .filter(commentLine -> !Strings.CS.startsWith(commentLine, "["))
            .filter(commentLine -> !Strings.CS.startsWith(commentLine, "=="))
            .filter(commentLine -> !StringUtils.isBlank(commentLine))
            .collect(Collectors.joining("\n"));
  }

  /**
   * Works on a copy so that popping does not change the visitor's parent stack. It walks from the
   * innermost parent outward and stops at the first one whose block comment has the restart
   * marker.
   */
  private static boolean parseRestart(Stack<Node> parentsIn, List<String> comments) {
    boolean restart = parseRestartRequired(comments);
    var parents = new Stack<Node>();
    parents.addAll(parentsIn);
    while (!restart && !parents.isEmpty()) {
      var lastElement = parents.pop();
      var parentLines = KeyComment.parseLines(lastElement.getBlockComments());
      var parentRestart = parseRestartRequired(parentLines);
      restart |= parentRestart;
    }
    return restart;
  }

  private static boolean parseRestartRequired(List<String> lines) {
    return contains(lines, RESTART_REQUIRED_PATTERN);
  }

  private static boolean parseDirectoryBrowser(List<String> lines) {
    return contains(lines, DIRECTORY_BROWSER);
  }

  /**
   * This is a case-sensitive substring match, so a marker counts anywhere in a line, not only at
   * its start.
   */
  private static boolean contains(List<String> lines, String hint) {
    return lines.stream().anyMatch(l -> Strings.CS.contains(l, hint));
  }

  /**
   * Example: "[examples: a, b,c]" is cut to "a, b,c". StringUtils.split treats each of ',' and ' '
   * as a separator and merges adjacent ones, giving a, b and c. Only the first matching line is
   * used, and a line without the closing "]" is ignored.
   */
  private static List<String> parseExamples(List<String> lines) {
    var exLine = lines.stream().map(String::trim)
            .filter(l -> l.startsWith(EXAMPLES_PREFIX) && l.endsWith("]"))
            .map(l -> l.substring(EXAMPLES_PREFIX.length()))
            .map(l -> l.substring(0, l.length() - 1))
            .findFirst();
    if (exLine.isEmpty()) {
      return List.of();
    }

    var examples = StringUtils.split(exLine.get(), ", ");
    return Stream.of(examples).toList();
  }

}
