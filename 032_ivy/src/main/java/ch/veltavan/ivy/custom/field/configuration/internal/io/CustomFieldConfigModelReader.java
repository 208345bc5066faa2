/*
 * Turns a parsed YAML document into a custom field model by walking every scalar value once and
 * sorting it by its key path into the Tasks, Cases or Starts section under CustomFields. A scalar
 * whose path runs CustomFields, section, field name, attribute updates the meta stored for that
 * name, so one field is assembled over several visits. Insertion-ordered maps keep fields in
 * document order. read() then wraps each section's metas together with the document and that
 * section's key.
 */
package ch.veltavan.ivy.custom.field.configuration.internal.io;

import ch.veltavan.ivy.custom.field.configuration.CustomFieldConfigMeta;
import ch.veltavan.ivy.custom.field.configuration.internal.CustomFieldConfigMetas;
import ch.veltavan.ivy.custom.field.configuration.internal.CustomFieldConfigModel;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.NodeVisitor;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.ScalarNode;

public class CustomFieldConfigModelReader
{
  /**
   * Path prefixes of the three sections, each one level below CustomFields.
   */
  interface Key
  {
    NodeKey CUSTOM_FIELDS = NodeKey.of(CustomFieldConfigModelConstants.CUSTOM_FIELDS);
    NodeKey TASKS = CUSTOM_FIELDS.append(CustomFieldConfigModelConstants.TASKS);
    NodeKey CASES = CUSTOM_FIELDS.append(CustomFieldConfigModelConstants.CASES);
    NodeKey STARTS = CUSTOM_FIELDS.append(CustomFieldConfigModelConstants.STARTS);
  }

  private final YamlDoc yaml;

  public CustomFieldConfigModelReader(YamlDoc yaml)
  {
    this.yaml = yaml;
  }

  public CustomFieldConfigModel read()
  {
    var visitor = new Visitor();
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
      // Full path of the value; for a value at CustomFields, Tasks, priority, Label, the Tasks
      // branch cuts the prefix and passes priority, Label on. Scalars outside the three sections
      // are ignored.
      var key = NodeKey.ofValue(ctxt);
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
      // Returning true keeps the walk going, so every scalar in the document is seen.
      return true; // continue visiting children and siblings :)
    }

    /**
     * The first path segment is the field name, and a blank name drops the value.
     */
    private static void readMeta(Map<String, CustomFieldConfigMeta> metas, NodeKey key, ScalarNode scalar)
    {
      var name = key.first();
      if (StringUtils.isBlank(name))
      {
        return;
      }
      // The first value seen for a name creates its meta.
      var meta = metas.computeIfAbsent(name, CustomFieldConfigMeta::create);
      meta = readMeta(meta, key.cutPrefix(NodeKey.of(name)), scalar);
      // The meta returned by the attribute update is stored back under the name, so the map always
      // holds the latest result.
      metas.put(name, meta);
    }

    private static CustomFieldConfigMeta readMeta(CustomFieldConfigMeta meta, NodeKey key, ScalarNode scalar)
    {
      var attribute = key.first();
      // A scalar directly under the field name, with no attribute segment, leaves the meta
      // unchanged.
      if (attribute == null)
      {
        return meta;
      }
      switch(attribute)
      {
        case CustomFieldConfigModelConstants.LABEL: 
          return meta.label(scalar.getValue()); 
        case CustomFieldConfigModelConstants.DESCRIPTION: 
          return meta.description(scalar.getValue()); 
        case CustomFieldConfigModelConstants.CATEGORY: 
          return meta.category(scalar.getValue()); 
        case CustomFieldConfigModelConstants.TYPE: 
          return meta.type(CustomFieldType.fromStringOrDefault(scalar.getValue())); 
        case CustomFieldConfigModelConstants.HIDDEN: 
          // Boolean.valueOf gives true only for "true" in any letter case; any other text,
          // including null, reads as false.
          return meta.hidden(Boolean.valueOf(scalar.getValue())) ; 
        // Keys other than the five known ones are kept as free-form attributes under their own
        // name.
        default: 
          return meta.attribute(attribute, scalar.getValue());
      }
    }
  }
}
