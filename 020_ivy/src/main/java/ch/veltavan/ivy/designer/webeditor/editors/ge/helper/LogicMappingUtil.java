/*
 * Helpers for binding page elements to dialog logic and for choosing the start method of an
 * embedded component. The logic entries it offers are the dialog's event names followed by its
 * method signatures with return types. Expressions are built as logic.<name> and recognized by the
 * logic prefix. Component start methods are matched by name and by which parameter attributes the
 * element carries.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.ELConstants;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

public final class LogicMappingUtil {

  /**
   * MessageFormat argument slot. A selection such as close() becomes logic.close(), and a null
   * selection becomes just logic.
   */
  private static final String LOGIC_PATTERN = "logic.{0}";

  /**
   * Lists event names first, then method signatures. The list is empty when no user dialog can be
   * resolved for the element.
   */
  private static List<String> getAllEventNamesAndMethodsWithReturn(Element srcElement) {
    IUserDialog userDialog = DataBindingUtil.getUserDialog(srcElement);
    if (userDialog == null) {
      return new ArrayList<String>();
    }

    ArrayList<String> result = new ArrayList<String>(userDialog.getEventNames());

    result.addAll(getAllMethodSignaturesWithReturn(userDialog));
    return result;
  }

  /**
   * Also true when the element's dialog cannot be found, because that case gives an empty list.
   */
  public static boolean isNoLogicsInDialogContain(Element srcElement) {
    if (getAllEventNamesAndMethodsWithReturn(srcElement).size() == 0) {
      return true;
    }

    return false;
  }

  /**
   * True when the logic attribute of the element holds a logic expression.
   */
  public static boolean isBound(Element srcElement) {
    if (srcElement == null || BindingUtil.getSupportedLogicAttribute(srcElement) == null) {
      return false;
    }
    String expression = srcElement.getAttribute(BindingUtil.getSupportedLogicAttribute(srcElement));
    // Only the leading content matters: surrounding whitespace is trimmed, then the text must
    // start with the logic prefix.
    return BindingUtil.getExpressionContent(expression).trim().startsWith(ELConstants.LOGIC_PREFIX);
  }

  public static String getExpression(Object selectedLogic) {
    String content = String.valueOf( (selectedLogic == null ? "" : selectedLogic));
    return BindingUtil.getExpression(MessageFormat.format(LOGIC_PATTERN, content));
  }

  public static List<String> getAllMethodSignaturesWithReturn(IUserDialog userDialog) {
    List<String> signaturesWithReturn = new ArrayList<String>();
    List<MethodSignature> methodSignatures = userDialog.getMethodSignatures();
    for (MethodSignature method : methodSignatures) {
      signaturesWithReturn.add(method.getSignatureWithReturn());
    }
    return signaturesWithReturn;
  }

  /**
   * Looks up the dialog of the ivy component the element embeds, not the dialog of the page it
   * sits on. An unresolved component counts as having only the default start. Otherwise the result
   * is true only for exactly one start method named start with no input parameters.
   */
  public static boolean isOnlyDefaultStartMethod(Element srcElement) {
    IUserDialog userDialog = UserDialogUtil.getIvyComponentUserDialog(srcElement);

    if (userDialog == null) {
      return true;
    }
    Set<IUdMethodDesc> startMethods = userDialog.getStartMethods();
    if (startMethods.size() == 1) {
      IUdMethodDesc startMethod = startMethods.iterator().next();
      if ("start".equals(startMethod.getName()) && startMethod.getInputParameterDescriptions().isEmpty()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Among start methods whose name equals value, keeps those whose every input parameter name is
   * present as an attribute of the element. It picks the one with the most parameters. Example:
   * with start() and start(id), an element carrying id gets start(id), because 1 > 0. An element
   * without id gets start(). A tie keeps the method the set yields first. The result is null when
   * nothing matches.
   */
  public static IUdMethodDesc findMatchedStartMethod(String value, Element element, IUserDialog userDialog) {
    IUdMethodDesc matchedStartMethod = null;

    Set<IUdMethodDesc> startMethods = userDialog.getStartMethods();

    for (IUdMethodDesc methodDesc : startMethods) {
      if (value.equals(methodDesc.getName())) {
        List<IUdMethodParameterDesc> inputParameters = methodDesc.getInputParameterDescriptions();

        boolean isMatched = true;
        for (IUdMethodParameterDesc parameterDesc : inputParameters) {
          if (element.getAttributeNode(parameterDesc.getName()) == null) {
            isMatched = false;
            break;
          }
        }
        if (isMatched) {
          int currentNumber = countInputParametersNumber(matchedStartMethod);
          int newNumber = countInputParametersNumber(methodDesc);

          if (newNumber > currentNumber) {
            matchedStartMethod = methodDesc;
          }
        }
      }
    }

    return matchedStartMethod;
  }

  /**
   * Giving -1 for the empty choice lets a matched method with zero parameters still win the first
   * comparison.
   */
  private static int countInputParametersNumber(IUdMethodDesc method) {
    return method != null ? method.getInputParameterDescriptions().size() : -1;
  }
}
