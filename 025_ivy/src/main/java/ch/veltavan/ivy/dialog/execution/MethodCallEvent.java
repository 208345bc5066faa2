package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.dialog.execution.restricted.AbstractEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.objects.Tuple;

import java.util.EventObject;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Event that notifies that a certain method call has been executed.
 */
public abstract class MethodCallEvent extends AbstractEvent
{
  private final IUdMethodDesc methodDesc;
  protected final Tuple inputArguments;
  protected Tuple outputArguments;
  /**
   * Moves from INVOKED to FINISHED through setResults, and then to RESULTS_CONSUMED through
   * consumeResults.
   */
  protected MethodState methodState;

  /**
   * State that is possible for a method call that has a return value
   */
  public enum MethodState
  {
    INVOKED, FINISHED, RESULTS_CONSUMED
  }

  /**
   * verifyArgs is called here before any field of this class or of a subclass is assigned, so
   * implementations must rely only on their parameters.
   */
  protected MethodCallEvent(IUdMethodDesc methodDesc, Tuple inputArguments, Object source)
  {
    super(methodDesc, source);
    verifyArgs(methodDesc.getInputParameterDescriptions(), inputArguments);

    this.inputArguments = inputArguments;
    this.methodDesc = methodDesc;
    this.methodState = MethodState.INVOKED;
  }

  protected abstract void verifyArgs(List<IUdMethodParameterDesc> paramDescriptions, Tuple arguments);

  /**
   * Gets the name of the method that was invoked
   * 
   * @return the name of the method that was invoked
   */
  public String getMethodName()
  {
    return methodDesc.getName();
  }

  /**
   * Gets the input arguments of the method
   * 
   * @return the input arguments of the method
   */
  public Tuple getInputArguments()
  {
    return inputArguments;
  }

  /**
   * Positions out of range return null instead of throwing. With two members, -1 and 2 both give
   * null.
   */
  public Object getInputArgument(int pos)
  {
    if (pos < 0 || pos >= inputArguments.getTupleType().getMemberCount())
    {
      return null;
    }
    return inputArguments.get(pos);
  }

  /**
   * Gets a description of the invoked method
   * 
   * @return a description of the invoked method
   */
  public IUdMethodDesc getMethodDescription()
  {
    return methodDesc;
  }

  /**
   * Sets the result values of the method call
   * 
   * @param resultValues the result values of the method call
   */
  public void setResults(Tuple resultValues)
  {
    // Results can be set only once while unconsumed. consumeResults clears them, which allows
    // setResults again and sets the state back to FINISHED.
    if (outputArguments != null)
    {
      throw new IllegalStateException("Method results are already set");
    }
    verifyArgs(methodDesc.getOutputParameterDescriptions(), resultValues);
    outputArguments = resultValues;
    methodState = MethodState.FINISHED;
  }

  /**
   * Consumes the result values of the method call and sets the state to <tt>RESULTS_CONSUMED</tt>
   * 
   * @return the result values of the method call
   */
  public Tuple consumeResults()
  {
    // A second call returns null. The state becomes RESULTS_CONSUMED even if no results were ever
    // set.
    methodState = MethodState.RESULTS_CONSUMED;
    Tuple results = outputArguments;
    outputArguments = null;
    return results;
  }

  public MethodState getState()
  {
    return methodState;
  }

  /**
   * Equality covers the description, the inputs and the state, but not the outputs or the source.
   * Because the state changes, the hash code changes too, so events should not stay in hash-based
   * collections across setResults or consumeResults.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof MethodCallEvent)
    {
      MethodCallEvent otherEvent = (MethodCallEvent) obj;
      return new EqualsBuilder()
              .append(methodDesc, otherEvent.methodDesc)
              .append(inputArguments, otherEvent.inputArguments)
              .append(methodState, otherEvent.methodState)
              .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(methodDesc).append(inputArguments).append(methodState)
            .toHashCode();
  }

  @Override
  public final String toString()
  {
    return getMethodName() + "(" + getInputArguments() + ")";
  }

  /**
   * Event that notifies that a certain method call has been executed.
   */
  public static class RegularMethodCallEvent extends MethodCallEvent
  {
    public RegularMethodCallEvent(IUdMethodDesc methodDesc, Tuple inputArguments, Object source)
    {
      super(methodDesc, inputArguments, source);
    }

    @Override
    protected void verifyArgs(List<IUdMethodParameterDesc> paramDescriptions, Tuple arguments)
    {
      // Only the argument count is checked, not the argument types.
      if (arguments.getTupleType().getMemberCount() != paramDescriptions.size())
      {
        throw new IllegalArgumentException(
                "Number of actual arguments does not fit number of required parameters");
      }
    }
  }

  /**
   * Not a MethodCallEvent: it has no state or results and only carries the start call signature
   * and its inputs.
   */
  public static class StartMethodCallEvent extends EventObject
  {
    private final Tuple inputArguments;
    private final CallSignature signature;

    public StartMethodCallEvent(CallSignature signature, Tuple inputArguments, Object source)
    {
      super(source);
      this.inputArguments = inputArguments;
      this.signature = signature;
    }

    /**
     * Gets the name of the method that was invoked
     *
     * @return the name of the method that was invoked
     */
    public String getMethodName()
    {
      return signature.getName();
    }

    /**
     * Gets the input arguments of the method
     *
     * @return the input arguments of the method
     */
    public Tuple getInputArguments()
    {
      return inputArguments;
    }
  }
}
