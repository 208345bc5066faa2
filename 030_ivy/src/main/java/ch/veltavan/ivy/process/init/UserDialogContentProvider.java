/*
 * Seeds an HTML dialog logic diagram with two rows: a start connected to an end, and below it a
 * start labelled "close" connected to an exit. The provider covers every kind returned by
 * ProcessKind.getUserDialogKinds. addDefaultContent builds the first row and then the second,
 * whose positions are derived from the first row's.
 */
package ch.veltavan.ivy.process.init;

import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogEnd;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogExit;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;

/**
 * Initializes a ivy html dialog with the default calls and end event.
 *
 */
class UserDialogContentProvider extends DefaultContentProvider
{
  /**
   * Distance on y between the first and second row; 96 equals grid(3).
   */
  private static final int OFFSET_EXIT_END = 96;

  public UserDialogContentProvider(ZFacade zFacade, IProcessConfigurator configurator)
  {
    // The kinds are copied into an array for the varargs parameter; toArray allocates a larger
    // array when more than one kind is returned.
    super(zFacade, configurator, ProcessKind.getUserDialogKinds().toArray(new ProcessKind[1]));
  }

  @Override
  public void addDefaultContent(Diagram logic)
  {
    createStartMethod(logic);
    createExitEndEvent(logic);
  }

  /**
   * Creates the first start method.
   * 
   */
  private void createStartMethod(Diagram logic)
  {
    DiagramShape start = logic.add().shape(HtmlDialogStart.class).at(DefaultPositions.START);
    // Only this first start goes to the configurator; the close start is not passed to it.
    configurator.updateElement(start.getElement().getLegacyAPI().getZObject());

    DiagramShape end = logic.add().shape(HtmlDialogEnd.class).at(DefaultPositions.END_NEAR);
    start.edges().connectTo(end);
  }

  private void createExitEndEvent(Diagram logic)
  {
    // The close start keeps START's x of grid(3) = 96 and the exit keeps END_NEAR's x of grid(7) =
    // 224, so the second row lines up with the first.
    Position endEventStartPosition = DefaultPositions.START.shiftY(OFFSET_EXIT_END);
    DiagramShape event = logic.add().shape(HtmlDialogEventStart.class).at(endEventStartPosition);
    event.getLabel().setText("close");

    Position exitEventPosition = DefaultPositions.END_NEAR.shiftY(OFFSET_EXIT_END);
    DiagramShape exit = logic.add().shape(HtmlDialogExit.class).at(exitEventPosition);
    
    event.edges().connectTo(exit);
  }
}
