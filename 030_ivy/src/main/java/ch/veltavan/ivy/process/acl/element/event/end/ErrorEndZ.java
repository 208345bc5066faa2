/*
 * An end event that raises an error. Its error definition is kept in two aspects, the error
 * expression and the error code, and its script code is kept in the action code aspect.
 */
package ch.veltavan.ivy.process.acl.element.event.end;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.event.end.value.ErrorDefinition;

public class ErrorEndZ extends ProcessElementZ implements ErrorEnd {

  public ErrorEndZ(ZObject object) {
    super(object);
  }

  @Override
  public ErrorDefinition getErrorDefinition() {
    // The definition is rebuilt from the raw expression and the raw code on each call.
    return new ErrorDefinition(
            findAspect(Aspects.ERROR_EXPR),
            findAspect(Aspects.ERROR_CODE));
  }

  @Override
  public void setErrorDefinition(ErrorDefinition errorDefinition) {
    // A null definition is rejected before either aspect is written; the expression is then
    // written before the code.
    API.checkParameterNotNull(errorDefinition, "errorDefinition");
    setAspect(Aspects.ERROR_EXPR, errorDefinition.getErrorExpression().getRawExpression());
    setAspect(Aspects.ERROR_CODE, errorDefinition.getErrorCode().getRawCode());
  }

  @Override
  public String getScriptCode() {
    return findAspect(Aspects.ACTION_CODE);
  }

  @Override
  public void setScriptCode(String code) {
    setAspect(Aspects.ACTION_CODE, code);
  }

}
