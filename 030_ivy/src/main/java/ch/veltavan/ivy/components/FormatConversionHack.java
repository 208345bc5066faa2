/*
 * Exposes one field deletion through the facade's class manager, passing null as the second
 * argument.
 */
package ch.veltavan.ivy.components;

public class FormatConversionHack
{
  private final ZFacade zFacade;

  public FormatConversionHack(ZFacade _zFacade)
  {
    zFacade = _zFacade;
  }

  public void deleteFieldNoNotificationNoValencyCheck(ZField field)
  {
    zFacade.classManager().deleteField(field,null);
  }  
}
