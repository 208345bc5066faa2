package ch.veltavan.ivy.components.wrap;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;

import java.util.ArrayList;
import java.util.List;

/**
 * Command to handle changes to the space before a swimlane.
 * Can be undone.
 */
public class SwimlaneChangeSpaceBeforeCommand extends ZFFieldCommand {

  private int index;
  private List<Integer> oldSpaceBefores;
  private int newSpaceBefore;

  /**
   * @param index
   *          the swimlane whose space before is changed
   * @param newSpaceBefore
   *          the new space before the swimlane
   */
  public SwimlaneChangeSpaceBeforeCommand(ZField field, int index, int newSpaceBefore, ZFacade zFacade) {
    super(field, zFacade);
    this.index = index;
    this.newSpaceBefore = newSpaceBefore;
  }

  /**
   * Fetches the old spaces before the swimlanes, sets the new one and
   * stores them in the XML structure
   */
  @Override
  protected void performExecute() {
    ElementInfoAccess xml = field().getXMLAccessObject();
    // Padded to the lane count by getSwimlaneSpaceBefores and kept as the undo state.
    oldSpaceBefores = xml.getSwimlaneSpaceBefores();
    List<Integer> newSpaceBefores = new ArrayList<>(oldSpaceBefores);
    // index must be in 0 to count-1 of the size list, or set throws IndexOutOfBoundsException.
    newSpaceBefores.set(index, newSpaceBefore);
    xml.setSwimlaneSpaceBefores(newSpaceBefores, zFacade());
  }

  @Override
  protected void performUndo() {
    ElementInfoAccess xml = field().getXMLAccessObject();
    // Undo writes the whole old list back, including padding entries that were not stored before.
    xml.setSwimlaneSpaceBefores(oldSpaceBefores, zFacade());
  }

  @Override
  public boolean isUndoable() {
    return true;
  }
}
