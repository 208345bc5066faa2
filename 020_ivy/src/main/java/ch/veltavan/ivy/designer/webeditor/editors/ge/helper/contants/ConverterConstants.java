/*
 * Holds string keys, such as tag-id and the indicator names, plus two lists of element names, on
 * top of the constants this type inherits from IHTMLConstants. Both lists come from Arrays.asList,
 * so they are fixed size: setting an entry works, but adding or removing throws
 * UnsupportedOperationException.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jst.pagedesigner.IHTMLConstants;

public class ConverterConstants implements IHTMLConstants {
    private static final String TAG_FACET = "facet";
    public static final String TAG_ID = "tag-id";
    public static final String JSF_NAMESPACE = "jsf-namespace";
    public static final String JSF_LOCAL_NAME = "jsf-local-name";
    public static final String JSF_TAG_NAME = "jsf-tag-name";
    public static final String URI_FILE_PROTOCOL_PREFIX = "file:///";
    public static final String URI_HTTP_PROTOCOL_PREFIX = "http://";
    public static final String IVY_WEB_CONTENT_LOCATION = "/webContent/";
    public static final String IVY_WEB_CONTENT = "ivy-webContent";
    public static final String READ_ONLY = "readonly";
    public static final String HAS_CMS_INDICATOR = "has-cms-indicator";
    public static final String HAS_ATTRIBUTE_INDICATOR = "has-attribute-indicator";
    public static final String HAS_LOGIC_INDICATOR = "has-logic-indicator";
    public static final String TAB_HEADER = "is-tab-header";
    public static final String PROHIBITED = "prohibited";
    public static final String BR_TAG = "br-tag";

    /**
     * "form" is also in the contentEditable list below, so a form element matches both lists.
     */
    public static final List<String> LIST_BLOCK_LISTEN_ELEMENT =
            Arrays.asList("select", "input", "form", "textarea", "option");

    /**
     * List.contains matches by String.equals, so panelGroup and implementation match only with
     * that exact case. The "facet" entry has the same value as the private TAG_FACET.
     */
    public static final List<String> LIST_CONTENTEDITABLE_ELEMENT = Arrays.asList(
            "h1", "h2", "h3", "h4", "h5", "h6",
            "p", "pre",
            "b", "i", "div", "span", "a", "label", "form", "body", "facet",
            "td", "th", "code", "br", "em", "strong", "font", "li", "u", "ul", "ol",
            "fieldset", "legend", "panelGroup", "implementation");
}
