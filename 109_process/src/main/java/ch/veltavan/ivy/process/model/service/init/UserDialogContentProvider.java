/*
 * Seeds a user-dialog logic diagram with two rows. The top row links a start method to a dialog
 * end. A second row, three grid cells lower, links a "close" event start to a dialog exit. The
 * provider handles every kind returned by ProcessKind.getUserDialogKinds. Unlike the other
 * providers, it applies the creation params itself: it sets the full signature, both mapping
 * blocks and the start label.
 */
package ch.veltavan.ivy.process.model.service.init;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogEnd;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogExit;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class UserDialogContentProvider extends DefaultContentProvider
{
  private final ProcessCreationMappingParams creationParams;
  /**
   * 3 × 32 = 96 px. The second row therefore sits at y = 64 + 96 = 160.
   */
  private static final int OFFSET_EXIT_END = 3 * DefaultPositions.MAIN_GRID_IN_PX;

  public UserDialogContentProvider(ProcessCreationMappingParams creationParams)
  {
    // The kind list is turned into the array expected by the varargs constructor. toArray
    // allocates a larger array when the list holds more than one kind.
    super(ProcessKind.getUserDialogKinds().toArray(new ProcessKind[1]));
    this.creationParams = creationParams;
  }

  @Override
  public void addDefaultContent(Diagram logic)
  {
    createStartMethod(logic);
    createExitEndEvent(logic);
  }

  private void createStartMethod(Diagram logic)
  {
    DiagramShape start = logic.add().shape(HtmlDialogStart.class).at(DefaultPositions.START);
    setupNewProcessStart((HtmlDialogStart) start.getElement(), creationParams);

    // The end uses END_NEAR at (224, 64), four cells right of the start, rather than the END_FAR
    // used by the other providers.
    DiagramShape end = logic.add().shape(HtmlDialogEnd.class).at(DefaultPositions.END_NEAR);
    start.edges().connectTo(end);
  }

  private static void setupNewProcessStart(HtmlDialogStart start, ProcessCreationMappingParams mappingParams)
  {
    // Without params the start keeps whatever the shape factory gave it, and its label is not
    // changed.
    if (mappingParams == null)
    {
      return;
    }
    // The whole signature is replaced, name included, unlike StartInputInfo, which copies only the
    // parameter lists.
    start.setSignature(mappingParams.getSignature());

    MappingCode paramMappings = new MappingCode(new Mappings(mappingParams.getCalleeParamMappings()));
    start.setParameterMappings(paramMappings);

    MappingCode resultMappings = new MappingCode(new Mappings(mappingParams.getCalleeResultMappings()));
    start.setResultMappings(resultMappings);

    // Beautify the call-start
    start.getShape().getLabel().setText(mappingParams.getSignature().toSimpleNameSignature());
  }

  private void createExitEndEvent(Diagram logic)
  {
    // START shifted down 96 px gives (96, 160). END_NEAR shifted gives (224, 160), so the second
    // pair lines up under the first.
    Position endEventStartPosition = DefaultPositions.START.shiftY(OFFSET_EXIT_END);
    DiagramShape event = logic.add().shape(HtmlDialogEventStart.class).at(endEventStartPosition);
    event.getLabel().setText("close");

    Position exitEventPosition = DefaultPositions.END_NEAR.shiftY(OFFSET_EXIT_END);
    DiagramShape exit = logic.add().shape(HtmlDialogExit.class).at(exitEventPosition);

    event.edges().connectTo(exit);
  }
}
