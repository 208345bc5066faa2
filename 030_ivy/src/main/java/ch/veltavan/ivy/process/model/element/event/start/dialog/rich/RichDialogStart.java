package ch.veltavan.ivy.process.model.element.event.start.dialog.rich;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.EmbeddedRichDialogInitConfig;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.List;

public interface RichDialogStart extends DialogStart
{
  /**
   * Determines if outing ui events (like value changes, button clicks, etc)
   * are disabled or enabled on this method start.
   *
   * @return <code>true</code> if this method can not be used to start a dialog
   *         and fire ui events, <code>false</code> if this method can also be
   *         used to create sub dialogs that fire ui events.
   */
  boolean areUiEventsDisabled();

  /**
   * RichDialogPanelService matches these by raw start method and target field id against the panel
   * source.
   */
  List<EmbeddedRichDialogInitConfig> getEmbeddedRichDialogInitConfigs();
  
  void setEmbeddedRichDialogInitConfigs(List<EmbeddedRichDialogInitConfig> embeddedRichDialogInitConfigs);

  /** Returns the panel to data mappings. */
  Mappings getPanelToDataMappings();

  /** Returns the data to panel mappings. */
  Mappings getDataToPanelMappings();
}
