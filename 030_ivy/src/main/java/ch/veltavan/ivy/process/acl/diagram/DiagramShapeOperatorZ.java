/*
 * Applies single-shape edits (resize, label, move, symbol, activity type, removal) by running Z
 * commands on the ZField of the shape's element through the process's ZFacade. The constructor
 * resolves the element, its ZField and the facade once, so later operations act on the field that
 * backed the shape at construction. Removal alone goes through the process's remove API instead of
 * a command.
 */
package ch.veltavan.ivy.process.acl.diagram;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFReplaceCompositeCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.visual.ZFFieldSymbolCommand;
import ch.veltavan.ivy.components.visual.ZFLabelPositionCommand;
import ch.veltavan.ivy.components.visual.ZFMoveCommand;
import ch.veltavan.ivy.components.visual.ZFSizeCommand;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShapeOperator;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.LabelCalc;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;

import java.util.List;

public class DiagramShapeOperatorZ implements EmbeddedDiagramShapeOperator {
  private final DiagramShape shape;
  private final NodeElement element;
  private final ProcessZ process;
  private final ZField zField;
  private final ZFacade zFacade;

  public DiagramShapeOperatorZ(DiagramShape shape, ProcessZ process) {
    // Both arguments must be non-null, because the element, field and facade below are derived
    // from them at once.
    API.checkParameterNotNull(shape, "shape");
    API.checkParameterNotNull(process, "process");
    this.shape = shape;
    this.element = shape.getElement();
    this.process = process;
    this.zField = LegacyAPI.of(element).getZObject().getField();
    this.zFacade = process.internal().getZFacade();
  }

  @Override
  public void resize(Size newSize) {
    new ZFSizeCommand(zField, newSize, zFacade).execute();
  }

  @Override
  public PositionDelta setLabel(String text) {
    // Label position relative to the element center, read before any rename.
    var relative = zField.getVisualAttr().getRelativeLabelPosition();
    // Renaming to the current name changes nothing and returns the current relative position.
    if (element.getName().equals(text)) {
      return relative;
    }
    // Notifications from the rename and the label move are held back and flushed together in
    // finally, even when a step throws.
    zFacade.cacheNotifications();
    try {
      // Whether the label was bottom-centered is decided from the current size and the old
      // position, before the name changes.
      var labelCalc = new LabelCalc(shape.getBounds().getSize());
      boolean wasBottomCentered = labelCalc.isBottomCentered(relative);
      element.setName(text);
      // A bottom-centered label is moved to the exact bottom-centered position for the new text.
      // Any other label keeps whatever position the field reports after the rename.
      if (wasBottomCentered) {
        PositionDelta exact = labelCalc.bottomCenteredLabel();
        new ZFLabelPositionCommand(zField, exact, zFacade).execute();
        return exact;
      } else {
        return zField.getVisualAttr().getRelativeLabelPosition();
      }
    } finally {
      zFacade.flushNotifications();
    }
  }

  @Override
  public void move(PositionDelta delta) {
    // No edge PIDs are excluded from adjustment.
    move(delta, List.of());
  }
  
  @Override
  public void move(PositionDelta delta, List<PID> notAdjustEdges) {
    // Turns the relative delta into an absolute target center by shifting the current center, then
    // moves there.
    Position newAbsoluteCenterPositon = shape.getBounds().getCenter().shift(delta);
    moveTo(newAbsoluteCenterPositon, notAdjustEdges);
  }

  @Override
  public void moveTo(Position newCenter) {
    moveTo(newCenter, List.of());
  }
  
  @Override
  public void moveTo(Position newCenter, List<PID> notAdjustEdges) {
    // The PIDs in notAdjustEdges are passed to the move command as the edges to leave unadjusted.
    new ZFMoveCommand(zField, newCenter, zFacade, notAdjustEdges).execute();
  }

  @Override
  public void moveLabelTo(PositionDelta newPositionRelativeToElementCenter) {
    new ZFLabelPositionCommand(zField, newPositionRelativeToElementCenter, zFacade).execute();
  }

  @Override
  public void remove() {
    // Removal goes through the process API, not through a Z command on the cached field.
    process.remove().element(element);
  }

  @Override
  public void changeSymbol(Symbol newSymbol) {
    new ZFFieldSymbolCommand(zField, newSymbol, zFacade).execute();
  }

  @Override
  public void changeActivityType(Class<? extends EmbeddedProcessElement> newType) {
    // A type with no Z class mapping leaves the shape unchanged.
    ZClass zType = ProcessElementFactory.getTypeFor(newType);
    if (zType == null) {
      // no-op
      return;
    }
    // The replacement class is looked up in the standard module by the mapped class id.
    ZClass newZ = StandardModule.getInstance().getClass(zType.getClassId());
    // only embedded shapes are replaced
    if (shape instanceof EmbeddedDiagramShape) {
      // For any other kind of shape the call returns without change.
      new ZFReplaceCompositeCommand(zField, newZ, zFacade).execute();
    }
  }

  /**
   * Replaces an embedded shape's composite by the standard class with the given class id.
   */
  public void changeActivityType(String classId) {
    // Unlike the Class overload, the id is used directly, without the factory's type mapping.
    ZClass newZ = StandardModule.getInstance().getClass(classId);
    if (shape instanceof EmbeddedDiagramShape) {
      new ZFReplaceCompositeCommand(zField, newZ, zFacade).execute();
    }
  }

}
