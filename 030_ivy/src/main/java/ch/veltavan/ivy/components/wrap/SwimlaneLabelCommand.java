/*
 * Replaces the label of one swimlane: performExecute snapshots the label array and writes back a
 * copy with one entry changed, and performUndo writes the snapshot back.
 */
package ch.veltavan.ivy.components.wrap;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;

/**
 * Sets the label of some swimlane
 */
public class SwimlaneLabelCommand extends ZFFieldCommand
{
    private int index;
    private String label;
    /**
     * Snapshot from performExecute; it is null before execute runs.
     */
    private String[] oldLabels;

    public SwimlaneLabelCommand(ZField f, int index, String label, ZFacade zf)
    {
      super(f,zf);
      this.index = index;
      this.label = label;
    }

    @Override
    protected void performExecute()
    {
      ElementInfoAccess xml = field().getXMLAccessObject();
      oldLabels = xml.getSwimlaneLabels();
      
      // safe to clone, every array entry is a simple string 
      String[] newLabels = oldLabels.clone();
      // The index must lie within the current label array, or an ArrayIndexOutOfBoundsException is
      // thrown before anything is written.
      newLabels[index] = label;
      
      xml.setSwimlaneLabels(newLabels,zFacade());
    }
    
    @Override
    protected void performUndo()
    {
      ElementInfoAccess xml = field().getXMLAccessObject();
      xml.setSwimlaneLabels(oldLabels,zFacade());
    }
    
    @Override
    public boolean isUndoable()
    {
      return true;
    }
}
