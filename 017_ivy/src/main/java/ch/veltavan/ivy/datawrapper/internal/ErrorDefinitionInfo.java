/*
 * Exposes the error definition of an error end element: get and set go straight to the wrapped
 * element. Validation runs the base checks and then checks the definition's error code and error
 * expression. The three checks are independent, so one definition can produce a warning and
 * several errors together. The info answers for both the error code and error expression aspects.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperErrorEnd;
import ch.veltavan.ivy.datawrapper.IErrorDefinitionInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.end.value.ErrorDefinition;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

public class ErrorDefinitionInfo extends ActionBaseInfo implements IErrorDefinitionInfo {

   public ErrorDefinitionInfo(DataWrapperErrorEnd dw) {
      super(dw);
   }

   @Override
   public ErrorDefinition getDefinition() {
      // The cast matches the DataWrapperErrorEnd type that the constructor accepts.
      return ((DataWrapperErrorEnd)getContainingDataWrapper()).getElement().getErrorDefinition();
   }

   @Override
   public void setDefinition(ErrorDefinition definition) {
      ((DataWrapperErrorEnd)getContainingDataWrapper()).getElement().setErrorDefinition(definition);
   }

   /**
    * The definition lives on the element, so there is nothing to copy back.
    */
   @Override
   public void updateElement(IProcessConfigurator configurator) {
      // nothing to do here
   }

   @Override
   public boolean updateOutDecl() {
      return false;
   }

   @Override
   public void validate(IvyValidationEvent event, IvyValidationResult result) {
     super.validate(event, result);
     validateDefinition(getDefinition(), result);
   }

  @Override
  public void validateDefinition(ErrorDefinition definition, IvyValidationResult result) {
    // A null definition is rejected before any of the checks below run.
    API.checkParameterNotNull(definition, "definition");

    // The default thrown error code only warns, since 'undefined' is used in its place.
    if (definition.getErrorCode().isDefaultThrownError()) {
      result.
        addValidationWarning(
                "No custom Error Code specified on Error End element. 'undefined' will be used.");
    }
    // An error is reported only when both the code and the expression are empty; either one on its
    // own is enough.
    if (definition.getErrorCode().isEmpty() && definition.getErrorExpression().isEmpty()) {
      result.
        addValidationError("Either an 'Error Code' or an 'Error Object' must be set.");
    }
    // Reported in addition to the checks above, with the code's own validation message filling the
    // {0} placeholder.
    if (!definition.getErrorCode().isValid()) {
      result.
        addValidationError(
                "Specified error code is not valid: {0}",
                definition.getErrorCode().getValidationMessage());
    }
  }

   @Override
   public boolean representsAspect(String aspect) {
      // True for ERROR_EXPR or ERROR_CODE; every other aspect is false.
      if(Aspects.ERROR_EXPR.equals(aspect)
            ||
         Aspects.ERROR_CODE.equals(aspect)) {
         return true;
      }
      return false;
   }

}
