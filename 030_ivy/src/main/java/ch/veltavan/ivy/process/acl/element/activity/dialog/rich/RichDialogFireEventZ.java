/*
 * Exposes a rich dialog fire-event activity's target event and parameter mappings through text
 * aspects of the wrapped ZObject. The event is split across two aspects: RICH_DIALOG_FIRE_EVENT
 * holds the signature and ACTION_DECL holds the parameter declaration. EventSignatureConverter
 * translates between them in both directions.
 */
package ch.veltavan.ivy.process.acl.element.activity.dialog.rich;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.activity.ActivityZ;
import ch.veltavan.ivy.process.acl.element.activity.value.dialog.rich.EventSignatureConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.activity.dialog.rich.RichDialogFireEvent;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.EventSignature;
import ch.veltavan.ivy.process.model.element.value.Mappings;

public class RichDialogFireEventZ extends ActivityZ implements RichDialogFireEvent
{
  public RichDialogFireEventZ(ZObject object)
  {
    super(object);
  }

  @Override
  public EventSignature getTargetEvent()
  {
    // Only the text before '(' is used from the signature aspect; the parameter's type and name
    // both come from ACTION_DECL.
    return EventSignatureConverter.createForEventAspects(
            findAspect(Aspects.RICH_DIALOG_FIRE_EVENT), 
            findAspect(Aspects.ACTION_DECL));
  }
  
  @Override
  public void setTargetEvent(EventSignature eventSignature)
  {
    setAspect(Aspects.RICH_DIALOG_FIRE_EVENT, EventSignatureConverter.toEventSignature(eventSignature));
    // An event without a parameter writes an empty ACTION_DECL, which the getter reads back as a
    // signature with no parameter.
    setAspect(Aspects.ACTION_DECL, EventSignatureConverter.toEventParam(eventSignature)); 
  }

  @Override
  public Mappings getParameterMappings()
  {
    return MappingsConverter.fromActionTableScript(findAspect(Aspects.ACTION_TABLE));
  }

  @Override
  public void setParameterMappings(Mappings paramMappings)
  {
    setAspect(Aspects.ACTION_TABLE, MappingsConverter.toAspect(paramMappings));
  }

}
