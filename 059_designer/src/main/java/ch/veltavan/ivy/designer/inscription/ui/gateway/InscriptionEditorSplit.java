/*
 * Builds the editor for a split gateway, with a name tab and a scriptable output tab that are both
 * fed by one SplitConfigurator. While the split has no outgoing flows, the output tab shows only a
 * notice. On apply, the base class's finishApplyToModel runs first, and then the configurator
 * writes its own state to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.gateway;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.NoFollowUpComposite;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.gateway.SplitConfigurator;
import ch.veltavan.ivy.process.model.element.gateway.Split;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class InscriptionEditorSplit extends BasicInscriptionEditor<Split>
{
  private final SplitConfigurator configurator;

  public InscriptionEditorSplit(Split split, IIvyProject ivyProject)
  {
    super(split, ivyProject);
    this.configurator = new SplitConfigurator(split, configuratorContext(ivyProject));
    addTab(new NameTab(configurator));
    addTab(new ScriptableOutputTab(configurator.toScriptConfigurator())
    {
      @Override
      public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
      {
        // The check uses outgoing flows, the mirror of the join editor's check on incoming flows,
        // and it runs each time the tab UI is built.
        if (InscriptionEditorSplit.this.configurator.getElement().getOutgoing().isEmpty())
        {
          return new NoFollowUpComposite(parent, "There are no splitted process paths connected.");
        }
        return super.createUiAndBindToModel(parent, binder);
      }
    });
  }

  @Override
  public String getHelpID()
  {
    return "split";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    this.configurator.applyToModel();
  }
}
