/*
 * Static factory methods for building SnakeYAML nodes, tuples and comment lines by hand. Scalars
 * get a tag matching the Java type and plain style, and each scalar factory turns a null input
 * into a null-tagged scalar with empty text. Collections are built in block style over a new
 * LinkedList, so the result can be changed without touching the caller's list. The of method
 * converts nested lists and maps recursively into these nodes.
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
    // Example: 42 gives an int-tagged scalar with text 42; Double and Float values both get the
    // float tag, so 1.5 gives text 1.5.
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
    // Empty text with the null tag; MapBuilder checks for this tag before it replaces a value by a
    // map.
    return scalar(Tag.NULL, "");
  }

  static ScalarNode scalar(Tag type, String value)
  {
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

  static NodeTuple tuple(String key, Node value)
  {
    // The key is always a string scalar; a null key becomes a null scalar.
    return new NodeTuple(scalar(key), value);
  }

  static SequenceNode sequence()
  {
    return sequenceNodes(new LinkedList<>());
  }

  static SequenceNode sequence(List<String> values)
  {
    List<Node> nodes = values.stream().map(YNode::scalar).collect(Collectors.toList());
    return sequenceNodes(nodes);
  }

  static SequenceNode sequenceNodes(List<? extends Node> nodes)
  {
    // Only the list is copied, not the nodes in it.
    return new SequenceNode(Tag.SEQ, new LinkedList<>(nodes), DumperOptions.FlowStyle.BLOCK);
  }

  static MappingNode map(Map<String, String> entries)
  {
    List<NodeTuple> nodes = entries.entrySet().stream()
            .map(e -> tuple(e.getKey(), e.getValue()))
            .collect(Collectors.toList());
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

  static List<CommentLine> comment(String rawComment)
  {
    // Blank text gives an immutable empty list; otherwise each line becomes its own block comment,
    // so trailing line breaks are dropped while empty lines between text stay.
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
    return lines.stream().map(YNode::commentLine).collect(Collectors.toList());
  }

  static CommentLine commentLine(String value)
  {
    // No start or end mark is set, as the comment is created in memory and has no source position.
    return new CommentLine(null, null, value, CommentType.BLOCK);
  }
  
  @SuppressWarnings("unchecked")
  static Node of(Object obj)
  {
    if (obj instanceof String)
    {
      return scalar((String)obj);
    }
    if (obj instanceof Integer)
    {
      return scalar((Integer)obj);
    }
    if (obj instanceof Double)
    {
      return scalar((Double)obj);
    }
    if (obj instanceof Float)
    {
      return scalar((Float)obj);
    }
    if (obj instanceof Boolean)
    {
      return scalar((Boolean)obj);
    }
    if (obj instanceof List<?>)
    {
      List<Node> values = ((List<Object>)obj).stream()
              .map(YNode::of)
              .collect(Collectors.toList());
      return sequenceNodes(values);
    }
    // Keys are converted as well, so an Integer key becomes an int scalar; entry order follows the
    // map's iteration order.
    if (obj instanceof Map<?, ?> map)
    {
      List<NodeTuple> tuples = new LinkedList<>();
      for (Map.Entry<?, ?> entry : map.entrySet())
      {
        Object key = entry.getKey();
        Object value = entry.getValue();
        tuples.add(new NodeTuple(of(key), of(value)));
      }
      return map(tuples);
    }
    // Checked after the type tests; null matches none of them, so it still ends up here.
    if (obj == null)
    {
      return scalarNull();
    }
    // Any other type, for example Long, is rejected.
    throw new IllegalArgumentException("Can't build Yaml Node for value " + obj);
  }
  
}
