/*
 * Describes the rule activity to the process editor: its names, description, icon, help id,
 * palette entry and inscription tabs. The texts are fixed and do not vary with the locale
 * argument. getEditorTabs casts the configurator to ThirdPartyProgramInterfaceConfigurator, so it
 * only works for elements configured that way, and returns a single tab. That tab is the rule call
 * tab over a new RuleCallUiModel.
 */
package ch.veltavan.ivy.designer.rule.ui.process;

import ch.veltavan.ivy.designer.inscription.ui.masks.fw.IInscriptionEditorTab;
import ch.veltavan.ivy.designer.process.ui.editor.palette.IIvyProcessPalette;
import ch.veltavan.ivy.designer.process.ui.info.IBpmnProcessElementUi;
import ch.veltavan.ivy.process.config.activity.pi.ThirdPartyProgramInterfaceConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;

import java.net.URL;
import java.util.List;
import java.util.Locale;

public class RuleProcessElementUi implements IBpmnProcessElementUi
{

  public void addPaletteEntry(IIvyProcessPalette palette, String name)
  {
    palette.addEntry(getDefaultGroup(name), name, 8500);
  }

  @Override
  public String getName()
  {
    return "RuleActivity";
  }

  @Override
  public String getShortName(Locale locale)
  {
    return "Rule";
  }

  @Override
  public String getName(Locale locale)
  {
    return "Rule Activity";
  }

  @Override
  public String getDescription(Locale locale)
  {
    return "Applies a rule set";
  }

  @Override
  public URL getIcon()
  {
    // Resolved relative to this class's package; Class.getResource yields null if the file is
    // absent.
    return getClass().getResource("RuleActivity.png");
  }

  @Override
  public String getHelpID()
  {
    return "rule-activity";
  }

  @Override
  public List<IInscriptionEditorTab> getEditorTabs(ElementConfigurator<? extends NodeElement> configurator)
  {
    return getThirdpartyTabs((ThirdPartyProgramInterfaceConfigurator) configurator);
  }

  private List<IInscriptionEditorTab> getThirdpartyTabs(ThirdPartyProgramInterfaceConfigurator configurator)
  {
    // Each call builds a new model and tab, and the returned list is immutable.
    return List.of(new RuleCallTab(new RuleCallUiModel(configurator)));
  }
}
