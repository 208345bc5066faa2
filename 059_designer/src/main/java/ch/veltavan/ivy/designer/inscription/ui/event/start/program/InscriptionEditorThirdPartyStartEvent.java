/*
 * Inscription editor for a third party program start, whose tabs depend on an extension editor
 * looked up by the element's legacy Z class name. When an extension editor exists and does not ask
 * for the default tabs, only its tabs follow the name tab. Otherwise the default start tab and an
 * external bean tab are added. The help path comes from the extension editor when it gives one,
 * otherwise from the base editor. On apply, the bean tab is told of the change only if it was
 * created, and then the configurator writes to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.program;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.extension.ExternalBeanTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.designer.inscription.ui.masks.fw.IInscriptionEditorTab;
import ch.veltavan.ivy.designer.inscription.ui.thirdparty.BpmnEditorExtensions;
import ch.veltavan.ivy.designer.inscription.ui.thirdparty.BpmnInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.start.pi.ThirdPartyProgramStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.ThirdPartyProgramStart;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Optional;

public class InscriptionEditorThirdPartyStartEvent extends BasicInscriptionEditor<ThirdPartyProgramStart>
{
  private final ThirdPartyProgramStartConfigurator elementConfigurator;
  private final String helpPath;
  /**
   * Not final because it is set only in the default tab branch; with extension tabs it stays null,
   * which finishApplyToModel checks.
   */
  private ExternalBeanTab swingEditorTab;

  public InscriptionEditorThirdPartyStartEvent(ThirdPartyProgramStart thirdPartyProgramStart, IIvyProject ivyProject)
  {
    super(thirdPartyProgramStart, ivyProject);
    this.elementConfigurator = new ThirdPartyProgramStartConfigurator(ivyProject.project(), thirdPartyProgramStart);
    addTab(new NameTab(elementConfigurator));

    String zClassName = thirdPartyProgramStart.getLegacyAPI().getZClass().getName();
    BpmnInscriptionEditor editor = BpmnEditorExtensions.findEditor(zClassName);
    // Falls back to the base help URL both when no editor is found and when the editor's
    // getHelpPath returns null, since Optional.map turns a null result into an empty Optional.
    helpPath = Optional.ofNullable(editor)
      .map(e -> e.getHelpPath(zClassName))
      .orElseGet(() -> super.getHelpUrl());
    // Boolean.TRUE.equals treats a null answer from showDefaultTabs like false, so null or FALSE
    // both add only the extension's tabs.
    if (editor != null && !Boolean.TRUE.equals(editor.showDefaultTabs(zClassName)))
    {
      for (IInscriptionEditorTab inscriptionTab : editor.getTabs(elementConfigurator, zClassName))
      {
        addTab(inscriptionTab);
      }
    }
    else
    {
      addTab(new Pi3rdStartTab(elementConfigurator));
      ExternalBeanTab tab = addTab(new ExternalBeanTab(elementConfigurator.toJavaBeanConfigurator()));
      swingEditorTab = tab;
    }
  }

  @Override
  public String getHelpID()
  {
    return "start";
  }

  @Override
  public String getHelpUrl()
  {
    // Returns the path chosen once in the constructor; later changes to the editor lookup are not
    // reflected.
    return this.helpPath;
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    super.finishApplyToModel(configurator);
    if (swingEditorTab != null)
    {
      swingEditorTab.configChanged();
    }
    this.elementConfigurator.applyToModel();
  }

}
