/*
 * Adds one swimlane at a given position by rebuilding each of the six parallel per-lane
 * collections (sizes, colors, gradients, labels, types, space before) with the new entry at the
 * same index, then writing them back through the field's XML access object. performExecute
 * snapshots the current values before changing anything, and performUndo writes those snapshots
 * back, so undo only works after execute.
 */
package ch.veltavan.ivy.components.wrap;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.lane.SwimlaneType;
import ch.veltavan.ivy.process.model.diagram.value.Color;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Inserts a swimlane into an XML info.
 */
public class SwimlaneInsertCommand extends ZFFieldCommand {
  /**
   * Position of the new lane, valid from 0 up to the current lane count, because ArrayUtils.insert
   * and List.add both reject any index outside that range.
   */
  private int index;
  private int size;
  private Color color;
  private boolean showGradient;
  private String label;
  private String type;
  private int spaceBefore;
  /**
   * Snapshots taken in performExecute and restored by performUndo; they are null until the command
   * has executed.
   */
  private int[] oldSizes;
  private Color[] oldColors;
  private boolean[] oldGradients;
  private String[] oldLabels;
  private List<String> oldTypes;
  private List<Integer> oldSpaceBefores;

  public SwimlaneInsertCommand(ZField f, int index, int size, Color color, boolean showGradient, String label, SwimlaneType type, int spaceBefore, ZFacade zf) {
    super(f, zf);
    this.index = index;
    this.size = size;
    this.color = color;
    this.showGradient = showGradient;
    this.label = label;
    // Only the enum's name is kept, because the types are stored as a list of strings.
    this.type = type.name();
    this.spaceBefore = spaceBefore;
  }

  @Override
  protected void performExecute() {
    ElementInfoAccess xml = field().getXMLAccessObject();
    oldSizes = xml.getSwimlaneSizes();
    oldColors = xml.getSwimlaneColors();
    oldGradients = xml.getSwimlaneGradients();
    oldLabels = xml.getSwimlaneLabels();
    oldTypes = xml.getSwimlaneTypes();
    oldSpaceBefores = xml.getSwimlaneSpaceBefores();

    // Every collection gets its new entry at the same index so the lane attributes stay aligned;
    // for example, sizes [100, 200] with index 1 and size 50 become [100, 50, 200].
    int[] newSizes = ArrayUtils.insert(index, oldSizes, size);
    Color[] newColors = ArrayUtils.insert(index, oldColors, color);
    boolean[] newGradients = ArrayUtils.insert(index, oldGradients, showGradient);
    String[] newLabels = ArrayUtils.insert(index, oldLabels, label);
    // The lists are copied so that the snapshot lists are left unchanged for undo.
    List<String> newTypes = new ArrayList<>(oldTypes);
    newTypes.add(index, type);
    List<Integer> newSpaceBefores = new ArrayList<>(oldSpaceBefores);
    newSpaceBefores.add(index, spaceBefore);
    
    xml.setSwimlaneSizes(newSizes,zFacade());
    xml.setSwimlaneColorsPlain(newColors,newGradients,zFacade());
    xml.setSwimlaneLabels(newLabels,zFacade());
    xml.setSwimlaneTypes(newTypes,zFacade());
    xml.setSwimlaneSpaceBefores(newSpaceBefores,zFacade());
  }

  @Override
  protected void performUndo() {
    ElementInfoAccess xml = field().getXMLAccessObject();
    xml.setSwimlaneColorsPlain(oldColors, oldGradients,zFacade());
    xml.setSwimlaneSizes(oldSizes,zFacade());
    xml.setSwimlaneLabels(oldLabels,zFacade());
    xml.setSwimlaneTypes(oldTypes,zFacade());
    xml.setSwimlaneSpaceBefores(oldSpaceBefores,zFacade());
  }

  @Override
  public boolean isUndoable() {
    return true;
  }
}
