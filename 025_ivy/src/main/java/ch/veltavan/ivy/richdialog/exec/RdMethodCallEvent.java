/*
 * Event describing a call of a rich dialog method, carrying the method description, the input
 * tuple checked at construction, an output tuple set later and a MethodState. Regular calls check
 * argument count and null permission for inputs and outputs, start calls check nothing, and only
 * regular calls hold resume data. The state goes from INVOKED, optionally through SUSPENDED and
 * RESUMED via push and pop of resume data, to FINISHED in setResults and RESULTS_CONSUMED in
 * consumeResults.
 */
package ch.veltavan.ivy.richdialog.exec;

import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.exec.restricted.AbstractRdEvent;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.restricted.resume.IResumeDataHolder;
import ch.veltavan.ivy.scripting.restricted.resume.IvyScriptResumeData;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public abstract class RdMethodCallEvent extends AbstractRdEvent {

  public static class RdRegularMethodCallEvent extends RdMethodCallEvent implements IResumeDataHolder {

    private static final long serialVersionUID = 1L;

    private IvyScriptResumeData _fResumeInformation;

    private boolean _fWasSuspended;

    public RdRegularMethodCallEvent(IRdMethodDesc methodDesc, Tuple inputArguments, Object sourceElement) {
      super(methodDesc, inputArguments, sourceElement);
    }

    @Override
    protected void verifyArgs(List<IRdMethodParameterDesc> paramDescriptions, Tuple arguments)
            throws IllegalArgumentException {
      assert arguments != null : "Parameter arguments must not be null";

      // check there are as many arguments as parameters
      if (arguments.getTupleType().getMemberCount() != paramDescriptions.size()) {
        throw new IllegalArgumentException(
                "Number of actual arguments does not fit number of required parameters");
      }

      // check that null is only passed where the parameter permits it
      for (int i = 0; i < paramDescriptions.size(); i++) {
        IRdMethodParameterDesc paramDesc = paramDescriptions.get(i);
        Object arg = arguments.get(i);
        // A null argument is accepted only when its parameter description permits null; the index
        // in the message is zero-based.
        if (arg == null && !paramDesc.isNullPermitted()) {
          throw new IllegalArgumentException("Argument <" + i
                  + "> has non-permitted value <null>");
        }
      }
    }

    public boolean wasSuspended() {
      return _fWasSuspended;
    }

    public void pushResumeData(IvyScriptResumeData resumeInformation) throws IllegalStateException {
      // Resume data is a single slot: pushing twice without a pop in between throws, so each
      // suspension must be resumed before the next one.
      if (_fResumeInformation != null) {
        throw new IllegalStateException("Resume data is already set");
      }
      fState = MethodState.SUSPENDED;
      // This flag is not cleared by popResumeData, so wasSuspended stays true after the call has
      // resumed.
      _fWasSuspended = true;
      _fResumeInformation = resumeInformation;
    }

    public IvyScriptResumeData popResumeData() throws IllegalStateException {
      if (_fResumeInformation == null) {
        throw new IllegalStateException("No resume data available");
      }
      // Popping moves the state to RESUMED and empties the slot, so a second pop without a new
      // push throws.
      fState = MethodState.RESUMED;
      IvyScriptResumeData resumeInformation = _fResumeInformation;
      _fResumeInformation = null;
      return resumeInformation;
    }

    /**
     * Unlike pop, peeking leaves both the slot and the state unchanged and returns null when
     * nothing is held.
     */
    public IvyScriptResumeData peekResumeData() {
      return _fResumeInformation;
    }

  }

  public static class RdStartMethodCallEvent extends RdMethodCallEvent {

    private static final long serialVersionUID = 1L;

    public RdStartMethodCallEvent(IRdMethodDesc methodDesc, Tuple inputArguments, Object sourceElement) {
      super(methodDesc, inputArguments, sourceElement);
    }

    @Override
    protected void verifyArgs(List<IRdMethodParameterDesc> paramDescriptions, Tuple arguments)
            throws IllegalArgumentException {
      // verification has no functionality for start method calls
    }

  }

  /**
   * States that event can have.
   */
  public enum MethodState {
    INVOKED, SUSPENDED, RESUMED, FINISHED, RESULTS_CONSUMED
  }

  private static final long serialVersionUID = 1L;
  /**
   * Description of method called.
   */
  private IRdMethodDesc fMethodDesc;
  /**
   * List of arguments for the methods
   */
  protected Tuple fInputArguments;
  /**
   * The output values (one per out parameter)
   */
  protected Tuple fOutputArguments;
  /**
   * Current state of the method event
   */
  protected MethodState fState;

  protected RdMethodCallEvent(IRdMethodDesc methodDesc, Tuple inputArguments, Object sourceElement) {
    super(methodDesc, sourceElement);

    // Verification runs inside the superclass constructor, so a subclass override must not rely on
    // its own fields, which are not yet initialized at this point.
    verifyArgs(methodDesc.getInputParameterDescriptions(), inputArguments);

    fInputArguments = inputArguments;
    fMethodDesc = methodDesc;
    fState = MethodState.INVOKED;
  }

  protected abstract void verifyArgs(List<IRdMethodParameterDesc> paramDescriptions, Tuple arguments)
          throws IllegalArgumentException;

  public String getMethodName() {
    return fMethodDesc.getName();
  }

  public Tuple getInputArguments() {
    return fInputArguments;
  }

  /**
   * 
   * @param pos
   * @return the value of the argument with the specified index or <code>null</code> if no argument exists
   *          at the specified index
   */
  public Object getInputArgument(int pos) {
    // Indexes that are negative or past the tuple's member count yield null rather than an
    // exception; with two members, pos 2 returns null.
    if (pos >= 0 && pos < fInputArguments.getTupleType().getMemberCount()) {
      return fInputArguments.get(pos);
    }
    return null;
  }

  public IRdMethodDesc getMethodDescription() {
    return fMethodDesc;
  }

  public void setResults(Tuple resultValues) throws IllegalArgumentException {
    // Results can be set only while no output tuple is held; because consumeResults clears it,
    // results may be set again after they were consumed.
    if (fOutputArguments != null) {
      throw new IllegalStateException("Method results are already set");
    }

    // Outputs go through the same verifyArgs as the inputs, but are checked against the output
    // parameter descriptions.
    verifyArgs(fMethodDesc.getOutputParameterDescriptions(), resultValues);

    fOutputArguments = resultValues;
    fState = MethodState.FINISHED;
  }

  public Tuple consumeResults() {
    // Consuming hands over the output tuple and clears it; a second call returns null and still
    // marks RESULTS_CONSUMED.
    fState = MethodState.RESULTS_CONSUMED;
    Tuple results = fOutputArguments;
    fOutputArguments = null;
    return results;
  }

  public MethodState getState() {
    return fState;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (obj instanceof RdMethodCallEvent) {
      RdMethodCallEvent otherEvent = (RdMethodCallEvent) obj;
      // Equality and hash code include the current state, so the same call compares unequal to an
      // earlier snapshot once its state changes, and its hash changes as well.
      return new EqualsBuilder().append(fMethodDesc, otherEvent.fMethodDesc).append(fInputArguments,
              otherEvent.fInputArguments).append(fState, otherEvent.fState).isEquals();
    }
    return false;
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(fMethodDesc).append(fInputArguments).append(fState).toHashCode();
  }

  @Override
  public final String toString() {
    return getMethodName() + "(" + getInputArguments() + ")";
  }
}
