/*
 * Builds SnakeYAML key/value tuples for a ProjectVar. The variable's description lines, plus a
 * bracketed type hint for formats other than string, number and boolean, become block comments on
 * the key, and the value scalar gets a tag chosen from the variable's type. nodeFor starts from a
 * fresh key scalar, while update reuses the key node of an existing tuple. In both cases
 * createTuple overwrites that key's block comments in place.
 */
package ch.veltavan.ivy.variables.config.datamodel.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.configuration.restricted.meta.EnumVarType;
import ch.veltavan.ivy.configuration.restricted.meta.FileVarType;
import ch.veltavan.ivy.configuration.restricted.meta.VarType;
import ch.veltavan.ivy.variables.config.io.impl.VarMeta;
import ch.veltavan.ivy.yaml.restricted.node.YNode;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;

public class NodeVarFactory
{
  public static NodeTuple nodeFor(ProjectVar var, String keyName)
  {
    API.checkParameterNotNull(var, "var");
    return createTuple(var, YNode.scalar(keyName));
  }

  public static NodeTuple update(ProjectVar var, NodeTuple existing)
  {
    API.checkParameterNotNull(var, "var");
    API.checkParameterNotNull(existing, "existing");

    // The existing key must be a scalar node; any other node kind fails with a ClassCastException.
    // Its former block comments are replaced by the new meta comments.
    var key = (ScalarNode) existing.getKeyNode();
    return createTuple(var, key);
  }

  private static NodeTuple createTuple(ProjectVar var, ScalarNode key)
  {
    key.setBlockComments(metaComments(var.getMeta()));

    var valueTag = yamlTagFor(var.getMeta().getType());
    // Example: with a NUMBER type, "42" parses as an int and stays INT, but "1.5" or "2.10" fail
    // parseInt and are tagged FLOAT.
    if (valueTag == Tag.INT && !isInt(var.getValue()))
    {
      // if number is used as type for a value (float? major/minor-version?)
      // it is not recognised as an integer
      valueTag = Tag.FLOAT;
    }
    var newVal = YNode.scalar(valueTag, var.getValue());
    return new NodeTuple(key, newVal);
  }

  private static Tag yamlTagFor(VarType type)
  {
    // A variable without a type is written as a plain string.
    if (type == null)
    {
      return Tag.STR;
    }
    Tag v;
    switch (type.getFormat())
    {
      case NUMBER:
        v = Tag.INT;
        break;
      case BOOLEAN:
        v = Tag.BOOL;
        break;
      default:
        v = Tag.STR;
    }
    return v;
  }

  private static boolean isInt(String value)
  {
    try
    {
      // Any failure counts as "not an int". A null value or a number outside int range, such as
      // "3000000000", is therefore tagged FLOAT.
      Integer.parseInt(value);
      return true;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  /**
   * Description lines come first, followed by at most one type hint line.
   */
  private static List<CommentLine> metaComments(VarMeta meta)
  {
    return Stream.concat(
            meta.getDescLines().stream(),
            typeInfo(meta.getType()))
            .map(YNode::commentLine)
            .collect(Collectors.toList());
  }

  private static Stream<String> typeInfo(VarType type)
  {
    switch (type.getFormat())
    {
      case STRING:
      case NUMBER:
      case BOOLEAN:
        return Stream.empty();
      default:
        return Stream.of(typeCommentOf(type));
    }
  }

  /**
   * Produces "[<format>]", or "[<format>: a, b]" for an enum type with values a and b, or
   * "[<format>: <extension>]" for a file type. Both type checks run independently.
   */
  private static String typeCommentOf(VarType type)
  {
    var info = new StringBuilder("[");
    info.append(type.getFormat().format());
    if (type instanceof EnumVarType enumType)
    {
      info.append(": ").append(enumType.getValues().stream().collect(Collectors.joining(", ")));
    }
    if (type instanceof FileVarType fileVarType)
    {
      info.append(": ").append(fileVarType.getExtension());
    }
    info.append("]");
    return info.toString();
  }

}
