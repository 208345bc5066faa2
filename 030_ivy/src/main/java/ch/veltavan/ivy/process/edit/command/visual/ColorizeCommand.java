/*
 * Applies one color variable to every artefact in the given list by setting it on each artefact's
 * color accessor. An empty list changes nothing, and the command always returns null because it
 * has no result.
 */
package ch.veltavan.ivy.process.edit.command.visual;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.color.ColorVar;

import java.util.List;

public class ColorizeCommand extends AbstractCommand<Void>
{
  private final List<DiagramArtefact> selectedArtefacts;
  private final ColorVar color;

  public ColorizeCommand(List<DiagramArtefact> selectedArtefacts, ColorVar color)
  {
    super("Colorize Elements");
    this.selectedArtefacts = selectedArtefacts;
    this.color = color;
  }

  @Override
  public Void execute(Command.Editor editor)
  {
    (selectedArtefacts).stream().forEach(artefact -> artefact.color().setVar(color));
    return null;
  }
}
