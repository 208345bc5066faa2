package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.parameter.ParameterElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.LogicMappingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is usually used to set the value for LogicBrowser as a logic or display it on DataLogicBrowser 
 */
public class SelectedLogicElement
{
  private final List<ParameterElement> fParameterElements;
  private final Object fSelectedLogic;
  private boolean fIsStartMethod;

  /**
   * Creates a new {@link SelectedLogicElement} instance.
   * @param selectedLogic
   * @param parameterElements
   */
  public SelectedLogicElement(Object selectedLogic, List<ParameterElement> parameterElements)
  {
    fSelectedLogic = selectedLogic;
    fParameterElements = new ArrayList<>();
    // The caller's list is copied, so later changes to it do not reach this element. The list
    // itself must not be null.
    if (!parameterElements.isEmpty())
    {
      fParameterElements.addAll( parameterElements );
    }
  }

  /**
   * Get the logic element name
   * @return {@link String}
   */
  public String getName()
  {
    // Keeps the text before the last "(", e.g. "save(String)" gives "save". Text without "(" comes
    // back whole.
    return StringUtils.substringBeforeLast(fSelectedLogic.toString(), "(");
  }

  /**
   * Get the parameters of logic element
   * @return {@link List<ParameterElement>}
   */
  public List<ParameterElement> getParameterElements()
  {
    return fParameterElements;
  }

  /**
   * Set that logic element is start event
   * @param isStartMethod
   */
  public void setStartMethod(boolean isStartMethod)
  {
    fIsStartMethod = isStartMethod;
  }

  /**
   * Get selected logic
   * @return {@link Object}
   */
  public Object getSelectedLogic()
  {
    return fSelectedLogic;
  }

  /**
   * @return {@link String}
   */
  @Override
  public String toString()
  {
    // A start method without parameters is shown by its name only, with no parentheses.
    if (fIsStartMethod && fParameterElements.isEmpty())
    {
      return getName();
    }
    // Drops the text from the last ":" on before the parameter list is rewritten.
    String logicName = StringUtils.substringBeforeLast(fSelectedLogic.toString(), ":");
    // Replaces everything between the first "(" and the last ")" with the current values, e.g.
    // "save(String a)" with value "x" becomes "save(x)".
    logicName = StringUtils.overlay(logicName, buildParametersString(),
            logicName.indexOf("(") + 1, logicName.lastIndexOf(")"));
    if (fIsStartMethod)
    {
      return logicName;
    }
    // Only non-start logic goes through LogicMappingUtil.getExpression.
    return LogicMappingUtil.getExpression(logicName);
  }

  private String buildParametersString()
  {
    List<String> parameterValues = fParameterElements.stream()
            .map(ParameterElement::getValue)
            .collect(Collectors.toList()); 
    // No parameters gives an empty string, so the parentheses stay empty.
    return StringUtils.join(parameterValues, ", ");
  }
}
