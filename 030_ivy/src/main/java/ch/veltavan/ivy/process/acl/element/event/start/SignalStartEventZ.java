/*
 * Maps a signal start event's output mappings, signal code and business-case attachment flag onto
 * aspects of the underlying ZObject.
 */
package ch.veltavan.ivy.process.acl.element.event.start;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.SignalCode;

public class SignalStartEventZ extends StartEventZ implements SignalStartEvent
{

  public SignalStartEventZ(ZObject object)
  {
    super(object);
  }

  @Override
  public MappingCode getOutput()
  {
    // Output is rebuilt from the action table and action code aspects that setOutput writes.
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.ACTION_TABLE)),
            findAspect(Aspects.ACTION_CODE));
  }

  @Override
  public void setOutput(MappingCode output)
  {
    setAspect(Aspects.ACTION_TABLE, MappingsConverter.toAspect(output.getMappings()));
    setAspect(Aspects.ACTION_CODE, output.getCode());
  }

  @Override
  public SignalCode getSignalCode()
  {
    // The code is wrapped from the raw aspect string as stored.
    return new SignalCode(findAspect(Aspects.SIGNAL_CODE));
  }

  @Override
  public void setSignalCode(SignalCode signalCode)
  {
    // A null code is rejected before the aspect is written.
    API.checkParameterNotNull(signalCode, "signalCode");
    setAspect(Aspects.SIGNAL_CODE, signalCode.getRawCode());
  }

  @Override
  public boolean shouldAttachToBusinessCase()
  {
    // Only a stored "true", in any letter case, attaches the event; a missing value reads as
    // false.
    return Boolean.valueOf(findAspect(Aspects.BUSINESS_CASE_ATTACHABLE));
  }

  @Override
  public void setAttachToBusinessCase(boolean attach)
  {
    setAspect(Aspects.BUSINESS_CASE_ATTACHABLE, Boolean.toString(attach));
  }
}
