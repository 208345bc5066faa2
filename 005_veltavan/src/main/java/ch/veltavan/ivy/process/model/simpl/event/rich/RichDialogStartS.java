package ch.veltavan.ivy.process.model.simpl.event.rich;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.EmbeddedRichDialogInitConfig;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogStart;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.simpl.event.start.CallableStartS;

import java.util.List;
import java.util.Optional;

/**
 * Start method of a rich dialog's logic: a callable start with a guid, stored under config key
 * guid, like the html dialog start. The panel bindings are mappings under config keys dataToPanel
 * (e.g. panel.noteField.text: in.note) and panelToData, read like the map of input and result.
 * The process format keeps no other rich dialog settings: ui events stay enabled and embedded
 * dialogs start with their defaults.
 */
public class RichDialogStartS extends CallableStartS implements RichDialogStart
{

  public RichDialogStartS(ProcessNode node)
  {
    super(node);
  }

  @Override
  public void setGuid(String newGuid)
  {
    config().write("guid", newGuid);
  }

  @Override
  public String getGuid()
  {
    return config().read("guid");
  }

  @Override
  public boolean areUiEventsDisabled()
  {
    return false;
  }

  @Override
  public List<EmbeddedRichDialogInitConfig> getEmbeddedRichDialogInitConfigs()
  {
    return Optional.ofNullable(config().<List<EmbeddedRichDialogInitConfig>>read("embeddedDialogs")).orElse(List.of());
  }

  @Override
  public void setEmbeddedRichDialogInitConfigs(List<EmbeddedRichDialogInitConfig> embeddedRichDialogInitConfigs)
  {
    config().write("embeddedDialogs", embeddedRichDialogInitConfigs);
  }

  @Override
  public Mappings getPanelToDataMappings()
  {
    return Optional.ofNullable(config().<Mappings>read("panelToData")).orElse(Mappings.EMPTY);
  }

  public void setPanelToDataMappings(Mappings mappings)
  {
    config().write("panelToData", mappings);
  }

  @Override
  public Mappings getDataToPanelMappings()
  {
    return Optional.ofNullable(config().<Mappings>read("dataToPanel")).orElse(Mappings.EMPTY);
  }

  public void setDataToPanelMappings(Mappings mappings)
  {
    config().write("dataToPanel", mappings);
  }

}
