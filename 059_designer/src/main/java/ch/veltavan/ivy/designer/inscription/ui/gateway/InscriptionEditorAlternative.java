/*
 * Builds the inscription editor for an alternative gateway, with a name tab and a condition tab
 * that share one AlternativeConfigurator. When changes are applied, the configurator first writes
 * its state to the model. The configurator's updated outgoing order is then compared with the
 * element's current outgoing flows. Only when the two differ does a command reorder the conditions
 * in the root process's connections.
 */
package ch.veltavan.ivy.designer.inscription.ui.gateway;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.gateway.condition.ConditionTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.gateway.alternative.AlternativeConfigurator;
import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.LinkedList;

public class InscriptionEditorAlternative extends BasicInscriptionEditor<Alternative>
{
  private final AlternativeConfigurator elementConfigurator;
  private final Alternative alternative;

  public InscriptionEditorAlternative(Alternative alternative, IIvyProject ivyProject)
  {
    super(alternative, ivyProject);
    this.alternative = alternative;
    this.elementConfigurator = new AlternativeConfigurator(alternative, configuratorContext(ivyProject));
    addTab(new NameTab(elementConfigurator));
    addTab(new ConditionTab(elementConfigurator));
  }

  @Override
  public String getHelpID()
  {
    return "alternative";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    // The configurator is applied before its updated output is read, so the order comparison below
    // sees the state the user just edited.
    elementConfigurator.applyToModel();
    var updated = elementConfigurator.getUpdatedOutput();
    // When the current outgoing flows equal the configurator's list, no reorder command is created
    // at all.
    if (!alternative.getOutgoing().equals(updated))
    {
      var reorder = new ReOrderCommand(alternative, updated);
      // The command runs immediately, with an editor callback that ignores its argument.
      reorder.execute(s -> {});
    }
  }

  /**
   * Single-step command labelled "Re-order conditions" that holds the gateway and the target flow
   * order. It returns null because its result type is Void.
   */
  private static class ReOrderCommand extends AbstractCommand<Void>
  {
    private final Alternative alt;
    private final LinkedList<SequenceFlow> updated;

    public ReOrderCommand(Alternative alt, LinkedList<SequenceFlow> updated)
    {
      super("Re-order conditions");
      this.alt = alt;
      this.updated = updated;
    }

    @Override
    public Void execute(Command.Editor editor)
    {
      alt.getRootProcess().connections().reorderConditions(this.alt, this.updated);
      return null;
    }
  }
}
