/*
 * Writes custom field metas back into a YAML document under one section key, such as the Tasks
 * section of CustomFields. Each field is a map tuple named by the field, at the section key plus
 * the field name. create makes the section map first when absent and then adds the field; update
 * rebuilds the field's tuple around its old value node instead of a fresh map; remove deletes the
 * field's node. writeTo sets the five known attributes and then every extra attribute, passing
 * null for blank or missing values.
 */
package ch.veltavan.ivy.custom.field.configuration.internal.io;

import ch.veltavan.ivy.custom.field.configuration.CustomFieldConfigMeta;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

public class CustomFieldConfigModelWriter
{
  private final YamlDoc doc;
  private final NodeKey key;

  public CustomFieldConfigModelWriter(YamlDoc doc, NodeKey key)
  {
    this.doc = doc;
    this.key = key;
  }

  public void create(CustomFieldConfigMeta customField)
  {
    // Creates an empty section map when none exists yet, before the field is added beneath it.
    if (doc.findNode(key.toString()).isEmpty())
    {
      doc.mapBuilder().create(key.toString(), CustomFieldConfigModelWriter::mapFor);
    }
    doc.mapBuilder().create(nodeId(customField), id -> mapFor(id, customField));
  }

  public void remove(CustomFieldConfigMeta customField)
  {
    doc.removeNode(nodeId(customField).toString());
  }

  public void update(CustomFieldConfigMeta customField)
  {
    doc.updateNode(nodeId(customField).toString(), old -> update(old, customField));
  }

  /**
   * Node path of a field: the section key with the field name appended.
   */
  private NodeKey nodeId(CustomFieldConfigMeta customField)
  {
    return key.append(customField.name());
  }

  public static NodeTuple mapFor(String key)
  {
    return YNode.tuple(key, YNode.map());
  }

  public static NodeTuple mapFor(String key, CustomFieldConfigMeta customField)
  {
    var cf = YNode.tuple(key, YNode.map());
    writeTo(customField, cf);
    return cf;
  }

  public static NodeTuple update(NodeTuple old, CustomFieldConfigMeta customField)
  {
    // The old key node is cast to a scalar; a non-scalar key throws ClassCastException.
    ScalarNode keyNode = (ScalarNode) old.getKeyNode();
    var cf = YNode.tuple(keyNode.getValue(), old.getValueNode());
    writeTo(customField, cf);
    return cf;
  }

  private static void writeTo(CustomFieldConfigMeta customField, NodeTuple cf)
  {
    var map = new RelativeMap(cf);
    map.setChild(CustomFieldConfigModelConstants.LABEL, scalar(customField.label()));
    map.setChild(CustomFieldConfigModelConstants.DESCRIPTION, scalar(customField.description()));
    map.setChild(CustomFieldConfigModelConstants.CATEGORY, scalar(customField.category()));
    map.setChild(CustomFieldConfigModelConstants.TYPE, scalar(customField.type()));
    map.setChild(CustomFieldConfigModelConstants.HIDDEN, scalar(customField.hidden()));
    // Extra attributes are written after the fixed ones, in the order attributeNames yields them.
    for (var name : customField.attributeNames())
    {
      map.setChild(name, scalar(customField.attribute(name)));
    }
  }

  /**
   * A type is written by its toString text, or as null when unset.
   */
  private static Node scalar(CustomFieldType type)
  {
    if (type == null)
    {
      return null;
    }
    return scalar(type.toString());
  }

  /**
   * Blank strings become null, so an empty label gives a null child rather than an empty scalar.
   */
  private static Node scalar(String value)
  {
    if (StringUtils.isBlank(value))
    {
      return null;
    }
    return YNode.scalar(value);
  }

  private static Node scalar(Boolean value)
  {
    if (value == null)
    {
      return null;
    }
    return YNode.scalar(value);
  }
}
