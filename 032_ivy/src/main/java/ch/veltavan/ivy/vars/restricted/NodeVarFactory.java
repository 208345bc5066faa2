/*
 * Builds SnakeYAML key/value tuples for project variables. The key scalar carries block comments:
 * the variable's description lines, then a bracketed type hint for formats other than string,
 * number and boolean. The value scalar is tagged from the variable's format. nodeFor makes a fresh
 * key from a name. update reuses the key node of the existing tuple and overwrites its comments.
 * Both go through createTuple.
 */
package ch.veltavan.ivy.vars.restricted;

import ch.veltavan.api.API;
import ch.veltavan.ivy.configuration.restricted.meta.EnumVarType;
import ch.veltavan.ivy.configuration.restricted.meta.FileVarType;
import ch.veltavan.ivy.configuration.restricted.meta.VarType;
import ch.veltavan.ivy.vars.restricted.meta.VarMeta;
import ch.veltavan.ivy.yaml.restricted.node.YNode;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;

public class NodeVarFactory {

  public static NodeTuple nodeFor(ProjectVar var, String keyName) {
    API.checkParameterNotNull(var, "var");

    return createTuple(var, YNode.scalar(keyName));
  }

  public static NodeTuple update(ProjectVar var, NodeTuple existing) {
    API.checkParameterNotNull(var, "var");
    API.checkParameterNotNull(existing, "existing");

    // The key must be a scalar, or this cast throws ClassCastException. The same node object is
    // mutated and reused, so it keeps its place in the document.
    var key = (ScalarNode) existing.getKeyNode();
    return createTuple(var, key);
  }

  private static NodeTuple createTuple(ProjectVar var, ScalarNode key) {
    // var.getMeta() must be non-null, since both the comments and the tag are read from it.
    key.setBlockComments(metaComments(var.getMeta()));

    var valueTag = yamlTagFor(var.getMeta().getType());
    // For a NUMBER variable, "42" parses and stays INT, while "1.5", "3000000000" or a null value
    // fail parseInt and become FLOAT.
    if (valueTag == Tag.INT && !isInt(var.getValue())) {
      valueTag = Tag.FLOAT; // numbers that do not parse as int are tagged as float
    }
    var newVal = YNode.scalar(valueTag, var.getValue());
    return new NodeTuple(key, newVal);
  }

  /**
   * A null type falls back to STR. Only NUMBER and BOOLEAN get a specific tag; every other format
   * is written as a string.
   */
  private static Tag yamlTagFor(VarType type) {
    if (type == null) {
      return Tag.STR;
    }
    Tag tag;
    switch (type.getFormat()) {
      case NUMBER -> tag = Tag.INT;
      case BOOLEAN -> tag = Tag.BOOL;
      default -> tag = Tag.STR;
    }
    return tag;
  }

  /**
   * Catching Exception also turns a null or out-of-range input into false, instead of letting it
   * propagate.
   */
  private static boolean isInt(String value) {
    try {
      Integer.parseInt(value);
    } catch (Exception ex) {
      return false;
    }
    return true;
  }

  /**
   * Description lines come first and the type hint last, each wrapped as one comment line.
   */
  private static List<CommentLine> metaComments(VarMeta meta) {
    Stream<String> lines = meta.getDescLines().stream();
    Stream<String> info = typeInfo(meta.getType());
    return Stream.concat(lines, info).map(YNode::commentLine).collect(Collectors.toList());
  }

  private static Stream<String> typeInfo(VarType type) {
    return switch (type.getFormat()) {
      case STRING, NUMBER, BOOLEAN -> Stream.<String>empty();
      default -> Stream.of(typeCommentOf(type));
    };
  }

  /**
   * An enum type with values red and blue yields "[" plus its format text plus ": red, blue]". A
   * file type appends ": " and its extension; other types get only the format in brackets.
   */
  private static String typeCommentOf(VarType type) {
    StringBuilder info = new StringBuilder("[");
    info.append(type.getFormat().format());
    if (type instanceof EnumVarType) {
      info.append(": ")
          .append(((EnumVarType)type).getValues().stream().collect(Collectors.joining(", ")));
    }
    if (type instanceof FileVarType) {
      info.append(": ").append(((FileVarType)type).getExtension());
    }
    info.append("]");
    return info.toString();
  }
}
