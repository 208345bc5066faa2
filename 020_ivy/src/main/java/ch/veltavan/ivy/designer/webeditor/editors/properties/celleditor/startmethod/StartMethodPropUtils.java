/*
 * Static helpers that link a start-method attribute with the element's parameter attributes. A
 * method name is matched against the element's user dialog. The matched method's parameters are
 * read back from same-named attributes to build a call expression that preselects the method in
 * the browser. After a choice, the old parameter attributes are removed and the chosen ones are
 * written.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.startmethod;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.LogicBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.SelectedLogicElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.parameter.ParameterElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.startmethod.MatchedStartMethod;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.LogicMappingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.UserDialogUtil;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public final class StartMethodPropUtils {

  private StartMethodPropUtils() {
  }

  /**
   * Returns null when no user dialog is found for the element; otherwise it returns whatever the
   * lookup finds.
   */
  public static IUdMethodDesc getMatchedStartMethod(String methodName, Element element) {
    IUserDialog userDialog = UserDialogUtil.getIvyComponentUserDialog(element);
    if (userDialog != null) {
      return LogicMappingUtil.findMatchedStartMethod(methodName, element, userDialog);
    }
    return null;
  }

  public static void removeOldInputParamters(List<IUdMethodParameterDesc> inputParameters, Element element) {
    if (!inputParameters.isEmpty()) {
      for (IUdMethodParameterDesc inputParam : inputParameters) {
        element.removeAttribute(inputParam.getName());
      }
    }
  }

  /**
   * Only a SelectedLogicElement carries parameters, and any other selection leaves the element
   * unchanged. Each parameter is written as an attribute named after it.
   */
  public static void addNewInputParamerters(Object selection, Element element) {
    if (selection instanceof SelectedLogicElement) {
      for (ParameterElement parameterElement : ((SelectedLogicElement) selection).getParameterElements()) {
        element.setAttribute(parameterElement.getName(), parameterElement.getValue());
      }
    }
  }

  /**
   * Example: selected logic "start(String name)" yields "start". If the text has no "(", the whole
   * text is kept. It falls back to the selection's own text only when the part before the last "("
   * is empty, and it does the same for any other selection type.
   */
  public static String extractStartMethodName(Object selection) {
    if (selection instanceof SelectedLogicElement) {
      String selectedLogic = ((SelectedLogicElement) selection).getSelectedLogic().toString();
      String methodName = StringUtils.substringBeforeLast(selectedLogic, "(");
      if (StringUtils.isNotEmpty(methodName)) {
        return methodName;
      }
    }
    return selection.toString();
  }

  public static LogicBrowser createLogicBrowser(Shell shell, Element element, IUdMethodDesc matchedMethod) {
    if (matchedMethod != null) {
      return createBrowserWithSelectedStartMethod(shell, element, matchedMethod);
    }
    return createBrowserWithoutSelectedStartMethod(shell, element);
  }

  private static LogicBrowser createBrowserWithoutSelectedStartMethod(Shell shell, Element element) {
    return LogicBrowser.buildBrowserForStartMethod(shell, element, "");
  }

  private static LogicBrowser createBrowserWithSelectedStartMethod(Shell shell, Element element,
          IUdMethodDesc matchedMethod) {
    String startMethodExpression = buildStartMethodExpression(matchedMethod, element);
    MatchedStartMethod inputStartMethod = new MatchedStartMethod(startMethodExpression, matchedMethod);
    return LogicBrowser.buildBrowserForStartMethod(shell, element, inputStartMethod);
  }

  /**
   * Example: display string "start(String,Integer):void" is cut at ":" to "start(String,Integer)".
   * The text between the first "(" and the last ")" is then replaced by the attribute values,
   * giving for instance "start(#{a},#{b})".
   */
  private static String buildStartMethodExpression(IUdMethodDesc matchedStartMethod, Element element) {
    String parameterString = getParametersString(matchedStartMethod, element);
    String methodName = StringUtils.substringBefore(matchedStartMethod.getDisplayString(), ":");
    return StringUtils.overlay(methodName, parameterString, methodName.indexOf("(") + 1,
            methodName.lastIndexOf(")"));
  }

  private static String getParametersString(IUdMethodDesc matchedStartMethod, Element element) {
    StringBuilder parameterString = new StringBuilder();
    List<IUdMethodParameterDesc> inputParameters = matchedStartMethod.getInputParameterDescriptions();
    for (IUdMethodParameterDesc inputParam : inputParameters) {
      // Values follow the declared parameter order and the trailing comma is cut below. A method
      // without parameters yields empty text, so the expression becomes "start()".
      parameterString.append(element.getAttribute(inputParam.getName())).append(",");
    }
    return StringUtils.substringBeforeLast(parameterString.toString(), ",");
  }
}
