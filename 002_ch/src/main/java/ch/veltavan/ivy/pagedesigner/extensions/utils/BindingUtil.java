/*
 * Helpers for binding JSF page elements to EL expressions and to a user dialog's data class. Three
 * lookup tables map a "namespace:localName" key to the attribute that carries a CMS, data class or
 * logic binding. The static initializer fills them once, registering each tag under five JSF and
 * PrimeFaces namespaces. The getSupported...Attribute methods build the same key from a DOM
 * element to query them. resolve and getNotExistingMember walk a dotted member path field by field
 * through the dialog's script data class. The remaining methods locate the file, project or user
 * dialog behind an element or the active editor.
 */
package ch.veltavan.ivy.pagedesigner.extensions.utils;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.dialog.jsf.ui.XmlContentDomUtil;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.ELConstants;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public final class BindingUtil {

  private static final String KEY_PATTERN = "%s:%s";
  /**
   * MessageFormat treats quoted braces as literal text, so formatting "data.name" yields
   * "#{data.name}".
   */
  private static final String EL_PATTERN = "#'{'{0}'}'";
  public static final Map<String, String> CMS_MAPPING = new HashMap<>();
  public static final Map<String, String> DATA_CLASS_MAPPING = new HashMap<>();
  public static final Map<String, String> LOGIC_MAPPING = new HashMap<>();

  static {
    // Each putIntoMap call adds five keys, one per supported namespace; a tag such as
    // selectBooleanCheckbox can appear in two maps with different attributes (value here,
    // itemLabel for CMS).
    String attrValue = "value";
    putIntoMap(DATA_CLASS_MAPPING, "inputText", attrValue);
    putIntoMap(DATA_CLASS_MAPPING, "calendar", attrValue);
    putIntoMap(DATA_CLASS_MAPPING, "selectBooleanCheckbox", attrValue);
    putIntoMap(DATA_CLASS_MAPPING, "password", attrValue);
    putIntoMap(DATA_CLASS_MAPPING, "spinner", attrValue);
    putIntoMap(DATA_CLASS_MAPPING, "inputTextarea", attrValue);
    putIntoMap(DATA_CLASS_MAPPING, "selectOneMenu", attrValue);
    putIntoMap(DATA_CLASS_MAPPING, "dataTable", attrValue);

    putIntoMap(CMS_MAPPING, "outputLabel", attrValue);
    putIntoMap(CMS_MAPPING, "button", attrValue);
    putIntoMap(CMS_MAPPING, "commandButton", attrValue);
    putIntoMap(CMS_MAPPING, "link", attrValue);
    putIntoMap(CMS_MAPPING, "commandLink", attrValue);
    putIntoMap(CMS_MAPPING, "outputText", attrValue);

    putIntoMap(CMS_MAPPING, "selectBooleanCheckbox", "itemLabel");
    putIntoMap(CMS_MAPPING, "selectItem", "itemLabel");
    putIntoMap(CMS_MAPPING, "graphicImage", "name");
    putIntoMap(CMS_MAPPING, "tab", "title");
    putIntoMap(CMS_MAPPING, "fieldset", "legend");
    putIntoMap(CMS_MAPPING, "autoComplete", attrValue);

    putIntoMap(LOGIC_MAPPING, "commandButton", "actionListener");
    putIntoMap(LOGIC_MAPPING, "commandLink", "actionListener");
    putIntoMap(LOGIC_MAPPING, "autoComplete", "completeMethod");
  }

  private BindingUtil() {
  }

  public static String getExpression(String content) {
    return MessageFormat.format(EL_PATTERN, content);
  }

  /**
   * Returns capture group 1 of the first EL_EXPRESSION match only, or the empty string when
   * nothing matches.
   */
  public static String getExpressionContent(String expression) {
    Matcher matcher = ELConstants.EL_EXPRESSION.matcher(expression);
    if (matcher.find()) {
      return matcher.group(1);
    }
    return "";
  }

  public static List<String> getExpressionContents(String expression) {
    List<String> comtents = new ArrayList<>();
    Matcher matcher = ELConstants.EL_EXPRESSION.matcher(expression);
    // Each find resumes after the previous match, so group 1 of every non-overlapping match is
    // collected left to right; no match gives an empty list.
    while (matcher.find()) {
      comtents.add(matcher.group(1));
    }
    return comtents;
  }

  /**
   * Returns the type of the last field in a dotted path, starting from the dialog's script data
   * class; e.g. "person.address" yields the type of field address on the type of field person.
   * Returns null for a blank member, a missing field, a data class that becomes null at any step,
   * or a class-loading failure.
   */
  public static IIvyClass<?> resolve(IUserDialog userDialog, String member) {
    try {
      IIvyClass<?> dataClass = null;
      if (!StringUtils.isBlank(member)) {
        // Limit -1 keeps trailing empty segments, so "person." yields ["person", ""] and the empty
        // name is looked up as a field.
        String[] hierachyFields = member.split("\\.", -1);
        dataClass = userDialog.getIvyScriptDataClass();
        for (String hierachyField : hierachyFields) {
          if (dataClass == null) {
            break;
          }
          IIvyField ivyField = dataClass.getField(hierachyField);
          if (ivyField == null) {
            dataClass = null;
            break;
          }
          dataClass = ivyField.getType();
        }
      }
      return dataClass;
    }
    catch (ClassNotFoundException | NoClassDefFoundError e) {
      return null;
    }
  }

  /**
   * Walks the path like resolve, but returns the dotted prefix up to and including the first field
   * that is not found; e.g. with person present and addres missing, "person.addres.street" gives
   * "person.addres". If every field resolves, the whole path comes back. Returns null for a null
   * dialog, a blank member, or a dialog without a data class.
   */
  public static String getNotExistingMember(IUserDialog userDialog, String member) {
    try {
      if (userDialog == null) {
        return null;
      }
      var result = "";
      IIvyClass<?> dataClass = null;
      if (!StringUtils.isBlank(member)) {
        String[] hierachyFields = member.split("\\.", -1);
        dataClass = userDialog.getIvyScriptDataClass();
        for (String hierachyField : hierachyFields) {
          if (dataClass == null) {
            break;
          }
          // Appended before the lookup so the failing field is part of the result; a step whose
          // type resolved to null stops on the next iteration without appending.
          result += hierachyField + ".";
          IIvyField ivyField = dataClass.getField(hierachyField);
          if (ivyField == null) {
            dataClass = null;
            break;
          }
          dataClass = ivyField.getType();
        }
      }
      // Strips the trailing dot left by the loop.
      return StringUtils.isEmpty(result) ? null : result.substring(0, result.length() - 1);
    }
    catch (ClassNotFoundException | NoClassDefFoundError e) {
      return null;
    }
  }

  public static IFile getDocumentFile(Element jsfElement) {
    return XmlContentDomUtil.getFile(jsfElement);
  }

  public static IIvyProject getIvyProject(Element jsfElement) {
    IFile file = getDocumentFile(jsfElement);
    if (file == null) {
      return null;
    }
    return IvyProjectNavigationUtil.getIvyProject(file);
  }

  /**
   * Returns null when no editor is active; the editor input is cast to FileEditorInput without a
   * check, so it must be file-backed.
   */
  public static IUserDialog getUserDialogOfActiveEditor() {
    IEditorPart activeEditor = EclipseUiUtil.getActiveEditor();
    if (activeEditor != null) {
      FileEditorInput fileEditorInput = (FileEditorInput)activeEditor.getEditorInput();
      return UserDialogNavigationUtil.getUserDialog(fileEditorInput.getFile());
    }
    return null;
  }

  /**
   * A null namespace is formatted as "null", giving a key no map holds, so the lookup returns
   * null, as it does for unmapped tags; the same holds for the data class and logic lookups below.
   */
  public static String getSupportedCMSAttribute(Element srcElement) {
    String namespaceURI = srcElement.getNamespaceURI();
    String localName = srcElement.getLocalName();
    String elementNameWithNS = String.format(KEY_PATTERN, namespaceURI, localName);
    return CMS_MAPPING.get(elementNameWithNS);
  }

  public static String getSupportedDataClassAttribute(Element srcElement) {
    String namespaceURI = srcElement.getNamespaceURI();
    String localName = srcElement.getLocalName();
    String elementNameWithNS = String.format(KEY_PATTERN, namespaceURI, localName);
    return DATA_CLASS_MAPPING.get(elementNameWithNS);
  }

  public static String getSupportedLogicAttribute(Element srcElement) {
    String namespaceURI = srcElement.getNamespaceURI();
    String localName = srcElement.getLocalName();
    String elementNameWithNS = String.format(KEY_PATTERN, namespaceURI, localName);
    return LOGIC_MAPPING.get(elementNameWithNS);
  }

  private static void putIntoMap(Map<String, String> map, String localName, String attribute) {
    // Each local name is registered under all five namespaces; a later call with the same map and
    // name overwrites the attribute.
    final String[] supportNS = { "http://primefaces.org/ui", "http://java.sun.com/jsf/html",
            "http://xmlns.jcp.org/jsf/html", "http://java.sun.com/jsf/core", "http://xmlns.jcp.org/jsf/core" };
    for (String ns : supportNS) {
      String elementNameWithNS = String.format(KEY_PATTERN, ns, localName);
      map.put(elementNameWithNS, attribute);
    }
  }

}
