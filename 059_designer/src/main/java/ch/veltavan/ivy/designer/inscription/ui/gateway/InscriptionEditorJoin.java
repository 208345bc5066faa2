/*
 * Builds the editor for a join gateway, with a name tab and a scriptable output tab that are both
 * fed by one JoinConfigurator. While the join has no incoming flows, the output tab is replaced by
 * a notice. On apply, the base class's finishApplyToModel runs first, and then the configurator
 * writes its own state to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.gateway;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.NoFollowUpComposite;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.gateway.JoinConfigurator;
import ch.veltavan.ivy.process.model.element.gateway.Join;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class InscriptionEditorJoin extends BasicInscriptionEditor<Join>
{
  private final JoinConfigurator configurator;

  public InscriptionEditorJoin(Join join, IIvyProject ivyProject)
  {
    super(join, ivyProject);
    this.configurator = new JoinConfigurator(join, configuratorContext(ivyProject));
    addTab(new NameTab(configurator));
    addTab(new ScriptableOutputTab(configurator.toScriptConfigurator())
    {
      @Override
      public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
      {
        // The check runs each time the tab UI is built, so whether the notice or the real output
        // tab appears depends on the incoming flows at that moment.
        if (InscriptionEditorJoin.this.configurator.getElement().getIncoming().isEmpty())
        {
          return new NoFollowUpComposite(parent, "There are no joinable input process paths connected.");
        }
        return super.createUiAndBindToModel(parent, binder);
      }
    });
  }


  @Override
  public String getHelpID()
  {
    return "join";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    // The base step runs before this editor's configurator is applied, keeping the same order as
    // the split editor.
    super.finishApplyToModel(processConfigurator);
    this.configurator.applyToModel();
  }

}
