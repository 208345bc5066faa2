/*
 * Event-start info for a rich dialog process. It adds unmapping of widget events to the inherited
 * start info, passing the given action type on to removeEventMappings.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.datawrapper.DataWrapperRichDialogEventStart;
import ch.veltavan.ivy.datawrapper.INameInfoExtended;
import ch.veltavan.ivy.datawrapper.IRichDialogEventInfo;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;

@SuppressWarnings("restriction")
public class RichDialogEventStartInfo extends AbstractRichDialogProcessStartInfo<DataWrapperRichDialogEventStart>
    implements IRichDialogEventInfo
{

  public RichDialogEventStartInfo(DataWrapperRichDialogEventStart dataWrapper, INameInfoExtended nameInfo)
  {
    super(dataWrapper, nameInfo);
  }
  
  @Override
  public void unmapEvents(IWidgetEventAction.Type type)
  {
    removeEventMappings(type);
  }

}
