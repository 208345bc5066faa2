/*
 * Exposes and validates the signal code of a wrapped signal-receiving process element, reading and
 * writing it directly on that element. validate runs the base validation and then
 * validateSignalCode against the element's current code. Macros are allowed only when the element
 * is a SignalBoundaryEvent. That same condition decides whether getVariables offers the "in" data
 * input variable or an empty array.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperElementWithAction;
import ch.veltavan.ivy.datawrapper.ISignalCodeInfo;
import ch.veltavan.ivy.process.model.element.event.SignalReceiverEvent;
import ch.veltavan.ivy.process.model.element.event.boundary.SignalBoundaryEvent;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Node info for the signal code of signal receiving elements.
 */
public class SignalCodeInfo extends NodeInfo<DataWrapperElementWithAction<? extends SignalReceiverEvent>>
        implements ISignalCodeInfo {

  /**
   * Shared zero-length result returned whenever macros are not allowed, so no new array is created
   * per call.
   */
  private static final Variable[] EMPTY_VARIABLES = new Variable[0];

  /**
   * Create a new instance of the signal code info with the provided data wrapper.
   * @param dw the data wrapper
   */
  public SignalCodeInfo(DataWrapperElementWithAction<? extends SignalReceiverEvent> dw) {
    super(dw);
  }

  @Override
  public SignalCode getSignalCode() {
    return getContainingDataWrapper().getElement().getSignalCode();
  }

  @Override
  public void setSignalCode(SignalCode signalCode) {
    getContainingDataWrapper().getElement().setSignalCode(signalCode);
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result) {
    super.validate(event, result);
    validateSignalCode(getSignalCode(), result);
  }

  @Override
  public void validateSignalCode(SignalCode signalCode, IvyValidationResult result) {
    // The two checks are independent, so a code that is both invalid and holds a forbidden macro
    // adds two errors.
    if (!signalCode.isValid()) {
      result.addValidationError("Specified signal code is not valid: {0}",
              new Object[] { signalCode.getValidationMessage() });
    }
    if (signalCode.hasMacro() && !areMacrosAllowed()) {
      result.addValidationError("Specified signal code must not contain macros: {0}",
              new Object[] { getMacroValidationMessage(signalCode) });
    }
  }

  /**
   * Reports where the first "<%=" marker starts in the raw code. For example, raw code "sig<%=x%>"
   * yields position 3.
   */
  private String getMacroValidationMessage(SignalCode signalCode) {
    int macroPos = signalCode.getRawCode().indexOf("<%=");
    return new StringBuilder("Invalid macro '<%=...%>' at position ").append(macroPos).append(" in '")
            .append(signalCode.getRawCode()).append("'.").toString();
  }

  @Override
  public boolean representsAspect(String aspect) {
    return Aspects.SIGNAL_CODE.equals(aspect);
  }

  @Override
  public boolean areMacrosAllowed() {
    // Only boundary signal events may use macros; any other signal receiver counts as a plain,
    // literal code.
    return getContainingDataWrapper().getElement() instanceof SignalBoundaryEvent;
  }

  @Override
  public Variable[] getVariables() {
    // Keeps only the data input variable whose name equals the IvyScript "in" variable name, so
    // macros can refer to "in" and nothing else.
    if (areMacrosAllowed()) {
      Variable[] dataInputVariables = getContainingDataWrapper().getActionInfo().getDataInputVariables();
      List<Variable> variables = Arrays.asList(dataInputVariables);
      variables = variables.stream().filter(isInVariable()).collect(Collectors.toList());
      return variables.toArray(new Variable[variables.size()]);
    }
    return EMPTY_VARIABLES;
  }

  private static Predicate<? super Variable> isInVariable() {
    return it -> it.getName().equals(IvyScriptProcessVariables.IN.getVariableName());
  }

}
