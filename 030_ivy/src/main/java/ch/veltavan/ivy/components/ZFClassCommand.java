/*
 * Base for commands acting on one class; by default the module comes from that class.
 */
package ch.veltavan.ivy.components;

public abstract class ZFClassCommand extends ZFacadeCommand
{
  private ZClass zClass;

  protected ZFClassCommand(ZClass cl, ZFacade zf)
  {
    super(zf);
    zClass=cl;
  }

  protected final ZClass getZClass() { return zClass;}

  protected  ComponentModule getModule() { return getZClass().getModule();}

}
