/*
 * Builds a one-line label for a sequence flow of the form "condition -> target name : type". Each
 * name is shortened to at most 40 characters, and a null or empty name drops its segment together
 * with its separator, while the type text from the supplied function always ends the label.
 */
package ch.veltavan.ivy.process.config.gateway.alternative;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

final class ConditionLabelProvider
{
  private final Function<NodeElement, String> typeNameFunction;
  /**
   * abbreviate counts the "..." within this width: a 50-character name becomes its first 37
   * characters plus "...".
   */
  private static final int MAX_TEXT_LENGTH = 40;

  ConditionLabelProvider(Function<NodeElement, String> typeNameFunction)
  {
    this.typeNameFunction = typeNameFunction;
  }

  /**
   * For a flow named "ok" leading to an element named "Check", the label is "ok -> Check : "
   * followed by the function's type text.
   */
  public String getText(SequenceFlow sequenceFlow)
  {
    StringBuilder label = new StringBuilder();
    appendShortConditionName(label, sequenceFlow);
    NodeElement target = sequenceFlow.getTarget();

    appendShortTargetElementName(label, target);
    appendTargetElementType(label, target);

    return label.toString();
  }

  private static void appendShortConditionName(StringBuilder label, SequenceFlow sequenceFlow)
  {
    String connectorName = sequenceFlow.getName();
    if (StringUtils.isNotEmpty(connectorName))
    {
      label.append(StringUtils.abbreviate(connectorName, MAX_TEXT_LENGTH));
      label.append(" -> ");
    }
  }

  private static void appendShortTargetElementName(StringBuilder label, NodeElement target)
  {
    String inscribedName = target.getName();
    if (StringUtils.isNotEmpty(inscribedName))
    {
      label.append(StringUtils.abbreviate(inscribedName, MAX_TEXT_LENGTH));
      label.append(" : ");
    }
  }

  private void appendTargetElementType(StringBuilder label, NodeElement target)
  {
    label.append(typeNameFunction.apply(target));
  }
}
