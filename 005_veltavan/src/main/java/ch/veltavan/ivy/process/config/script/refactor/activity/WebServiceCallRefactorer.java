/*
 * Refactors the scripts of a web service call: the call's property mappings and the parameter
 * mappings of its operation. The two parts use separate script models,
 * propertiesMappingScriptModel and parameterMappingScriptModel, and each is refactored through
 * ScriptRefactorVisitor with a getter/setter pair.
 */
package ch.veltavan.ivy.process.config.script.refactor.activity;

import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ElementRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;

public class WebServiceCallRefactorer extends ElementRefactorer<WebServiceCallConfigurator>
{

  public WebServiceCallRefactorer(WebServiceCallConfigurator configurator, ScriptRefactorVisitor visitor)
  {
    super(configurator, visitor);
  }
  
  @Override
  protected void refactorSpecific()
  {
    WebServiceCall element = configurator.getElement();
    // Properties and operation are refactored independently of each other.
    refactorProperties(element);
    refactorOperation(element);
  }
  
  private void refactorProperties(WebServiceCall element)
  {
    visitor.refactorMappings(
            element, 
            WebServiceCall::getProperties,
            WebServiceCall::setProperties,
            configurator.propertiesMappingScriptModel
    );
  }
  
  private void refactorOperation(WebServiceCall element)
  {
    // The operation is read from the element, its parameters are refactored, and the result is
    // stored back through setOperation.
    visitor.refactorElement(
            element, 
            WebServiceCall::getOperation,
            WebServiceCall::setOperation,
            this::refactorOperation
    );
  }

  private Operation refactorOperation(Operation operation)
  {
    // Only the operation's parameter mappings are refactored; the rest of the operation is passed
    // on unchanged.
    return visitor.refactorMappings(
            operation, 
            Operation::getParameters,
            Operation::setParameters,
            configurator.parameterMappingScriptModel
    );
  }

}
