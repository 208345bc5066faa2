/*
 * Holds a project's component overrides, grouped by override type as maps from original identifier
 * to replacement identifier, and loads them from and writes them to a storage file. load fills the
 * maps from the file's Anything content and write serialises them back. Process identifiers are
 * converted between a dotted form in the file and a path form in memory. Queries and edits work on
 * the in-memory maps, and edits call setChanged so the savable base class knows the model differs
 * from storage.
 */
package ch.veltavan.ivy.override.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.override.restricted.ComponentOverride;
import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.override.restricted.OverrideExistsAlreadyException;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OverrideDefinitions extends AbstractSavableResourceDataModel implements IOverrideDefinitions
{
  private static final Logger LOGGER = Logger.getClassLogger(OverrideDefinitions.class);
  /**
   * The outer key is the override type; each inner map goes from original identifier to
   * replacement identifier, and inner maps are created on first access.
   */
  private final Map<OverrideType, Map<String,String>> overrides = new ConcurrentHashMap<>();

  protected OverrideDefinitions(IDataModelStorage storage, OverrideManager provider)
  {
    super(storage, provider);
  }

  @Override
  protected void doRefresh() throws ResourceDataModelException
  {
    // A missing file leaves the current in-memory overrides as they are instead of failing the
    // refresh.
    if (!getStorage().exists())
    {
      // file does not exist, nothing to load
      return;
    }
    super.doRefresh();
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    // Clearing first makes a reload replace everything, so types that are absent from the file
    // disappear.
    overrides.clear();
    String content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    Anything configAny = Anything.read(content);
    for (String typeStr : configAny.keys())
    {
      try
      {
        Anything overridesAny = configAny.safeGet(typeStr);
        var overrideMap = new ConcurrentHashMap<String,String>();
        // valueOf throws IllegalArgumentException for an unknown type name before the map is
        // registered, so the catch below skips that whole section.
        var type = OverrideType.valueOf(typeStr);
        overrides.put(type, overrideMap);
        for (var originalId : overridesAny.keys())
        {
          var replacementId = overridesAny.safeGet(originalId).asString(null);
          // Entries whose value gives no string are dropped.
          if (replacementId != null)
          {
            if (type == OverrideType.PROCESS)
            {
              overrideMap.put(processId2Path(originalId), replacementId);
            }
            else
            {
              overrideMap.put(originalId, replacementId);
            }
          }
        }
      }
      catch (IllegalArgumentException ex)
      {
        LOGGER.debug("Found invalid override type {0}, skipped", typeStr);
      }
    }
  }

  /**
   * For example, "a.b-c" becomes "a/b c"; processPath2Id reverses this for write.
   */
  private String processId2Path(String processId)
  {
    return processId.replace('.', '/').replace('-', ' ');
  }

  private String processPath2Id(String processPath)
  {
    return processPath.replace('/', '.').replace(' ', '-');
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    Anything configAny = new Anything();
    for (var entry : this.overrides.entrySet())
    {
      var type = entry.getKey();
      var overridesAny = configAny.get(type.name());
      var overrideMap = entry.getValue();
      for (var override : overrideMap.entrySet())
      {
        if (type == OverrideType.PROCESS)
        {
          overridesAny.put(processPath2Id(override.getKey()), override.getValue());
        }
        else
        {
          overridesAny.put(override.getKey(), override.getValue());
        }
      }
    }
    out.write(configAny.toStringPretty().getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public void addOverride(String originalId, String replacementId, OverrideType type) throws OverrideExistsAlreadyException
  {
    // Each original identifier may carry only one override per type; a second add throws instead
    // of replacing the first.
    if (isOverridden(originalId, type))
    {
      throw new OverrideExistsAlreadyException(originalId, type);
    }
    getOverrides(type).put(originalId, replacementId);
    setChanged(this);
  }

  @Override
  public void addOverride(ComponentOverride override) throws OverrideExistsAlreadyException
  {
    addOverride(override.originalIdentifier(), override.replacementIdentifier(), override.type());
  }

  @Override
  public boolean isOverridden(String componentId, OverrideType type)
  {
    // A null type means any type: each OverrideType value is checked in turn. isOverriding does
    // the same.
    if (type != null)
    {
      return getOverrides(type).containsKey(componentId);
    }
    for (var t : OverrideType.values())
    {
      if (isOverridden(componentId, t))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isOverriding(String replacementId, OverrideType type)
  {
    if (type != null)
    {
      return getOverrides(type).containsValue(replacementId);
    }
    for (var t : OverrideType.values())
    {
      if (isOverriding(replacementId, t))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getOverride(String componentId, OverrideType type)
  {
    String override = getOverrides(type).get(componentId);
    // Returning the input when there is no override lets callers detect an override by comparing
    // the result with the input, as findOverride does.
    return override == null ? componentId : override;
  }

  @Override
  public String getOverridden(String replacementId, OverrideType type)
  {
    // Linear scan over the values. If several originals share one replacement, which key comes
    // back depends on map iteration order; the result is null when nothing matches.
    for (var entry : getOverrides(type).entrySet())
    {
      if (Objects.equals(replacementId, entry.getValue()))
      {
        return entry.getKey();
      }
    }
    return null;
  }

  @Override
  public Set<ComponentOverride> getOverrides()
  {
    var overrideProject = this.getStorage().project();
    // A new set is built on each call, so callers such as findAllOverrides can add to it without
    // changing these maps.
    var allOverrides = new HashSet<ComponentOverride>();
    for (var type : overrides.keySet())
    {
      for (var entry : getOverrides(type).entrySet())
      {
        allOverrides.add(new ComponentOverride(overrideProject, entry.getKey(), entry.getValue(), type));
      }
    }
    return allOverrides;
  }

  @Override
  public boolean removeOverride(String componentId, OverrideType type)
  {
    var overrides = getOverrides(type);
    var removed = overrides.remove(componentId) != null;
    // The model is marked changed only when an entry was actually removed.
    if (removed)
    {
      setChanged(this);
    }
    return removed;
  }

  @Override
  public boolean removeOverride(ComponentOverride override)
  {
    return removeOverride(override.originalIdentifier(), override.type());
  }

  private Map<String, String> getOverrides(OverrideType type)
  {
    // Creates and stores an empty map for a type on first access, so lookups never meet a null
    // map.
    return overrides.computeIfAbsent(type, t -> new ConcurrentHashMap<String, String>());
  }

  @Override
  public boolean contains(String id, OverrideType type)
  {
    // True when the id appears as an original or as a replacement of the given type, or of any
    // type when type is null.
    return isOverridden(id, type) || isOverriding(id, type);
  }

}
