package ch.veltavan.ivy.bpm.exec.internal.acl;

import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts a sequence flow (left- and right-side variable name) to the
 * internal input and output point name.
 *
 */
public class ConnectorPointNameConverter
{
  /**
   * Matches conditions like ivp == "x", with optional whitespace around each token. Group 1
   * captures the quoted text, which must not be empty.
   */
  private static final Pattern TASK_SWITCH_GATEWAY_OUTPUT_CONDITION_PATTERN = Pattern.compile("\\s*ivp\\s*==\\s*\"(.+)\"\\s*");

  /**
   * Returns the input name (depending on the sequence flow and the real
   * target process element):
   * <ul>
   * <li>If the sequence flow has a target variable name, utilize this
   * name.</li>
   * <li>If the sequence flow has no target variable name (therefore
   * regular variable), let's generate the new input name directly depending
   * to which input (ordinal) the sequence flow is connected to.</li>
   * </ul>
   *
   * @param flow sequence flow (in the process model)
   * @return input name (in the new engine model)
   */
  public static InputName mapProcessModelInToEngineModelInputName(SequenceFlow flow)
  {
    String inputVariableName = flow.getTargetVariableName();
    // A null or empty target name falls through to the ordinal-based name.
    if (StringUtils.isNotEmpty(inputVariableName))
    {
      return new InputName(inputVariableName);
    }
    
    // No variable name set at the target side. Find new in-point name:
    int sourceOrdinal = getTargetOrdinal(flow);
    return new InputName("in", sourceOrdinal);
  }

  private static int getTargetOrdinal(SequenceFlow sequenceFlow) {
    NodeElement target = sequenceFlow.getTarget();
    List<SequenceFlow> incoming = target.getIncoming();
    // Ordinals are 1-based, so the second incoming flow gives "in" with ordinal 2. A flow missing
    // from the target's incoming list gives 0.
    return incoming.indexOf(sequenceFlow) + 1;
  }
  
  /**
   * Returns the output name (depending on the sequence flow and the real
   * source process element):
   * <ul>
   * <li>If the sequence flow has a source variable name with "out"
   * prefix (predefined), utilize this name.</li>
   * <li>If the sequence flow has no variable name or a regular variable,
   * let's generate the new output name directly depending to which
   * output (ordinal) the sequence flow is connected to.</li>
   * </ul>
   *
   * @param flow sequence flow (in the process model)
   * @return output name (in the new engine model)
   */
  public static OutputName mapProcessModelOutToEngineModelOutputName(SequenceFlow flow)
  {
    String outputVariableName = flow.getSourceVariableName();
    // This is checked before the gateway case, so a source name such as "out2" wins even when the
    // source is a task switch gateway.
    if (isNumberedOutputVariable(outputVariableName)) // Predefined number appended (e.g. "out1", "out2", ...)
    {
      return new OutputName(outputVariableName);
    }
    else if (isTaskSwitchGatewayOutput(flow))
    {
      return new OutputName(getTaskSwitchGatewayOutputName(flow));
    }

    // Find new out-point name:
    int sourceOrdinal = getSourceOrdinal(flow);
    return new OutputName("out", sourceOrdinal);
  }


  private static boolean isTaskSwitchGatewayOutput(SequenceFlow flow)
  {
    // The condition is parsed here and parsed again by the caller, so a bad condition already
    // throws at this check.
    if (getTaskSwitchGatewayOutputName(flow) != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns null only when the source is not a TaskSwitchGateway. For a gateway, a blank or badly
   * formatted condition throws IllegalStateException instead.
   */
  private static String getTaskSwitchGatewayOutputName(SequenceFlow flow)
  {
    if (!(flow.getSource() instanceof TaskSwitchGateway))
    {
      return null;
    }

    String condition = flow.getCondition();

    if (StringUtils.isBlank(condition))
    {
      throw new IllegalStateException("Missing condition (outCond) on task switch gateway output arc");
    }

    Matcher matcher = TASK_SWITCH_GATEWAY_OUTPUT_CONDITION_PATTERN.matcher(condition);
    if (!matcher.matches())
    {
      throw new IllegalStateException("Condition (outCond) '" + condition + "' on task switch gateway output arc has wrong format");
    }
    String taskIdStr = matcher.group(1);
    TaskIdentifier taskId = TaskIdentifier.createFromLinkName(taskIdStr);
    return "out" + taskId.getRawIdentifier();
  }

  /**
   * Checks if the variable name is an output variable (e.g. "out1", "out2", ...).
   * This is the case if the variable name starts with "out" and is longer than "out".
   *
   * @param outputVariableName e.g. "out1"
   * @return true if the variable name starts with "out" followed by at least one more character
   */
  public static boolean isNumberedOutputVariable(String outputVariableName)
  {
    // Only the prefix and length are checked. "outA" qualifies just like "out1", while "out" alone
    // does not.
    if (outputVariableName.startsWith("out") && outputVariableName.length() > "out".length())
    {
      return true;
    }
    return false;
  }
  
  public static int getSourceOrdinal(SequenceFlow sequenceFlow)
  {
    NodeElement source = sequenceFlow.getSource();
    List<SequenceFlow> outgoing = source.getOutgoing();
    // Same 1-based rule for outputs: the third outgoing flow gives ordinal 3, and a flow not in
    // the list gives 0.
    return outgoing.indexOf(sequenceFlow) + 1;
  }
}
