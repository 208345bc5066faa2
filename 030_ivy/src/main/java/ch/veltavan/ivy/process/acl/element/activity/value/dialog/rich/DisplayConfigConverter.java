/*
 * Assembles a Display from a target location, a window configuration and a panel. Each convert
 * call runs the location and panel converters again, while the window configuration is passed
 * through as given.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.dialog.rich;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.Display;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.Panel;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.TargetLocation;
import ch.veltavan.ivy.process.model.element.value.AnythingBasedValueObject;

public class DisplayConfigConverter
{
  private final TargetLocationConfigConverter targetLocationConverter;
  private final AnythingBasedValueObject windowConfig;
  private final PanelConfigConverter panelConfigConverter;

  public DisplayConfigConverter(TargetLocationConfigConverter targetLocationConverter, AnythingBasedValueObject windowConfig, PanelConfigConverter panelConfigConverter)
  {
    this.targetLocationConverter = targetLocationConverter;
    this.windowConfig = windowConfig;
    this.panelConfigConverter = panelConfigConverter;
  }
  
  public Display convert()
  {
    // This convert fills a blank window or display with a default and stores that default in the
    // converter's own fields, so later calls reuse it.
    TargetLocation targetLocationConfig = targetLocationConverter.convert();
    Panel panelConfig = panelConfigConverter.convert();
    return new Display(targetLocationConfig, windowConfig, panelConfig);
  }
}
