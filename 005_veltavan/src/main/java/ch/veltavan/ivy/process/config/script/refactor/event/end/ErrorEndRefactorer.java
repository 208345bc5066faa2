/*
 * Rewrites the scripts held by an error end event. refactorSpecific runs two steps in order: first
 * the element's own script code against scriptModel, then the error expression inside its error
 * definition against causeModel. Both steps go through the shared visitor, passing getter and
 * setter references so it can read and replace each value.
 */
package ch.veltavan.ivy.process.config.script.refactor.event.end;

import ch.veltavan.ivy.process.config.event.error.ErrorEndConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ElementRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.event.end.value.ErrorDefinition;

public class ErrorEndRefactorer extends ElementRefactorer<ErrorEndConfigurator>
{
  public ErrorEndRefactorer(ErrorEndConfigurator configurator, ScriptRefactorVisitor visitor)
  {
    super(configurator, visitor);
  }

  @Override
  protected void refactorSpecific()
  {
    var element = configurator.getElement();
    refactorScriptCode(element);
    refactorErrorDefinition(element);
  }

  private void refactorScriptCode(ErrorEnd element)
  {
    visitor.refactorScript(
            element,
            ErrorEnd::getScriptCode, ErrorEnd::setScriptCode, configurator.scriptModel);
  }

  private void refactorErrorDefinition(ErrorEnd element)
  {
    // The method reference resolves by parameter type to the ErrorDefinition overload below, not
    // to this ErrorEnd method.
    visitor.refactorElement(
            element,
            ErrorEnd::getErrorDefinition, ErrorEnd::setErrorDefinition, this::refactorErrorDefinition);
  }

  private ErrorDefinition refactorErrorDefinition(ErrorDefinition errorDefinition)
  {
    // The error expression is refactored with causeModel rather than scriptModel, so it is handled
    // in a different model from the element's script code.
    return visitor.refactorScript(
            errorDefinition,
            ErrorDefinition::getErrorExpression, ErrorDefinition::setErrorExpression, configurator.causeModel);
  }
}
