/*
 * Moves a class, its prototype and its fields into the command's module, registering each under
 * its identifier there, and recursively moves the classes of fields that still sit in the old
 * module.
 */
package ch.veltavan.ivy.components;

import java.util.Arrays;
import java.util.HashMap;

public class ZClassMoveToModuleCommand extends ZFModuleCommand
{
  private final ZClass zClass;
  private ComponentModule oldModule;
  
  /**
   * Move a class to a new module.
   * The classes of its fields that are still in the old module are moved too.
   */
  public ZClassMoveToModuleCommand(ZClass zClass, ComponentModule newMod, ZFacade zf)
  {
    super(newMod, zf);
    this.zClass = zClass;
  }
  
  @Override
  protected void performExecute()
  {
    oldModule = zClass.getModule();
    ZField proto = zClass.getPrototype();
    
    // Moving into the current module is rejected: the assert fails when assertions are enabled,
    // otherwise the command returns without change.
    if (oldModule == getModule())
    {
      assert false : Arrays.toString(new Object[] {"zClass is already in the given module", zClass, getModule()});
      return;
    }
    
    // Identifiers are read before changeModule and reused to register the fields, so registration
    // uses the values from before the move.
    java.util.HashMap<ZField, String> fieldIds = new HashMap<ZField, String>();
    for(ZField field: zClass.fields())
    {
      fieldIds.put(field, field.getFieldIdentifier());
    }
    
    zClass.changeModule(getModule());
    this.getModule().putClass(zClass.getClassId(), zClass);
    if(proto != null)
    {
      ZClass prototypeHolder = zFacade().prototypeHolder(this.getModule());
      proto.setOwner(prototypeHolder);
      String protoId = proto.getFieldIdentifier();
      this.getModule().putField(protoId, proto);
    }
    
    for(ZField field: zClass.fields())
    {
      String fieldId = fieldIds.get(field);
      getModule().putField(fieldId, field);
      
      // move classes owned by this field
      ZClass fieldClass = field.getZClass();
      // Only field classes still in the old module follow; classes in other modules stay where
      // they are.
      if (fieldClass.getModule() == oldModule)
      {
        ZClassMoveToModuleCommand moveFieldCommand = new ZClassMoveToModuleCommand(fieldClass, getModule(), zFacade());
        moveFieldCommand.execute();        
      }
    }
  }
}
