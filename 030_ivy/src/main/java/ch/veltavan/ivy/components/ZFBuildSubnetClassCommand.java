/*
 * Builds a new subnet class shaped like an existing class: once the base command has created the
 * empty class, doThings copies all fields of the given type into it and then some class-level
 * properties.
 */
package ch.veltavan.ivy.components;

import java.util.HashMap;
import java.util.List;

public class ZFBuildSubnetClassCommand extends ZFBuildClassCommand
{
  private final ZClass type;
  
  public ZFBuildSubnetClassCommand(ComponentModule mod, ZClass type, String name, ZFacade zF)
  {
    super(name, ZFacade.javaClassForSubnets(), mod, zF);
    this.type = type;
  }
  
  @Override
  public String toString()
  {
    return "ZFBuildSubnetClassCommand("+name()+")";
  }
  
  @Override
  protected void doThings()
  {
    List<ZField> fieldsToCopy = type.fields();
    // Fields are copied before the class properties.
    new ZFGenericCopyCommand(fieldsToCopy, type, getZClass(), zFacade()).execute();
    getZClass().copySomeClassProperties(type, new HashMap<>(1));
  }
}
