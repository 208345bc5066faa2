/*
 * Moves a field to the first or last slot among its class's own fields through the class manager,
 * and remembers the slot the manager reports. Undo moves the field back to that slot. Both
 * directions notify listeners of a visual attribute change on the field's owner.
 */
package ch.veltavan.ivy.components;

/** Moves a field to the front or the back of its class's own fields. */
public final class ZFSendToCommand extends ZFFieldCommand {

  private final int index;
  /**
   * Holds the value the class manager returned during execute; it stays 0 until execute has run.
   */
  private int oldIndex;

  public static ZFSendToCommand sendToBack(ZField field, ZFacade zf) {
    return new ZFSendToCommand(field, 0, zf);
  }

  public static ZFSendToCommand sendToFront(ZField field, ZFacade zf) {
    return new ZFSendToCommand(field, Integer.MAX_VALUE, zf);
  }

  private ZFSendToCommand(ZField field, int index, ZFacade zFacade) {
    super(field, zFacade);
    this.index = index;
  }

  @Override
  public String toString() {
    return new StringBuilder("ZFSendToCommand(")
      .append(field()).append(" -> ").append(index)
      .append(")")
      .toString();
  }

  @Override
  protected void performExecute() {
    oldIndex = moveOwnFieldToIndex(index);
    change();
  }

  @Override
  public boolean isUndoable() {
    return true;
  }

  @Override
  protected void performUndo() {
    moveOwnFieldToIndex(oldIndex);
    change();
  }

  private int moveOwnFieldToIndex(int i) {
    return classManager().moveOwnFieldToIndex(field(), i);
  }

  private void change() {
    listeners().visualAttrChanged(field().getOwner(), field());
  }


}
