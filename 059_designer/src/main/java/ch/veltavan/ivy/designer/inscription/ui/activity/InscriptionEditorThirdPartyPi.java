/*
 * Builds the editor for a third-party program interface activity. Its tabs and help page come from
 * an optional extension, looked up by the element's legacy class name. With no extension, or one
 * that asks for default tabs, it shows the activity and external bean tabs. Otherwise the
 * extension supplies every tab after the name tab. Apply runs the base step, lets the bean tab
 * report changes when that tab exists, then writes the configurator to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity;

import ch.veltavan.ivy.designer.inscription.ui.activity.program.Pi3rdActivityTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.extension.ExternalBeanTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.designer.inscription.ui.masks.fw.IInscriptionEditorTab;
import ch.veltavan.ivy.designer.inscription.ui.thirdparty.BpmnEditorExtensions;
import ch.veltavan.ivy.designer.inscription.ui.thirdparty.BpmnInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.activity.pi.ThirdPartyProgramInterfaceConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Optional;

public class InscriptionEditorThirdPartyPi extends BasicInscriptionEditor<ThirdPartyProgramInterface>
{
  private ThirdPartyProgramInterfaceConfigurator configurator;

  //String representing the help path
  private String helpPath;
  /**
   * Stays null when the extension supplies its own tabs; finishApplyToModel checks for that.
   */
  private ExternalBeanTab swingEditorTab;

  public InscriptionEditorThirdPartyPi(ThirdPartyProgramInterface thirdPartyPi, IIvyProject project) 
  {
    super(thirdPartyPi, project);
    this.configurator = new ThirdPartyProgramInterfaceConfigurator(thirdPartyPi, configuratorContext(project));
    addTab(new NameTab((AbstractProxyElementConfigurator) configurator));
    
    String zClassName = thirdPartyPi.getLegacyAPI().getZClass().getName();
    BpmnInscriptionEditor editor = BpmnEditorExtensions.findEditor(zClassName);

    // Uses the extension's help path when an editor is found. If that editor returns null, map
    // yields empty and the inherited URL is used instead.
    helpPath = Optional.ofNullable(editor)
          .map(e -> e.getHelpPath(zClassName))
          .orElseGet(() -> super.getHelpUrl());
    
    // Boolean.TRUE.equals treats a null answer from showDefaultTabs as false, so the extension's
    // own tabs are used in that case.
    if (editor == null || Boolean.TRUE.equals(editor.showDefaultTabs(zClassName)))
    {
      addTab(new Pi3rdActivityTab(this.configurator));
      swingEditorTab = addTab(new ExternalBeanTab(configurator.toJavaBeanConfigurator()));
    }
    else
    {
      for (IInscriptionEditorTab tab: editor.getTabs((ElementConfigurator<? extends NodeElement>) configurator, zClassName))
      {
        addTab(tab);
      }
    } 
  }
  
  @Override
  public String getHelpID()
  {
    return "program-interface-activity";
  }
  
  @Override
  public String getHelpUrl()
  {
    // Returns the path computed in the constructor in place of the inherited URL.
    return this.helpPath;
  }
  
  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    if (swingEditorTab != null)
    {
      swingEditorTab.configChanged();
    }
    this.configurator.applyToModel();
  }
}
