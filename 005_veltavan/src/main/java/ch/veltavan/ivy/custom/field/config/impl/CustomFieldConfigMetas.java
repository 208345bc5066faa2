/*
 * Holds the entries of one custom field list and mirrors each change into the YAML document under
 * the given key. Update and remove first edit the in-memory list, then apply the same change
 * through a fresh CustomFieldConfigModelWriter on the shared doc, and raise the flag that
 * CustomFieldConfigModel reads.
 */
package ch.veltavan.ivy.custom.field.config.impl;

import ch.veltavan.ivy.custom.field.config.CustomFieldConfigMeta;
import ch.veltavan.ivy.custom.field.config.ICustomFieldConfigMetas;
import ch.veltavan.ivy.custom.field.config.io.impl.CustomFieldConfigModelWriter;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Internal implementation of CustomFieldConfigMetas
 * 
 */
public class CustomFieldConfigMetas implements ICustomFieldConfigMetas {
  private final List<CustomFieldConfigMeta> metas;
  /**
   * Set by every update and remove and never cleared in this class.
   */
  private boolean hasChanged;
  private final YamlDoc doc;
  private final NodeKey key;

  public CustomFieldConfigMetas(YamlDoc doc, NodeKey key, Collection<CustomFieldConfigMeta> metas) {
    this.doc = doc;
    this.key = key;
    // Copies the entries, so later changes here leave the caller's collection untouched.
    this.metas = new ArrayList<>(metas);
  }

  @Override
  public List<CustomFieldConfigMeta> all() {
    // Read-only view of the live list, so it reflects later updates.
    return Collections.unmodifiableList(metas);
  }

  @Override
  public CustomFieldConfigMeta get(String name) {
    // Returns an entry whose name matches, or null when none does; a null name matches entries
    // with a null name.
    return metas.stream().filter(meta -> Objects.equals(meta.name(), name)).findAny().orElse(null);
  }

  @Override
  public boolean contains(String name) {
    return metas.stream().anyMatch(meta -> Objects.equals(meta.name(), name));
  }

  @Override
  public void update(CustomFieldConfigMeta customField) {
    var pos = indexOf(customField);
    if (pos < 0) {
      metas.add(customField);
      new CustomFieldConfigModelWriter(doc, key).create(customField);
    } else {
      metas.set(pos, customField);
      new CustomFieldConfigModelWriter(doc, key).update(customField);
    }
    hasChanged = true;
  }

  private int indexOf(CustomFieldConfigMeta customField) {
    for (var pos = 0; pos < metas.size(); pos++) {
      if (Objects.equals(metas.get(pos).name(), customField.name())) {
        return pos;
      }
    }
    return -1;
  }

  @Override
  public void remove(CustomFieldConfigMeta customField) {
    // List removal goes by the entry's equals; the document is then told to drop the entry, and
    // the flag is set even if the list held no match.
    metas.remove(customField);
    new CustomFieldConfigModelWriter(doc, key).remove(customField);
    hasChanged = true;
  }

  public boolean hasChanged() {
    return hasChanged;
  }
}
