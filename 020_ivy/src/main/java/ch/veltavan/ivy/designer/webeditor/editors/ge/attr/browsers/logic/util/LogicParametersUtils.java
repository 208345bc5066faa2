package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.util;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.ParameterExtractor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.parameter.ParameterElement;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class to provide helper methods to interpret
 * method expressions.
 * @see ILogicBrowserConstants
 *
 */
public final class LogicParametersUtils
{
  private LogicParametersUtils()
  {
    // internal to disabled default public constructor
  }

  /**
   * Extracts all parameters from a method expression.
   * Expects method structure e.g. method(arg0,arg1,...) creates a 
   * parameter string with arg0,arg1,...
   * Nested methods brackets are kept in the parameter string e.g. a(b(c),d) results in b(c),d
   * @param expressionContent the expression content from where to extract.
   * @return the parameters extracted from the method expression.
   */
  public static String extractParameterString(String expressionContent)
  {
    if (expressionContent == null)
    {
      return null;
    }
    int start = expressionContent.indexOf(ILogicBrowserConstants.OPEN_BRACKET);
    if (start != -1)
    {
      // Pairs the first "(" with the last ")", which is what keeps nested brackets inside the
      // result.
      int end = expressionContent.lastIndexOf(ILogicBrowserConstants.CLOSE_BRACKET);
      // Empty brackets, a missing ")" or a ")" before "(" all give null, e.g. "m()" gives null, as
      // does "m(".
      if (end > start + 1)
      {
        return expressionContent.substring(start + 1, end).trim();
      }
    }
    return null;
  }

  /**
   * Counts method parameters e.g. parameterX,parameterY
   * @param expression method expression to test for number of parameters
   */
  public static int countParametersInMethod(String expression)
  {
    List<String> tokens = extractToParameters(expression);
    return tokens.size();
  }

  /**
   * extract the parameters from the given string
   * @param expression the method expression
   * @return the list of parameters
   */
  private static List<String> extractToParameters(String expression)
  {
    String parametersString = extractParameterString(expression);
    List<String> logicParameterExtractor = ParameterExtractor.extract(parametersString);
    return logicParameterExtractor;
  }

  /**
   * Counts method parameters of a method signature e.g. void method(int arg0,int arg1)
   * @param methodSignature method signature to test for parameters
   */
  public static int countArgumentsInMethodSignature(String methodSignature)
  {
    String paramString = extractParameterString(methodSignature);
    // A null or whitespace-only parameter string means no arguments.
    if (StringUtils.isBlank(paramString))
    {
      return 0;
    }
    // Every comma counts, including commas inside nested brackets, e.g. "void m(int a, int b)"
    // gives 1 + 1 = 2.
    return StringUtils.countMatches(paramString, ILogicBrowserConstants.COMMA) + 1;
  }

  /**
   * Creates parameter elements for the input parameters of a method,
   * with empty content for each parameter.
   *
   * @param method to be parsed
   *
   * @return the list of parameter elements from the given method.
   */
  public static List<ParameterElement> createEmptyParameterElements(IUdMethodDesc method)
  {
    // One entry per declared input parameter, in declared order, each with empty content; the
    // returned list is unmodifiable.
    return method.getInputParameterDescriptions().stream()
      .map(desc -> new ParameterElement(desc.getName(), ""))
      .toList();
  }

  /**
   * Parses a method expression to its method parameters,
   * with the content of each parameter.
   *
   * @param expression is the method expression to be parsed.
   * @param value the method description that should be used to extract the parameter
   * @return the list of parameter elements from the expression.
   */
  public static List<ParameterElement> createParameterElementsFrom(String expression, Object value)
  {
    ArrayList<ParameterElement> elements = new ArrayList<>();

    // A value that is not a method description gives an empty list.
    if (value instanceof IUdMethodDesc method)
    {
      List<String> parameters = extractToParameters(expression);
      List<IUdMethodParameterDesc> parameterDescription = method.getInputParameterDescriptions();
      // Driven by the declared parameters: extra arguments in the expression are ignored, and
      // declared parameters without an argument get empty content.
      for (int i = 0; i < parameterDescription.size(); i++)
      {
        String content = i < parameters.size() ? parameters.get(i) : "";
        elements.add(new ParameterElement(parameterDescription.get(i).getName(), content));
      }
    }
    return elements;
  }

}
