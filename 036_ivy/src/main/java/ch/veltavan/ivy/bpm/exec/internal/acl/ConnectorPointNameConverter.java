package ch.veltavan.ivy.bpm.exec.internal.acl;

import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Converts process model connector names into engine model names.
 * <p>
 * <b>Explanation:</b>
 * <p>
 * In in flows, we differentiate between named and un-named variables. A named
 * variable is one which is explicitly specified with a name. If no name is
 * specified, 'in' is used as a default variable name for the very first in
 * variable of a node. Additionally, if a node has more than one in variable,
 * these in variables are automatically numbered.
 * </p>
 * <p>
 * An explicitly specified variable name is also the resulting variable name.
 * Output names are taken from numbered "out" variables, from the condition of a
 * task switch gateway output or else from the ordinal of the outgoing flow.
 */
class ConnectorPointNameConverter
{

  /**
   * Matches the whole condition, with optional whitespace around each token. Group 1 is the text
   * between the quotes, e.g. ivp == "start.ivp" yields start.ivp.
   */
  private static final Pattern TASK_SWITCH_GATEWAY_OUTPUT_CONDITION_PATTERN = Pattern.compile("\\s*ivp\\s*==\\s*\"(.+)\"\\s*");

  static InputName mapProcessModelInToEngineModelInputName(SequenceFlow flow)
  {
    var targetVariableName = flow.getTargetVariableName();
    if (StringUtils.isNotEmpty(targetVariableName))
    {
      return new InputName(targetVariableName);
    }

    // Unnamed inputs are numbered by the flow's 1-based position in the target's incoming list. A
    // flow absent from that list gets 0.
    var targetOrdinal = getTargetOrdinal(flow);
    return new InputName("in", targetOrdinal);
  }

  private static int getTargetOrdinal(SequenceFlow sequenceFlow)
  {
    var targetNode = sequenceFlow.getTarget();
    var inFlows = targetNode.getIncoming();
    return inFlows.indexOf(sequenceFlow) + 1;
  }

  static OutputName mapProcessModelOutToEngineModelOutputName(SequenceFlow flow)
  {
    var sourceVariableName = flow.getSourceVariableName();
    // An explicit numbered name wins over both the gateway condition and the ordinal. Any name
    // longer than "out" that starts with it counts, such as "out2" or "outX". A bare "out" falls
    // through.
    if (isNumberedOutputVariable(sourceVariableName))
    {
      return new OutputName(sourceVariableName);
    }
    if (isTaskSwitchGatewayOutput(flow))
    {
      return new OutputName(getTaskSwitchGatewayOutputName(flow));
    }

    var sourceOrdinal = getSourceOrdinal(flow);
    return new OutputName("out", sourceOrdinal);
  }

  private static boolean isTaskSwitchGatewayOutput(SequenceFlow flow)
  {
    // This derives the full name, so a task switch gateway flow with a blank or malformed
    // condition throws here already.
    return getTaskSwitchGatewayOutputName(flow) != null;
  }

  private static String getTaskSwitchGatewayOutputName(SequenceFlow flow)
  {
    if (!(flow.getSource() instanceof TaskSwitchGateway))
    {
      return null;
    }
    String condition = flow.getCondition();
    // A blank condition on a gateway output is an error; it never falls back to the ordinal.
    if (StringUtils.isBlank(condition))
    {
      throw new IllegalStateException("Missing condition (outCond) on task switch gateway output arc");
    }
    Matcher matcher = TASK_SWITCH_GATEWAY_OUTPUT_CONDITION_PATTERN.matcher(condition);
    // is condition string supported? e.g. 'ivp == "a "'
    if (!matcher.matches())
    {
      throw new IllegalStateException(
              "Condition (outCond) '" + condition + "' on task switch gateway output arc has wrong format");
    }
    String taskIdStr = matcher.group(1);
    TaskIdentifier taskId = TaskIdentifier.createFromLinkName(taskIdStr);
    // The engine output name is "out" followed by the task identifier's raw form.
    return "out" + taskId.getRawIdentifier();
  }

  static boolean isNumberedOutputVariable(String outputVariableName)
  {
    return outputVariableName.startsWith("out") //
            && outputVariableName.length() > "out".length();
  }

  static int getSourceOrdinal(SequenceFlow sequenceFlow)
  {
    var sourceNode = sequenceFlow.getSource();
    var outgoingFlows = sourceNode.getOutgoing();
    // The ordinal is 1-based, as for inputs, so the second outgoing flow maps to out 2.
    return outgoingFlows.indexOf(sequenceFlow) + 1;
  }

}
