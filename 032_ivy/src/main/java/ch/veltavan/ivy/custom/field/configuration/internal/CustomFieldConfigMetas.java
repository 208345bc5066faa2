/*
 * Keeps an ordered list of one kind's config metas and mirrors each update and removal into the
 * YAML document under its key through CustomFieldConfigModelWriter. Entries are matched by name,
 * so a meta with a known name replaces the stored one in place while a new name is appended. A
 * flag records that a change happened, and CustomFieldConfigModel combines these flags.
 */
package ch.veltavan.ivy.custom.field.configuration.internal;

import ch.veltavan.ivy.custom.field.configuration.CustomFieldConfigMeta;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfigMetas;
import ch.veltavan.ivy.custom.field.configuration.internal.io.CustomFieldConfigModelWriter;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Implementation of {@link ICustomFieldConfigMetas}
 */
public class CustomFieldConfigMetas implements ICustomFieldConfigMetas
{
  private final List<CustomFieldConfigMeta> metas;
  private boolean hasChanged;
  private final YamlDoc doc;
  private final NodeKey key;

  public CustomFieldConfigMetas(YamlDoc doc, NodeKey key, Collection<CustomFieldConfigMeta> metas)
  {
    this.doc = doc;
    this.key = key;
    // Copies the given collection, so later updates change only this list.
    this.metas = new ArrayList<>(metas);
  }

  @Override
  public List<CustomFieldConfigMeta> all()
  {
    // Callers get a read-only view that still reflects later updates to this list.
    return Collections.unmodifiableList(metas);
  }

  @Override
  public CustomFieldConfigMeta get(String name)
  {
    // Returns a meta whose name equals the given one, or null when none does; a null name matches
    // only a meta with a null name.
    return all().stream().filter(meta -> Objects.equals(meta.name(), name)).findAny().orElse(null);
  }

  @Override
  public boolean contains(String customFieldName)
  {
    return all().stream().anyMatch(meta -> Objects.equals(meta.name(), customFieldName));
  }
  
  @Override
  public void update(CustomFieldConfigMeta customField)
  {
    // Looks up by name rather than by equals; e.g. updating "prio" twice leaves one entry holding
    // the second meta, and the writer is told to update instead of create.
    int pos = indexOf(customField);
    if (pos < 0) 
    {
      // new
      metas.add(customField);
      new CustomFieldConfigModelWriter(doc, key).create(customField);
    }
    else
    {
      // update
      metas.set(pos, customField);
      new CustomFieldConfigModelWriter(doc, key).update(customField);
    }
    // Set on every call, without comparing the old and new values.
    hasChanged = true;
  }

  private int indexOf(CustomFieldConfigMeta customField)
  {
    for (int pos = 0 ; pos < metas.size() ; pos++)
    {
      if (Objects.equals(metas.get(pos).name(), customField.name()))
      {
        return pos;
      }
    }
    return -1;
  }
  
  @Override
  public void remove(CustomFieldConfigMeta customField)
  {
    // List.remove relies on CustomFieldConfigMeta.equals, which compares only names, so any meta
    // with the same name removes the stored entry.
    metas.remove(customField);
    new CustomFieldConfigModelWriter(doc, key).remove(customField);
    hasChanged = true;
  }

  public boolean hasChanged()
  {
    return hasChanged;
  }
}
