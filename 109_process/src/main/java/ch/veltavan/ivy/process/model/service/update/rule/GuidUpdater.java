/*
 * Gives every copied dialog start a freshly generated GUID, whatever the old start or the context
 * hold.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogRequestable;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;
import ch.veltavan.util.GuidUtil;

/**
 * A copied dialog start always gets a new GUID.
 */
public class GuidUpdater extends ElementUpdaterRule<DialogRequestable>
{
  public GuidUpdater()
  {
    super(DialogRequestable.class);
  }

  @Override
  public ElementUpdater<DialogRequestable> getElementUpdater(DialogRequestable oldStart)
  {
    return (newStart, context) -> {
      newStart.setGuid(GuidUtil.generateID());
    };
  }
}
