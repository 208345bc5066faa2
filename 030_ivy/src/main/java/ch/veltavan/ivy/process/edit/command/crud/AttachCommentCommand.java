/*
 * Adds a process annotation next to a node given by its PID string. Placement is delegated to
 * InsertCommand.appendComment and layout to LayoutUpdateService.
 */
package ch.veltavan.ivy.process.edit.command.crud;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.service.LayoutUpdateService;
import ch.veltavan.ivy.process.model.value.PID;

public class AttachCommentCommand extends AbstractCommand<Void>
{
  
  private Diagram diagram;
  private String nodeId;
  
  public AttachCommentCommand(Diagram diagram, String nodeId)
  {
    super("Attach Comment");
    this.diagram = diagram;
    this.nodeId = nodeId;
  }

  @Override
  public Void execute(Command.Editor editor)
  {
    InsertCommand<ProcessAnnotation> insertCommand = InsertCommand.forNode(ProcessAnnotation.class);
    insertCommand.appendComment(diagram, PID.of(this.nodeId));
    // The layout selector always picks the first connection from the list it is offered.
    insertCommand.layout((newNode, previousElement) -> new LayoutUpdateService(newNode, previousElement).layout(false, connections -> connections.get(0)));
    // A no-op lambda serves as the Editor, so any select call from the inner command has no
    // effect.
    insertCommand.execute(actions -> {});
    return null;
  }

}
