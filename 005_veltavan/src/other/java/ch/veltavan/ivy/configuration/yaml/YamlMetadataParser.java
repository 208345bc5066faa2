/*
 * Builds a map from each configuration key in an ivy.yaml document to `Metadata` taken from the
 * comments above it. Parsing runs the inner `MetaBuilder` visitor over the root node. It records
 * an entry for every map-valued tuple, scalar value and sequence it visits, reading description,
 * type, restart and directory-browser hints, examples and a default value. The optional
 * default-configuration map decides where defaults come from: when it is null they are read from
 * the YAML values themselves, and otherwise they are looked up by key. Entries keep the order in
 * which they were visited.
 */
package ch.veltavan.ivy.configuration.yaml;

import ch.veltavan.ivy.configuration.internal.LookupKey;
import ch.veltavan.ivy.configuration.meta.Metadata;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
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
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;

/**
 * Parses metadata (structure and docs) of {@code ivy.yaml} files.
 * Meta data get directly added to each value as comment.
 *
 */
public class YamlMetadataParser
{
  private static final Logger LOGGER = Logger.getLogger(YamlMetadataParser.class);
  private static final String RESTART_REQUIRED_PATTERN = "[restart required]";
  private static final String DIRECTORY_BROWSER = "[directoryBrowser]";
  private static final String EXAMPLES_PREFIX = "[examples: ";

  /**
   * This may be null, and that choice switches each `defaultValue` overload between reading the
   * YAML node and looking the key up in this map.
   */
  private final Map<LookupKey, Property> defaultConfiguration;

  public YamlMetadataParser(Map<LookupKey, Property> defaultConfiguration)
  {
    this.defaultConfiguration = defaultConfiguration;
  }

  /**
   * Create a parser that will report the documented defaults.
   */
  public YamlMetadataParser()
  {
    this.defaultConfiguration = null;
  }

  /**
   * A new `MetaBuilder` is made on each call, so one parser can be reused without results carrying
   * over from earlier calls.
   */
  public Map<String, Metadata> parse(InputStream is)
  {
    Node root = new YamlParser().parseDoc(is);
    var metaBuilder = new MetaBuilder();
    metaBuilder.visit(root);
    return metaBuilder.meta;
  }

  private class MetaBuilder extends NodeVisitor
  {
    private final Map<String, Metadata> meta = new LinkedHashMap<>();

    @Override
    public boolean visitTuple(TupleContext ctxt)
    {
      Tag tag = ctxt.tuple.getValueNode().getTag();
      // A tuple whose value isn't a map gets no entry here and returns true at once.
      if (tag != Tag.MAP)
      {
        return true;
      }
      String key = NodeKey.ofValue(ctxt).full();
      List<String> comment = KeyComment.parseLines(ctxt.tuple.getKeyNode().getBlockComments()).stream().
              map(String::trim).collect(Collectors.toList());
      String description = parseDescription(comment);

      // Only a file type is kept, so a map entry gets a type, restart flag and directory-browser
      // flag only when its comment declares a file type, and otherwise it gets just a description.
      Optional<VarType> fileType = VarTypeParser.commentToType(comment).filter(FileVarType.class::isInstance);
      if (fileType.isPresent())
      {
        boolean restart = parseRestartRequired(comment);
        boolean directoryBrowser = parseDirectoryBrowser(comment);
        Metadata metadata = Metadata.create()
                .type(fileType.get())
                .description(description)
                .restartRequired(restart)
                .directoryBrowser(directoryBrowser)
                .toMetadata();
        put(key, metadata);
      }
      else
      {
        put(key, Metadata.create()
                    .description(description)
                    .toMetadata());
      }
      return super.visitTuple(ctxt);
    }

    @Override
    public boolean visitScalarValue(TupleContext ctxt, ScalarNode scalar)
    {
      String key = NodeKey.ofValue(ctxt).full();
      List<String> comments = KeyComment.readComments(ctxt.map, ctxt.tuple).stream().
              map(String::trim).collect(Collectors.toList());
      String description = parseDescription(comments);

      // A blank description on a key starting with "Connector." falls back to the block comments
      // of the innermost parent node, which is the top of the parents stack.
      if (StringUtils.isBlank(description) && Strings.CS.startsWith(key, "Connector."))
      {
        // description of all Connectors[] are in the sequence comments
        if (!ctxt.parents.isEmpty())
        {
          var lastElement = ctxt.parents.lastElement();
          comments = KeyComment.parseLines(lastElement.getBlockComments());
          description = parseDescription(comments);
        }
      }

      boolean restart = parseRestart(ctxt.parents, comments);
      VarType type = VarTypeParser.toType(key, scalar, comments);
      var defValue = defaultValue(key, scalar);
      boolean directoryBrowser = parseDirectoryBrowser(comments);
      List<String> examples = parseExamples(comments);

      Metadata metadata = Metadata.create()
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

    @Override
    public boolean visitSequence(TupleContext ctxt, SequenceNode sequence)
    {
      String key = NodeKey.ofValue(ctxt).full();
      List<String> comments = KeyComment.readComments(ctxt.map, ctxt.tuple).stream().
              map(String::trim).collect(Collectors.toList());
      String description = parseDescription(comments);
      boolean restart = parseRestart(ctxt.parents, comments);
      String defValue = defaultValue(key, sequence);

      Metadata metadata = Metadata.create()
              .type(new VarType(ConfigValueFormat.LIST))
              .description(description)
              .defaultValue(defValue)
              .restartRequired(restart)
              .toMetadata();
      put(key, metadata);
      return super.visitSequence(ctxt, sequence);
    }

    /**
     * The first definition wins: a second, unequal definition for the same key is logged and
     * dropped, while an equal one is stored again with no effect.
     */
    private void put(String key, Metadata mdata)
    {
      var existing = meta.get(key);
      if (existing != null && !existing.equals(mdata))
      {
        LOGGER.error("Got multiple definitions of '" + key + "': \n"
                + "first=" + existing + "\n"
                + "second=" + mdata);
        return;
      }
      meta.put(key, mdata);
    }

    /**
     * A value in the default map takes precedence, with null mapped to an empty string. Otherwise
     * the scalar items are joined, so the items a, b and a nested map give "a,b".
     */
    private String defaultValue(String key, SequenceNode sequence)
    {
      if (defaultConfiguration != null)
      {
        var v = defaultConfiguration.get(LookupKey.of(key));
        if (v != null)
        {
          return StringUtils.defaultString(v.value());
        }
      }
      return sequence.getValue().stream()
              .filter(ScalarNode.class::isInstance)
              .map(ScalarNode.class::cast)
              .map(ScalarNode::getValue)
              .collect(Collectors.joining(","));
    }

    /**
     * Without a default map the YAML scalar is itself the default. With one, a key missing from
     * the map yields "" rather than the scalar.
     */
    private String defaultValue(String key, ScalarNode scalar)
    {
      if (defaultConfiguration == null)
      {
        return scalar.getValue();
      }
      return defaultValue(key);
    }

    private String defaultValue(String key)
    {
      if (defaultConfiguration == null)
      {
        return "";
      }
      var v = defaultConfiguration.get(LookupKey.of(key));
      if (v == null)
      {
        return "";
      }
      return StringUtils.defaultString(v.value());
    }
  }

  /**
   * Lines starting with "[" or "==" and blank lines are dropped, and the rest are joined with
   * newlines, so "Port", "[restart required]", "" gives "Port".
   */
  private static String parseDescription(List<String> lines)
  {
    return lines.stream().
        filter(commentLine -> !Strings.CS.startsWith(commentLine, "[")).
        filter(commentLine -> !Strings.CS.startsWith(commentLine, "==")).
        filter(commentLine -> !StringUtils.isBlank(commentLine)).
        collect(Collectors.joining("\n"));
  }

  /**
   * Hints on the value's own comments win first. Otherwise the copied stack is popped from the
   * innermost parent outward and stops at the first parent whose block comments contain the
   * restart hint.
   */
  private static boolean parseRestart(Stack<Node> parentsIn, List<String> comments)
  {
    var restart = parseRestartRequired(comments);
    // container like arrays, JSON objects pass restart hints to contained values
    var parents = new Stack<Node>();
    // The copy is popped, not `parentsIn`, because the visitor still needs its parent stack for
    // the values that follow.
    parents.addAll(parentsIn); // copy parents to not destroy tuple level parser state
    while (!restart && !parents.isEmpty())
    {
      var lastElement = parents.pop();
      var parentLines = KeyComment.parseLines(lastElement.getBlockComments());
      var parentRestart = parseRestartRequired(parentLines);
      restart |= parentRestart;
    }
    return restart;
  }

  private static boolean parseRestartRequired(List<String> lines)
  {
    return contains(lines, RESTART_REQUIRED_PATTERN);
  }

  private static boolean parseDirectoryBrowser(List<String> lines)
  {
    return contains(lines, DIRECTORY_BROWSER);
  }

  /**
   * This is a case-sensitive substring match on any line, so the hint can sit anywhere within a
   * line.
   */
  private static boolean contains(List<String> lines, String hint)
  {
    return lines.stream().anyMatch(l -> Strings.CS.contains(l, hint));
  }

  /**
   * Only the first line that starts with the prefix and ends with "]" counts. "[examples: a, b]"
   * loses its 11-character prefix and then its final bracket, leaving "a, b". `StringUtils.split`
   * treats both comma and space as separators and drops empty parts, giving the list a and b.
   */
  private static List<String> parseExamples(List<String> lines)
  {
    var exLine = lines.stream().map(String::trim)
            .filter(l -> l.startsWith(EXAMPLES_PREFIX) && l.endsWith("]"))
            .map(l -> l.substring(EXAMPLES_PREFIX.length()))
            .map(l -> l.substring(0, l.length()-1))
            .findFirst();
    if (exLine.isEmpty())
    {
      return List.of();
    }
    String[] examples = StringUtils.split(exLine.get(), ", ");
    return Stream.of(examples).toList();
  }

}
