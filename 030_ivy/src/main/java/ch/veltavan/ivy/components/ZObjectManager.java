/*
 * Tracks every registered permanent object by its ZClass and, as the class manager's observer,
 * updates those objects when fields or inheritance change. Each notification picks the affected
 * class, or all its successors when it has subclasses. It then applies an action to each
 * registered instance that already has a subnode map: adding a field, removing a field's subnode,
 * or rebuilding the map. The observer methods are synchronized on this manager.
 */
package ch.veltavan.ivy.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

class ZObjectManager implements ZClassManagerObserver
{
  private transient ZClassManager classManager;
  private final PermanentZObject rootObject;
  /**
   * Holds instances per exact class, filled by add. A class's entry is dropped when remove empties
   * its list.
   */
  private final Map<ZClass,List<PermanentZObject>> classInstances= new HashMap<>();


  ZObjectManager(ZClassManager classManager, ZClass rootClass)
  {
    this.classManager= classManager;

    String rootName= "r";
    // The root is created before the manager registers as observer, so class changes are only
    // reported after the root exists.
    rootObject= rootClass.adHocObject(this, rootName);

    classManager.setObserver(this);
  }


  public String toString()
  {
    return "ZObjectManager on "+classManager;
  }


  final ZClassManager classManager()
  {
    return classManager;
  }


  /**
   * @return the root object, which is owned by the object manager
   */
  public final ZObject rootObject()
  {
    return rootObject;
  }


  @Override
  public synchronized void deleteFieldUpdate(ZClass owner, ZField field)
  {
    // Only permanent fields have registered subnodes, so other fields and ownerless deletions need
    // no update.
    if(owner == null || !field.requiresPermanent()) return;

    updateObjects(owner, ownerObj ->
    {
      deleteField(ownerObj, field);
    });
  }


  private void deleteField(PermanentZObject owner, ZField field)
  {
    // getZObject throws ObjectLostException if the owner's map lacks the field. The subnode is
    // unregistered first, then the owner rebuilds its map without it.
    PermanentZObject object= (PermanentZObject)owner.getSubnodeMap().getZObject(field);

    remove(object);
    owner.rebuildSubnodeMap();
  }


  @Override
  public synchronized void buildFieldUpdate(ZField field)
  {
    if (field.requiresPermanent())
    {
      ZClass owner= field.getOwner();
      updateObjects(owner, object -> object.addField(field));
    }
  }


  @Override
  public synchronized void buildInheritanceUpdate(ZClass subClass)
  {
    if(subClass.requiresPermanent())
    {
      rebuildSubnodeMap(subClass);
    }
  }


  @Override
  public synchronized void fieldOrderUpdate(ZClass owner)
  {
    rebuildSubnodeMap(owner);
  }


  private void rebuildSubnodeMap(ZClass owner)
  {
    updateObjects(owner, PermanentZObject::rebuildSubnodeMap);
  }


  private void updateObjects(ZClass zClass, Consumer<PermanentZObject> updater)
  {
    // A class with no subclasses is updated alone. Otherwise the update covers exactly the list
    // returned by allSuccessors.
    List<ZClass> classes = zClass.hasNoSubclasses() ? List.of(zClass) : zClass.allSuccessors();

    for(ZClass cl : classes)
    {
      doUpdateObjects(cl, updater);
    }
  }


  private void doUpdateObjects(ZClass zClass, Consumer<PermanentZObject> updater)
  {
    for(PermanentZObject object : getInstancesOfClass(zClass))
    {
      updateObjects(object, updater);
    }
  }


  private void updateObjects(PermanentZObject object, Consumer<PermanentZObject> updater)
  {
    // Objects whose subnode map has not been built yet are skipped. This keeps an update from
    // running before their subnodes exist.
    if(!object.hasSubnodeMap())
    {
      return;
    }

    updater.accept(object);
  }


  void add(PermanentZObject object)
  {
    List<PermanentZObject> instances = getInstancesOfClass(object.getZClass());
    instances.add(object);
  }


  private void remove(PermanentZObject object)
  {
    ZClass zClass= object.getZClass();
    List<PermanentZObject> instances = getInstancesOfClass(zClass);
    instances.remove(object);

    if(instances.isEmpty())
    {
      classInstances.remove(object.getZClass());
    }
  }


  private List<PermanentZObject> getInstancesOfClass(ZClass zClass)
  {
    // Even a lookup inserts an empty list for a class with no instances. Such entries stay until
    // remove empties a list for that class.
    return classInstances.computeIfAbsent(zClass, cl -> new ArrayList<>());
  }
}
