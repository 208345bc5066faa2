/*
 * Creates, removes and updates the YAML map of one custom field inside a section of a YamlDoc; the
 * section is given by the key passed to the constructor. Each field lives at the section key plus
 * the field's name. create adds an empty section map first when none exists, then a new field map.
 * update rebuilds the field's tuple around its existing value node. Both fill the map through
 * writeTo, which sets the fixed attributes and then the free-form ones.
 */
package ch.veltavan.ivy.custom.field.config.io.impl;

import static ch.veltavan.ivy.custom.field.config.io.impl.CustomFieldConfigModelConstants.CATEGORY;
import static ch.veltavan.ivy.custom.field.config.io.impl.CustomFieldConfigModelConstants.DESCRIPTION;
import static ch.veltavan.ivy.custom.field.config.io.impl.CustomFieldConfigModelConstants.HIDDEN;
import static ch.veltavan.ivy.custom.field.config.io.impl.CustomFieldConfigModelConstants.LABEL;
import static ch.veltavan.ivy.custom.field.config.io.impl.CustomFieldConfigModelConstants.TYPE;

import ch.veltavan.ivy.custom.field.config.CustomFieldConfigMeta;
import ch.veltavan.ivy.custom.field.config.CustomFieldType;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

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
    // Adds an empty section map on first use, so the field map has a parent to be created under.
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
    var keyNode = (ScalarNode) old.getKeyNode();
    // Keeps the existing value node, so writeTo edits the current map rather than a fresh one.
    var cf = YNode.tuple(keyNode.getValue(), old.getValueNode());
    writeTo(customField, cf);
    return cf;
  }

  private static void writeTo(CustomFieldConfigMeta customField, NodeTuple cf)
  {
    // Each scalar helper returns null for a missing value; the String helper also does so for a
    // blank one.
    var map = new RelativeMap(cf);
    map.setChild(LABEL, scalar(customField.label()));
    map.setChild(DESCRIPTION, scalar(customField.description()));
    map.setChild(CATEGORY, scalar(customField.category()));
    map.setChild(TYPE, scalar(customField.type()));
    map.setChild(HIDDEN, scalar(customField.hidden()));
    // Free-form attributes are written after the fixed ones, in the order attributeNames yields
    // them.
    for (String name : customField.attributeNames())
    {
      map.setChild(name, scalar(customField.attribute(name)));
    }
  }
  
  private static Node scalar(CustomFieldType type)
  {
    if (type == null)
    {
      return null;
    }
    // The type's text goes through the same blank check as other strings.
    return scalar(type.toString());
  }
    
  private static Node scalar(String value)
  {
    // Whitespace-only text is treated like null, e.g. a description of "  " produces no node.
    if (value == null || value.isBlank())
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
