/*
 * Deletes the swimlane at one index by removing that position from each of the six parallel
 * per-lane collections and writing them back through the field's XML access object. performExecute
 * snapshots every collection first, and performUndo writes the snapshots back, which restores the
 * removed lane at its original place.
 */
package ch.veltavan.ivy.components.wrap;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.value.Color;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Removes a swimlane from an XML info
 */
public class SwimlaneRemoveCommand extends ZFFieldCommand
{
    /**
     * Must be between 0 and the lane count minus one; ArrayUtils.remove and List.remove throw for
     * any other value.
     */
    private int index;
    private int[] oldSizes;
    private Color[] oldColors;
    private boolean[] oldGradients;
    private String[] oldLabels;
    private List<String> oldTypes;
    /**
     * Snapshots filled by performExecute; undo depends on them.
     */
    private List<Integer> oldSpaceBefores;

    public SwimlaneRemoveCommand(ZField f, int index, ZFacade zf)
    {
      super(f,zf);
      this.index = index;
    }
    
    @Override
    protected void performExecute()
    {
      ElementInfoAccess xml = field().getXMLAccessObject();
      oldSizes = xml.getSwimlaneSizes();
      oldColors = xml.getSwimlaneColors();
      oldGradients = xml.getSwimlaneGradients();
      oldLabels = xml.getSwimlaneLabels();
      oldTypes = xml.getSwimlaneTypes();
      oldSpaceBefores = xml.getSwimlaneSpaceBefores();

      // For example, sizes [100, 50, 200] with index 1 become [100, 200], and the other
      // collections lose their entry at the same position.
      int[] newSizes = ArrayUtils.remove(oldSizes,index);
      Color[] newColors = ArrayUtils.remove(oldColors,index);
      boolean[] newGradients = ArrayUtils.remove(oldGradients,index);
      String[] newLabels = ArrayUtils.remove(oldLabels,index);
      List<String> newTypes = new ArrayList<>(oldTypes);
      newTypes.remove(index);
      List<Integer> newSpaceBefores = new ArrayList<>(oldSpaceBefores);
      // remove(int) removes by position rather than by value, which matters for a List of Integer.
      newSpaceBefores.remove(index);
      
      xml.setSwimlaneSizes(newSizes,zFacade());
      xml.setSwimlaneColorsPlain(newColors,newGradients,zFacade());
      xml.setSwimlaneLabels(newLabels,zFacade());
      xml.setSwimlaneTypes(newTypes,zFacade());
      xml.setSwimlaneSpaceBefores(newSpaceBefores,zFacade());
    }

    @Override
    protected void performUndo()
    {
      ElementInfoAccess xml = field().getXMLAccessObject();
      xml.setSwimlaneColorsPlain(oldColors, oldGradients,zFacade());
      xml.setSwimlaneSizes(oldSizes,zFacade());
      xml.setSwimlaneLabels(oldLabels,zFacade());
      xml.setSwimlaneTypes(oldTypes,zFacade());
      xml.setSwimlaneSpaceBefores(oldSpaceBefores,zFacade());
    }
     
    @Override
    public boolean isUndoable()
    {
      return true;
    }
}
