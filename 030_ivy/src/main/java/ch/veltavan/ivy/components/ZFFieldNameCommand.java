/*
 * Undoable rename of a field that records the previous name on execute and restores it on undo,
 * notifying listeners with fieldNameChanged each time.
 */
package ch.veltavan.ivy.components;

/**
 * Rename a Field.
 * <p>
 * Name can be null.
 */
public class ZFFieldNameCommand extends ZFFieldCommand
{
  private String name;
  private String oldName = null;

  public ZFFieldNameCommand(ZField field, String _name, ZFacade zf)
  {
    super(field, zf);
    name = _name;
  }

  @Override
  public String toString()
  {
    return "ZFFieldNameCommand(" + field() + " := " + name + ")";
  }

  @Override
  protected void performExecute()
  {
    // The name is read before setting it so that undo can put it back.
    oldName = field().getName();
    field().setName(name);
    listeners().fieldNameChanged(field());
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  @Override
  protected void performUndo()
  {
    if (oldName == null)
    {
      assert false : "Nothing to undo";
      return;
    }
    field().setName(oldName);
    listeners().fieldNameChanged(field());
  }
}
