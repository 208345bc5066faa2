/*
 * Static factories that build SnakeYAML nodes in code: typed plain scalars, key tuples,
 * block-style sequences and maps, and block comment lines. Null inputs become a null-tagged scalar
 * with empty text rather than failing. The of method converts plain Java values, lists and maps
 * recursively by choosing among these factories.
 */
package ch.veltavan.ivy.yaml.restricted.node;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;

public interface YNode
{
  /**
   * Each scalar overload tags the text with its YAML type and maps null to scalarNull; for
   * example, scalar(1.5) gives a float-tagged "1.5" and scalar(true) gives a bool-tagged "true".
   */
  static ScalarNode scalar(String value)
  {
    if (value == null)
    {
      return scalarNull();
    }
    return scalar(Tag.STR, value);
  }

  static ScalarNode scalar(Integer number)
  {
    if (number == null)
    {
      return scalarNull();
    }
    return scalar(Tag.INT, number.toString());
  }

  static ScalarNode scalar(Double number)
  {
    if (number == null)
    {
      return scalarNull();
    }
    return scalar(Tag.FLOAT, number.toString());
  }

  static ScalarNode scalar(Float number)
  {
    if (number == null)
    {
      return scalarNull();
    }
    return scalar(Tag.FLOAT, number.toString());
  }

  static ScalarNode scalar(Boolean bool)
  {
    if (bool == null)
    {
      return scalarNull();
    }
    return scalar(Tag.BOOL, bool.toString());
  }

  static ScalarNode scalarNull()
  {
    return scalar(Tag.NULL, "");
  }

  static ScalarNode scalar(Tag type, String value)
  {
    // Source start and end marks stay null, and the style is plain.
    return new ScalarNode(type, value, null, null, DumperOptions.ScalarStyle.PLAIN);
  }

  static NodeTuple tuple(String key, String value)
  {
    if (value == null)
    {
      return tuple(key, scalarNull());
    }
    return tuple(key, scalar(value));
  }

  /**
   * The key always becomes a string-tagged scalar, even for text such as "1".
   */
  static NodeTuple tuple(String key, Node value)
  {
    return new NodeTuple(scalar(key), value);
  }

  static SequenceNode sequence(List<String> values)
  {
    List<Node> nodes = values.stream().map(YNode::scalar).collect(Collectors.toList());
    return sequenceNodes(nodes);
  }

  static SequenceNode sequenceNodes(List<Node> nodes)
  {
    // The list is copied, so later edits to the node's children don't touch the caller's list, and
    // the node's list can grow even if the input was immutable.
    return new SequenceNode(Tag.SEQ, new LinkedList<>(nodes), DumperOptions.FlowStyle.BLOCK);
  }

  static MappingNode map(Map<String, String> entries)
  {
    List<NodeTuple> nodes = entries.entrySet().stream().map(e -> tuple(e.getKey(), e.getValue())).collect(Collectors.toList());
    return map(nodes);
  }

  static MappingNode map(List<NodeTuple> nodes)
  {
    return new MappingNode(Tag.MAP, new LinkedList<>(nodes), DumperOptions.FlowStyle.BLOCK);
  }

  static MappingNode map()
  {
    return map(new LinkedList<>());
  }

  /**
   * Each line of the text becomes one block comment line; for example, "a\nb" gives two lines,
   * while null or blank text gives an empty list.
   */
  static List<CommentLine> comment(String rawComment)
  {
    if (rawComment == null || rawComment.isBlank())
    {
      return List.of();
    }
    return Arrays.stream(rawComment.split("\n"))
            .map(YNode::commentLine)
            .collect(Collectors.toList());
  }

  static List<CommentLine> comment(List<String> lines)
  {
    return lines.stream()
            .map(YNode::commentLine)
            .collect(Collectors.toList());
  }

  /**
   * @param value - the raw comment, without the leading "#"
   */
  static CommentLine commentLine(String value)
  {
    return new CommentLine(
            null,
            null,
            value,
            CommentType.BLOCK);
  }

  /**
   * Conversion is recursive: list elements, and both the keys and values of a map, go through of
   * again. A key 1 therefore becomes an int-tagged scalar, and map tuples follow the map's
   * iteration order. Types not listed, such as Long, throw.
   */
  static Node of(Object obj)
  {
    if (obj instanceof String s)
    {
      return scalar(s);
    }
    if (obj instanceof Integer i)
    {
      return scalar(i);
    }
    if (obj instanceof Double d)
    {
      return scalar(d);
    }
    if (obj instanceof Float f)
    {
      return scalar(f);
    }
    if (obj instanceof Boolean b)
    {
      return scalar(b);
    }
    if (obj instanceof List)
    {
      List<Node> values = ((List<?>)obj).stream()
              .map(YNode::of)
              .collect(Collectors.toList());
      return YNode.sequenceNodes(values);
    }
    if (obj instanceof Map)
    {
      List<NodeTuple> tuples = new LinkedList<>();
      Map<?, ?> map = (Map<?, ?>)obj;
      for (var key : map.keySet())
      {
        tuples.add(new NodeTuple(of(key), of(map.get(key))));
      }
      return map(tuples);
    }
    // Reached for null because null matches none of the instanceof checks above.
    if (obj == null)
    {
      return scalarNull();
    }
    throw new IllegalArgumentException("Can't build Yaml Node for value " + obj);
  }
}
