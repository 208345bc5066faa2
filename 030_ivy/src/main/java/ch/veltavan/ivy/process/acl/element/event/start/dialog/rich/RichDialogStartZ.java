/*
 * Maps a legacy ZObject to the RichDialogStart model, adding rich-dialog data on top of
 * DialogStartZ. Embedded dialog init configs are stored as one aspect on this element and
 * translated both ways by EmbeddedRichDialogInitConfigConverter. Panel/data mappings come from the
 * root process's text port, not from this element.
 */
package ch.veltavan.ivy.process.acl.element.event.start.dialog.rich;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.ZTextPortReader;
import ch.veltavan.ivy.process.acl.element.activity.value.dialog.rich.EmbeddedRichDialogInitConfigConverter;
import ch.veltavan.ivy.process.acl.element.event.start.dialog.DialogStartZ;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.EmbeddedRichDialogInitConfig;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogStart;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.List;

public class RichDialogStartZ extends DialogStartZ implements RichDialogStart
{

  public RichDialogStartZ(ZObject legacyZO)
  {
    super(legacyZO);
  }

  @Override
  public boolean areUiEventsDisabled()
  {
    return Boolean.valueOf(findAspect(Aspects.RICH_DIALOG_DISABLE_UI_EVENTS));
  }

  @Override
  public List<EmbeddedRichDialogInitConfig> getEmbeddedRichDialogInitConfigs()
  {
    // The raw aspect is handed as-is to the converter, which builds the config list; the setter
    // below writes the same key in the converter's format.
    return EmbeddedRichDialogInitConfigConverter.convert(findAspect(Aspects.RICH_DIALOG_EMBEDDED_RD_INIT));
  }

  @Override
  public void setEmbeddedRichDialogInitConfigs(List<EmbeddedRichDialogInitConfig> embeddedRds)
  {
    setAspect(Aspects.RICH_DIALOG_EMBEDDED_RD_INIT, EmbeddedRichDialogInitConfigConverter.toEmbeddedInitAspect(embeddedRds));
  }

  @Override
  public Mappings getPanelToDataMappings()
  {
    // The mappings are read through ZTextPortReader on getRootProcess(), so every start element of
    // the same root process gets the same panel-to-data script.
    String rawMappings = ZTextPortReader.forElement(getRootProcess()).findAspect(Aspects.RD_UI_2_RDDATA_ACTION);
    return MappingsConverter.fromActionTableScript(rawMappings);
  }

  @Override
  public Mappings getDataToPanelMappings()
  {
    // Same source as getPanelToDataMappings but the reverse direction, parsed with the same
    // action-table parser.
    String rawMappings = ZTextPortReader.forElement(getRootProcess()).findAspect(Aspects.RD_RDDATA_2_UI_ACTION);
    return MappingsConverter.fromActionTableScript(rawMappings);
  }
}
