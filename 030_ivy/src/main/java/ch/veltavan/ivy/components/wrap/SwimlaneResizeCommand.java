/*
 * Changes the size of one swimlane: performExecute snapshots the size array and writes a copy with
 * one entry replaced, and performUndo restores the snapshot.
 */
package ch.veltavan.ivy.components.wrap;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;

/**
 * Resizes a swimlane
 */
public class SwimlaneResizeCommand extends ZFFieldCommand
{
    private int newSize;
    private int index;
    private int[] oldSizes;

    public SwimlaneResizeCommand(ZField f, int index, int size, ZFacade zf)
    {
      super(f,zf);
      this.newSize = size;
      this.index = index;
    }

    @Override
    protected void performExecute()
    {
      ElementInfoAccess xml = field().getXMLAccessObject();
      oldSizes = xml.getSwimlaneSizes();
      
      // safe to clone, every array entry is a simple number 
      int[] newSizes = oldSizes.clone();
      // For example, sizes [100, 200] with index 0 and size 150 become [150, 200]; an index
      // outside the array throws before anything is written.
      newSizes[index] = newSize;
      
      xml.setSwimlaneSizes(newSizes,zFacade());
    }
    
    @Override
    protected void performUndo()
    {
      ElementInfoAccess xml = field().getXMLAccessObject();
      xml.setSwimlaneSizes(oldSizes,zFacade());
    }
    
    @Override
    public boolean isUndoable()
    {
      return true;
    }
}
