/*
 * Renames a copied HTML dialog event start if its name is already used, and gives it a new GUID.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.process.model.service.defaults.event.start.hd.HdEventStartRule;
import ch.veltavan.ivy.process.model.service.unique.UniqueNameService;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public class HdEventStartUpdater extends ElementUpdaterRule<HtmlDialogEventStart>
{
  private final GuidUpdater guidUpdater;

  public HdEventStartUpdater()
  {
    super(HtmlDialogEventStart.class);
    this.guidUpdater = new GuidUpdater();
  }

  @Override
  public ElementUpdater<HtmlDialogEventStart> getElementUpdater(HtmlDialogEventStart oldStart)
  {
    return (newStart, context) -> {
      UniqueNameService<HtmlDialogEventStart> service = new UniqueNameService<>(newStart);
      // True when another HtmlDialogEventStart in the same parent process has the same name.
      if (service.isDuplicated())
      {
        HdEventStartRule.setUniqueName(newStart);
      }

      // Calls the GUID rule directly because the factory stops at this rule, so the GUID is not
      // reset anywhere else for this element.
      guidUpdater.getElementUpdater(oldStart).updateElement(newStart, context);
    };
  }
}
