/*
 * Maps an error start event's output mappings and error code onto aspects of the underlying
 * ZObject.
 */
package ch.veltavan.ivy.process.acl.element.event.start;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class ErrorStartEventZ extends StartEventZ implements ErrorStartEvent
{

  public ErrorStartEventZ(ZObject object)
  {
    super(object);
  }

  @Override
  public MappingCode getOutput()
  {
    // Output is rebuilt from the action table and action code aspects, the same pair that
    // setOutput writes.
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
  public ErrorCode getErrorCode()
  {
    return new ErrorCode(findAspect(Aspects.ERROR_CODE));
  }

  @Override
  public void setErrorCode(ErrorCode errorCode)
  {
    // A null code is rejected before any aspect changes; the raw code string is then stored as is.
    API.checkParameterNotNull(errorCode, "errorCode");
    setAspect(Aspects.ERROR_CODE, errorCode.getRawCode());
  }
}
