package ch.veltavan.ivy.components;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ZObject whose permanent subnodes are kept in a lazily built map.
 */
public class PermanentZObject extends ZObject
{
  private static final long serialVersionUID = -2168743245376514574L;

  /**
   * Is thread safe.
   */
  private final AtomicReference<ZObjectMap> subnodeMap;

  private final ZObjectManager manager;

  PermanentZObject(PermanentZObject supernode, ZField field)
  {
    this(supernode.manager, supernode, field);
  }

  /**
   * Used for the case that there is no supernode
   */
  PermanentZObject(ZObjectManager manager, ZField field)
  {
    this(manager, null, field);
  }

  private PermanentZObject(ZObjectManager manager, PermanentZObject supernode, ZField field)
  {
    super(supernode, field);
    subnodeMap = new AtomicReference<>();
    this.manager = manager;
    // Every permanent object registers with the manager as soon as it is constructed.
    this.manager.add(this);
  }

  @Override
  public String toString()
  {
    try
    {
      return super.toString();
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
      return getClass().getSimpleName();
    }
  }

  /**
   * Returns the subnode map, or an empty map if it has not been built yet.
   */
  @Override
  final ZObjectMap getSubnodeMap()
  {
    // Reads without building; use createSubnodes when the subnodes must exist.
    final ZObjectMap subnodes = this.subnodeMap.get();
    if (subnodes == null)
    {
      return ZObjectMap.emptyMap();
    }
    return subnodes;
  }

  final boolean hasSubnodeMap()
  {
    return this.subnodeMap.get() != null;
  }

  /**
   * Builds the subnode map from the permanent fields of the class, reusing
   * already existing subnodes and creating the missing ones.
   */
  final void rebuildSubnodeMap()
  {
    ZObjectMap oldMap = this.subnodeMap.get();
    ZObjectMap oldValues = oldMap;
    if (oldValues == null)
      oldValues = ZObjectMap.emptyMap();
    // collect permanent fields
    List<ZField> keys = new ArrayList<>(16);
    for (ZField field : this.getZClass().fields())
    {
      if (field.requiresPermanent())
      {
        keys.add(field);
      }
    }
    if (keys.size() == 0)
    {
      this.subnodeMap.compareAndSet(oldMap, ZObjectMap.emptyMap());
    }
    else
    {
      ArrayList<ZObject> values = new ArrayList<>(keys.size());
      for (ZField subField : keys)
      {
        // Existing subnodes are reused so their identity survives a rebuild; subnodes of fields no
        // longer listed are dropped.
        ZObject zo = oldValues.getZObjectOrNull(subField);
        if (zo != null)
        {
          values.add(zo);
        }
        else
        {
          PermanentZObject newObject = subField.getZClass().newPermanentZObject(this, subField);
          values.add(newObject);
        }
      }
      // If another thread installed a map meanwhile, that map is kept and this one is discarded.
      this.subnodeMap.compareAndSet(oldMap, new ZObjectMap(keys, values));
    }
  }

  /**
   * Adds a new permanent subnode for the given field.
   */
  void addField(ZField field)
  {
    // Expects the subnode map to be built already.
    ZObjectMap oldMap = this.subnodeMap.get();
    PermanentZObject newObject = field.getZClass().newPermanentZObject(this, field);
    ZObjectMap newMap = oldMap.put(field, newObject);
    this.subnodeMap.compareAndSet(oldMap, newMap);
  }

  /*
   * @see ch.veltavan.ivy.components.ZObject#getSubnodes()
   */
  @Override
  public Iterable<ZObject> getSubnodes()
  {
    // Makes sure the map exists before the iterable walks it.
    createSubnodes();
    boolean usePermamentObject = true;
    return new SubnodesIterable(this, usePermamentObject);
  }

  /**
   * @see ch.veltavan.ivy.components.ZObject#findSubnode(ZField)
   */
  @Override
  public ZObject findSubnode(ZField field)
  {
    if (field.requiresPermanent())
    {
      // The map is built on first access, so the lookup always sees a map.
      createSubnodes();
      return this.subnodeMap.get().getZObject(field);
    }
    else
    {
      // non-permanent fields get a volatile subnode of the current node
      return newVolatileSubnode(field);
    }
  }

  /**
   * Builds the subnode map if it does not exist yet.
   */
  @Override
  final void createSubnodes()
  {
    if (this.subnodeMap.get() == null)
    {
      rebuildSubnodeMap();
    }
  }
}
