/*
 * Builds a custom-field configuration model from a parsed YAML document by walking its tree with a
 * visitor that handles scalar values. Each value's key path from the root is matched against the
 * CustomFields Tasks, Cases and Starts prefixes. Within a section, the first remaining segment
 * names the field and the next one names the attribute. Per-field metadata accumulates in
 * insertion-ordered maps, so fields keep the order in which they first appear. read then wraps
 * each map's values with the document and that section's key.
 */
package ch.veltavan.ivy.custom.field.config.io.impl;

import static ch.veltavan.ivy.custom.field.config.io.impl.CustomFieldConfigModelConstants.CATEGORY;
import static ch.veltavan.ivy.custom.field.config.io.impl.CustomFieldConfigModelConstants.DESCRIPTION;
import static ch.veltavan.ivy.custom.field.config.io.impl.CustomFieldConfigModelConstants.HIDDEN;
import static ch.veltavan.ivy.custom.field.config.io.impl.CustomFieldConfigModelConstants.LABEL;
import static ch.veltavan.ivy.custom.field.config.io.impl.CustomFieldConfigModelConstants.TYPE;

import ch.veltavan.ivy.custom.field.config.CustomFieldConfigMeta;
import ch.veltavan.ivy.custom.field.config.CustomFieldType;
import ch.veltavan.ivy.custom.field.config.impl.CustomFieldConfigMetas;
import ch.veltavan.ivy.custom.field.config.impl.CustomFieldConfigModel;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.NodeVisitor;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.nodes.ScalarNode;

public class CustomFieldConfigModelReader
{
  private final YamlDoc yaml;
  
  /**
   * Full key paths of the three sections, each nested under the CustomFields root key.
   */
  interface Key
  {
    NodeKey CUSTOM_FIELDS = NodeKey.of(CustomFieldConfigModelConstants.CUSTOM_FIELDS);
    NodeKey TASKS = CUSTOM_FIELDS.append(CustomFieldConfigModelConstants.TASKS);
    NodeKey CASES = CUSTOM_FIELDS.append(CustomFieldConfigModelConstants.CASES);
    NodeKey STARTS = CUSTOM_FIELDS.append(CustomFieldConfigModelConstants.STARTS);
  }
  
  public CustomFieldConfigModelReader(YamlDoc yaml)
  {
    this.yaml = yaml;
  }

  public CustomFieldConfigModel read()
  {
    Visitor visitor = new Visitor();
    // The traversal must finish filling the three maps before their values are wrapped below.
    visitor.visit(yaml.root);
    return new CustomFieldConfigModel(
            new CustomFieldConfigMetas(yaml, Key.TASKS, visitor.tasks.values()), 
            new CustomFieldConfigMetas(yaml, Key.CASES, visitor.cases.values()), 
            new CustomFieldConfigMetas(yaml, Key.STARTS, visitor.starts.values()));  
  }
  
  private static class Visitor extends NodeVisitor
  {
    private final Map<String, CustomFieldConfigMeta> tasks = new LinkedHashMap<>();
    private final Map<String, CustomFieldConfigMeta> cases = new LinkedHashMap<>();
    private final Map<String, CustomFieldConfigMeta> starts = new LinkedHashMap<>();

    @Override
    public boolean visitScalarValue(TupleContext ctxt, ScalarNode scalar)
    {
      // Key path from the root to this value, e.g. CustomFields, Tasks, myField, Label.
      NodeKey key = NodeKey.ofValue(ctxt);
      // Values outside the three sections match no branch and are ignored.
      if (key.startsWith(Key.TASKS))
      {
        readMeta(tasks, key.cutPrefix(Key.TASKS), scalar);
      }
      else if (key.startsWith(Key.CASES))
      {
        readMeta(cases, key.cutPrefix(Key.CASES), scalar);
      }
      else if (key.startsWith(Key.STARTS))
      {
        readMeta(starts, key.cutPrefix(Key.STARTS), scalar);
      }
      return true;
    }

    private static void readMeta(Map<String, CustomFieldConfigMeta> metas, NodeKey key, ScalarNode scalar)
    {
      // For a section-relative path myField, Label the name is myField; a value that sits directly
      // on the section key has no name and is skipped.
      var name = key.first();
      if (name == null || name.isBlank())
      {
        return;
      }
      // The first value seen for a name creates its meta; put stores whatever readMeta returns, so
      // this works whether the setters change the meta in place or return a new one.
      var meta = metas.computeIfAbsent(name, CustomFieldConfigMeta::create);
      meta = readMeta(meta, key.cutPrefix(NodeKey.of(name)), scalar);
      metas.put(name, meta);
    }
        
    private static CustomFieldConfigMeta readMeta(CustomFieldConfigMeta meta, NodeKey key, ScalarNode scalar)
    {
      var attribute = key.first();
      // A scalar placed directly under the field name, with no attribute segment, leaves the meta
      // unchanged.
      if (attribute == null)
      {
        return meta;
      }
      return switch (attribute)
      {
        case LABEL -> meta.label(scalar.getValue());
        case DESCRIPTION -> meta.description(scalar.getValue());
        case CATEGORY -> meta.category(scalar.getValue());
        case TYPE -> meta.type(CustomFieldType.fromStringOrDefault(scalar.getValue()));
        // Boolean.valueOf yields true only for "true" in any letter case; any other text, such as
        // "yes", becomes false.
        case HIDDEN -> meta.hidden(Boolean.valueOf(scalar.getValue()));
        // Any other key is kept as a free-form attribute, so unrecognised entries are not lost on
        // read.
        default -> meta.attribute(attribute, scalar.getValue());
      };
    }

  }

}
