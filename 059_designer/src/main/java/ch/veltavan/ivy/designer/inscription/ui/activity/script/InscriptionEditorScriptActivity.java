/*
 * Builds the inscription editor for a script step. One ScriptConfigurator wraps the element and is
 * shared by the name, output and code tabs, so all their edits collect in one place. When the
 * editor applies, the base class work runs first, and then the configurator writes the collected
 * changes back into the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.script;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.activity.script.ScriptConfigurator;
import ch.veltavan.ivy.process.model.element.activity.Script;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorScriptActivity extends BasicInscriptionEditor<Script>
{
  private final ScriptConfigurator configurator;

  public InscriptionEditorScriptActivity(Script script, IIvyProject project)
  {
    super(script, project);
    // The configurator must exist before the tabs are added, because each tab constructor takes
    // it.
    configurator = new ScriptConfigurator(script, configuratorContext(project));
    addTab(new NameTab(configurator));
    addTab(new SwtOutputScriptTab(configurator));
    addTab(new SwtScriptCodeTab(configurator));
  }

  @Override
  public String getHelpID()
  {
    return "script-step";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator differ)
  {
    super.finishApplyToModel(differ);
    configurator.applyToModel();
  }

}
