/*
 * Copies a set of fields from one class into another. The classes of non-standard fields are
 * duplicated recursively in the destination's module, and then the connections among the copies
 * are rebuilt. performCopy returns the old-to-new field map and, for each copied subnet field, the
 * map of its subfields; callers read both after execute. Listener notifications are cached during
 * the copy and flushed once. Undo deletes the new fields with a ZFDeleteFieldsCommand that has
 * deleteSingletonSubnets off.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic command to make a data and connections isomorphic
 * copy of fields of a ZClass.
 * All the new data is located in the destination class.
 */
public class ZFGenericCopyCommand extends ZFClassCommand
{
  private final Collection<ZField> fieldsToCopy;
  private final ZClass source;
  private Map<ZField,ZField> fieldMap;
  private Map<ZField,Map<ZField,ZField>> subFieldMap;
  /**
   * Set during performCopy when any class is duplicated; it selects classChanged instead of
   * fieldsAdded as the notification.
   */
  private boolean newClasses;

  public ZFGenericCopyCommand(Collection<ZField> fieldsToCopy,
          ZClass origin, ZClass destination, ZFacade zF) 
  {
    super(destination, zF);
    this.fieldsToCopy = fieldsToCopy;
    this.source = origin;
  }

  @Override
  public String toString()
  {
    return "ZFGenericCopyCommand("+source+" -> "+getZClass()+")";
  }

  /** Returns the map for converting the old fields to new fields.
    * The subfields of subnets are returned with
    * {@link #getSubFieldMap() }
  */
  final public Map<ZField,ZField> getOldToNewFields() {return fieldMap;}

  /** Returns the map for converting the subfields of copied subnets */
  final public Map<ZField,Map<ZField,ZField>> getSubFieldMap() {return subFieldMap;}

  /** The new fields belonging to the command.
    * Valid only between execution and undoing the command.
    * @see #getOldToNewFields
  */
  final public Collection<ZField> newFields() {return getOldToNewFields().values();}

  @Override
  protected void performExecute()
  {
    zFacade().cacheNotifications();
    try{
      // Reset before copying because performCopy only ever sets it to true.
      newClasses = false;//precondition
      MapPair maps=performCopy(fieldsToCopy, source, getZClass());
      fieldMap=maps.firstMap;
      subFieldMap=maps.secondMap;
      if(newClasses) {
        listeners().classChanged(getZClass());
      } else {
        listeners().fieldsAdded(getZClass());
      }
    } finally {
      zFacade().flushNotifications();
    }
  }

  private MapPair performCopy(Collection<ZField> fieldList,
                              ZClass origin, ZClass destination)
  {
    Map<ZField,ZField> map = new LinkedHashMap<>();
    Map<ZField,Map<ZField,ZField>> gateMaps = new LinkedHashMap<>();
    for(ZField field : fieldList) {
      // Stays empty for standard fields, so the putAll below adds nothing for them.
      Map<ZField,ZField> childrenMap = new LinkedHashMap<>();//it should be filled only if it is a subnet
      Map<ZField,ZField> thisGateMap = null;

      ZClass cl=field.getZClass();
      if(!cl.isStandard()){
        newClasses=true;
        // The duplicate keeps the original's name and runtime class and is built in the
        // destination class's module.
        ZClass newClass = classManager().buildClass(getModule(),
                cl.getName(),
                cl.getClass());
        List<ZField> subFields = cl.fields();
        // The recursion copies the subnet's own fields into the new class and returns their
        // old-to-new map, which also serves as the gate map for copying visuals, text and class
        // properties.
        thisGateMap = performCopy(subFields, cl, newClass).firstMap;//recursive
        childrenMap.putAll(thisGateMap);
        gateMaps.put(field, thisGateMap);
        copyClassProperties(cl, newClass, thisGateMap);

        cl = newClass;
      }
      ZField newField = classManager().buildField(
        field.getName(), field.getFieldIdentifier(),
        cl, destination);
      newField.quietlyCopyVisualAndText(field, thisGateMap);

      map.put(field, newField);
      // Inner subfields join the result only when their new class is visible and not a gate; for
      // example, a subnet holding a gate and a visible part adds only the part.
      map.putAll(removeNonVisibleAndGates(childrenMap));
    }
    // Connections are copied after every field at this level exists, since both ends must be found
    // in the map.
    copyConnections(origin, destination, map, gateMaps);
    return new MapPair(map, gateMaps);
  }

  /**
   * Keeps only the entries whose new field is visible and not a gate.
   */
  private static Map<ZField, ZField> removeNonVisibleAndGates(Map<ZField, ZField> childrenMap)
  {
    Map<ZField, ZField> map = new LinkedHashMap<>();
    childrenMap.forEach( (oldZField, newZField) -> {
      // The check uses the runtime class of the field's class, so subclasses of VisibleZClass also
      // pass.
      if (VisibleZClass.class.isAssignableFrom(newZField.getZClass().getClass())
              && ZClassType.valueOf(newZField.getZClass()) != ZClassType.GATE) {
        map.put(oldZField, newZField);
      }
    });
    return map;
  }

  private void copyClassProperties(ZClass origin, ZClass clone, Map<ZField,ZField> gateMap)
  {
    try {
        // A ConstraintException ends the loop, so later superclasses are not linked, but the class
        // properties are still copied.
        for(ZClass sup : origin.superclasses()) {
          classManager().makeInherit(clone, sup);
        }
    } catch(ConstraintException e) {}
    clone.copySomeClassProperties(origin, gateMap);
  }

  private void copyConnections(ZClass src, ZClass dest, Map<ZField,ZField> map,
          Map<ZField,Map<ZField,ZField>> gateMaps)
  {
    for(ZConnection conn : src.connections()) {
      ZPath pathA = conn.pathA();
      ZPath pathB = conn.pathB();
      ZField fieldA = map.get(pathA.getField());
      ZField fieldB = map.get(pathB.getField());
      // A connection is copied only if both of its fields were copied; a connection to a field
      // left out of fieldsToCopy is dropped.
      if((fieldA!=null) && (fieldB!=null)) {
        Map<ZField,ZField> mapA=gateMaps.get(pathA.getField());
        // Subfields are translated through the gate map of their copied subnet field; for a
        // standard field no map was stored, so applyMap receives null.
        ZField subA = pathA.getSubField().applyMap(mapA);
        Map<ZField,ZField> mapB=gateMaps.get(pathB.getField());
        ZField subB = pathB.getSubField().applyMap(mapB);
        classManager().connect(fieldA, subA, fieldB, subB, dest);
      }
    }
  }

  public boolean isUndoable() { return true;}

   protected void performUndo()
   {
     // A null map means execute has not run or undo already did, so a second undo does nothing.
     if(fieldMap==null) {return;}
     (new ZFDeleteFieldsCommand(getZClass(),
              newFields().iterator(),
              false,
              zFacade())).execute();
     fieldMap=null;
     if(newClasses) {
       listeners().classChanged(getZClass());
     } else {
       listeners().fieldsDeleted(getZClass());
     }
   }

  private static class MapPair
  {
    private final Map<ZField,ZField> firstMap;
    private final Map<ZField,Map<ZField,ZField>> secondMap;

    MapPair(Map<ZField,ZField> firstMap, Map<ZField,Map<ZField,ZField>> secondMap) {
      this.firstMap = firstMap;
      this.secondMap = secondMap;
    }
  }

}
