package ch.veltavan.ivy.process.model.connector;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;

import java.util.Optional;

/**
 * Connection along which a process runs from one element to the next. It may carry a condition and
 * maps the data of the source element into a variable of the target element.
 */
public interface SequenceFlow extends Connector {

  /**
   * end of this flow
   * @return end of this flow
   */
  @Override
  public NodeElement getTarget();

  /**
   * condition under which the process takes this flow (used after an alternative)
   * @return the condition script
   */
  public String getCondition();

  /**
   * @param condition the new condition script
   */
  public void setCondition(String condition);

  /**
   * @return name of the variable of the target element that receives the data
   */
  public String getTargetVariableName();

  /**
   * @param variableName name of the variable of the target element that receives the data
   */
  public void setTargetVariableName(String variableName);

  /**
   * @return name of the variable (or expression) of the source element whose data is passed on
   */
  public String getSourceVariableName();

  /**
   * @param variableName name of the variable of the source element whose data is passed on
   */
  public void setSourceVariableName(String variableName);

  /**
   * @param embeddedEvent an event of an embedded sub process
   * @return whether this flow starts or ends at the given embedded event
   */
  public boolean isConnnectedTo(EmbeddedEvent embeddedEvent);

  /**
   * @return the event of the embedded sub process this flow starts at, if any
   */
  public Optional<EmbeddedEvent> getEmbeddedSource();

  /**
   * @return the event of the embedded sub process this flow ends at, if any
   */
  public Optional<EmbeddedEvent> getEmbeddedTarget();
}
