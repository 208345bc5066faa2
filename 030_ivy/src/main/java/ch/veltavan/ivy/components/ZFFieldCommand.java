/*
 * Base for commands on one field; the module comes from the field's owner and is null while the
 * field has no owner.
 */
package ch.veltavan.ivy.components;

public abstract class ZFFieldCommand extends ZFacadeCommand
{
  private ZField field;

  protected ZFFieldCommand(ZField f, ZFacade zf)
  {
    super(zf);
    field=f;
  }

  protected final ZField field() {return field;}

  @Override
  protected ComponentModule getModule() {
      return field.getOwner() != null ? field.getOwner().getModule() : null;
  }

}
