/*
 * Rewrites archived HTML in one regular expression pass: each INPUT, TEXTAREA, SELECT, FORM, A,
 * IMG or LINK tag is matched and, depending on the tag, filled with the saved form data or given
 * new URIs. Form values come from the stored string, converted back through FormDataConverterUtil
 * into HttpParameters; handlers read values with get, and some call consume after using a name.
 * Each handler writes its rewrite with appendReplacement. A match that no handler appends is kept
 * as it is, because the next appendReplacement or the final appendTail copies everything since the
 * last append position.
 */
package ch.veltavan.ivy.page.archive.internal;

import ch.veltavan.xml.XmlUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class will scan SELECT, TEXTAREA, INPUT tags have assigned form data.
 * 
 * It replaces the Archive-Page content with the Form-Data and with the new URIs
 */
public class PageContentFormDataExpander {

  /**
   * Group numbers per alternative are INPUT 1-4, TEXTAREA 5-10, SELECT 11-16, FORM 17-20, A 21-24,
   * IMG 25-28 and LINK 29-32. In each, the groups hold the opening text up to and including the
   * tag name and following spaces, then the name, the attributes and >, and for TEXTAREA and
   * SELECT also the body and the closing tag. Every handler depends on this order, and DOTALL lets
   * a tag span lines.
   */
  static private Pattern formTagPattern = Pattern
          .compile(
                  "(?:(<\\s*(INPUT)\\s*)(.*?)(>))|(?:(<\\s*(TEXTAREA)\\s*)(.*?)(>)(.*?)(</\\s*TEXTAREA\\s*>))|"
                          + "(?:(<\\s*(SELECT)\\s*)(.*?)(>)(.*?)(</\\s*SELECT\\s*>))|(?:(<\\s*(FORM)\\s*)(.*?)(>))|"
                          + "(?:(<\\s*(A)\\s*)(.*?)(>))|(?:(<\\s*(IMG)\\s*)(.*?)(>))|(?:(<\\s*(LINK)\\s*)(.*?)(>))",
                  Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  /**
   * Applied only to a SELECT body: group 2 holds the option attributes, 4 its text and 5 its
   * closing tag.
   */
  static private Pattern optionPattern = Pattern.compile("(<\\s*OPTION\\s*)(.*?)(>)(.*?)(</\\s*OPTION\\s*>)",
          Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  private PageContentFormDataExpander() {
    // suppress the construcion of this class.
  }

  static String expand(String replaceUri, String originalUriPath, String pageContent, String formData)
          throws IOException {
    StringBuffer output = new StringBuffer(pageContent.length() + 1000);
    HttpParameters parameters = new HttpParameters(FormDataConverterUtil.string2FormData(formData));

    Matcher matcher = formTagPattern.matcher(pageContent);
    // Groups of alternatives that did not take part in the match are null, so each test checks for
    // null before comparing the tag name.
    while (matcher.find()) {
      if (matcher.group(2) != null && matcher.group(2).equalsIgnoreCase("INPUT")) {
        expandInput(matcher, output, parameters);
      }
      else if (matcher.group(6) != null && matcher.group(6).equalsIgnoreCase("TEXTAREA")) {
        expandTextArea(matcher, output, parameters);
      }
      else if (isSelect(matcher)) {
        expandSelect(matcher, output, parameters);
      }
      else if (matcher.group(18) != null && matcher.group(18).equalsIgnoreCase("FORM")) {
        replaceFormAction(matcher, output, replaceUri);
      }
      else if (matcher.group(22) != null && matcher.group(22).equalsIgnoreCase("A")) {
        replaceAHref(matcher, output, replaceUri);
      }
      else if (matcher.group(26) != null && matcher.group(26).equalsIgnoreCase("IMG")) {
        replaceRelativeImgSrc(matcher, output, originalUriPath);
      }
      else if (matcher.group(30) != null && matcher.group(30).equalsIgnoreCase("LINK")) {
        replaceRelativeLinkHref(matcher, output, originalUriPath);
      }
    }
    // Copies the text after the last appended match, or the whole page when nothing was appended.
    matcher.appendTail(output);
    return output.toString();
  }

  private static boolean isSelect(Matcher matcher) {
    boolean startsWithSelect = matcher.group(12) != null && matcher.group(12).equalsIgnoreCase("SELECT");
    // A SELECT whose attribute text ends with / counts as self-closing and is not expanded; such a
    // match falls through every branch and stays unchanged.
    boolean endsWithSelect = matcher.group(13) != null && !matcher.group(13).endsWith("/");

    if (startsWithSelect && endsWithSelect) {
      return true;
    }
    return false;
  }

  private static void expandInput(Matcher matcher, StringBuffer output, HttpParameters parameters) {
    String paramValue = null;
    HtmlAttributeList attributeList = new HtmlAttributeList();

    attributeList.parse(matcher.group(3));
    String type = attributeList.getAttributeValue("type");
    String name = attributeList.getAttributeValue("name");
    boolean hasValueAttribute = attributeList.hasAttribute("value");
    boolean isDisabled = false;

    if (name != null) {
      paramValue = parameters.get(name);
    }

    // TEXT, PASSWORD and HIDDEN get the saved value or lose their value attribute, and the name is
    // consumed even when no value was found; any other or missing type is regenerated with its
    // attributes unchanged.
    if (!isDisabled && type != null
            && (type.equalsIgnoreCase("TEXT") || type.equalsIgnoreCase("PASSWORD") || type
                    .equalsIgnoreCase("HIDDEN"))) {
      expandTextInput(paramValue, attributeList);
      parameters.consume(name);
    }
    else if (!isDisabled && type != null && type.equalsIgnoreCase("CHECKBOX")) {
      boolean consumed = expandCheckboxInput(hasValueAttribute, paramValue, attributeList);
      if (consumed) {
        parameters.consume(name);
      }
    }
    else if (!isDisabled && type != null && type.equalsIgnoreCase("RADIO")) {
      // Radios never consume, so every radio sharing a name compares against the same saved value,
      // and only those with an equal value are checked.
      expandRadioInput(hasValueAttribute, paramValue, attributeList);
    }
    // $1 and $4 put back the original opening text and >, and quoteReplacement keeps $ and \ in
    // attribute values from being read as group references.
    matcher.appendReplacement(output, new StringBuilder("$1")
            .append(Matcher.quoteReplacement(attributeList.generate())).append("$4")
            .toString());
  }

  private static void replaceFormAction(Matcher matcher, StringBuffer output, String replaceUri) {
    HtmlAttributeList attributeList = new HtmlAttributeList();
    attributeList.parse(matcher.group(19));

    // Only an existing action is replaced, so a form without one still has none.
    if (attributeList.hasAttribute("action")) {
      attributeList.setAttributeValue("action", replaceUri);
    }
    matcher.appendReplacement(output, new StringBuilder("$17")
            .append(Matcher.quoteReplacement(attributeList.generate())).append("$20")
            .toString());
  }

  private static void replaceAHref(Matcher matcher, StringBuffer output, String replaceUri) {
    HtmlAttributeList attributeList = new HtmlAttributeList();
    attributeList.parse(matcher.group(23));

    if (attributeList.hasAttribute("href")) {
      attributeList.setAttributeValue("href", replaceUri);
    }
    matcher.appendReplacement(output, new StringBuilder("$21")
            .append(Matcher.quoteReplacement(attributeList.generate())).append("$24")
            .toString());
  }

  private static void replaceRelativeLinkHref(Matcher matcher, StringBuffer output, String originalUriPath) {
    HtmlAttributeList attributeList = new HtmlAttributeList();
    attributeList.parse(matcher.group(31));

    if (attributeList.hasAttribute("href")) {
      String href = attributeList.getAttributeValue("href");
      // Only relative hrefs are prefixed: with base path B, css/site.css becomes B/css/site.css,
      // while values containing :// or starting with / or \ are left alone.
      if (href.indexOf("://") < 0 && !href.trim().startsWith("/") && !href.trim().startsWith("\\")) {
        attributeList.setAttributeValue("href", originalUriPath + "/" + href);
      }
    }
    matcher.appendReplacement(output, new StringBuilder("$29").append(
            Matcher.quoteReplacement(attributeList.generate()))
            .append("$32")
            .toString());
  }

  private static void replaceRelativeImgSrc(Matcher matcher, StringBuffer output, String originalUriPath) {
    HtmlAttributeList attributeList = new HtmlAttributeList();
    attributeList.parse(matcher.group(27));

    if (attributeList.hasAttribute("src")) {
      String src = attributeList.getAttributeValue("src");
      // Unlike LINK, any // counts as absolute here, so protocol-relative sources are kept as
      // well.
      if (src.indexOf("//") < 0 && !src.trim().startsWith("/") && !src.trim().startsWith("\\")) {
        attributeList.setAttributeValue("src", originalUriPath + "/" + src);
      }
    }
    matcher.appendReplacement(output, new StringBuilder("$25").append(
            Matcher.quoteReplacement(attributeList.generate()))
            .append("$28")
            .toString());
  }

  private static boolean expandCheckboxInput(boolean hasValueAttribute, String paramValue,
          HtmlAttributeList attributeList) {
    boolean consumed = false;
    // With a value attribute the box is checked only when the saved value equals it; without one,
    // any saved value checks it. consumed is true only when the box ends up checked, so
    // expandInput consumes the name only then.
    if (hasValueAttribute) {
      String value = attributeList.getAttributeValue("value");
      if ((paramValue != null) && paramValue.equals(value)) {
        consumed = true;
        attributeList.setAttributeValue("checked", "checked");
      }
      else {
        attributeList.removeAttribute("checked");
      }
    }
    else {
      if (paramValue == null) {
        attributeList.removeAttribute("checked");
      }
      else {
        consumed = true;
        attributeList.setAttributeValue("checked", "checked");
      }
    }
    return consumed;
  }

  private static void expandRadioInput(boolean hasValueAttribute, String paramValue, HtmlAttributeList attributeList) {
    if (hasValueAttribute) {
      if ((paramValue != null) && paramValue.equals(attributeList.getAttributeValue("value"))) {
        attributeList.setAttributeValue("checked", "checked");
      }
      else {
        attributeList.removeAttribute("checked");
      }
    }
    else {
      // Without a value attribute a radio always ends up unchecked.
      attributeList.removeAttribute("checked");
    }
  }

  private static void expandTextInput(String paramValue, HtmlAttributeList attributeList) {
    if (paramValue != null) {
      attributeList.setAttributeValue("value", paramValue);
    }
    else {
      // When there is no saved value, the value attribute is dropped rather than kept from the
      // archived markup.
      attributeList.removeAttribute("value");
    }
  }

  private static void expandSelect(Matcher matcher, StringBuffer output, HttpParameters parameters) {
    boolean isMultiple = false;
    boolean isDisabled = false;
    HtmlAttributeList attributeList = new HtmlAttributeList();
    attributeList.parse(matcher.group(13));
    String name = attributeList.getAttributeValue("name");
    isMultiple = attributeList.hasAttribute("multiple");
    isDisabled = false;
    StringBuffer replacement = new StringBuffer(matcher.group(15).length() + 100);

    if (!isDisabled) {
      if (name != null) {
        expandOption(matcher.group(15), name, isMultiple, parameters, replacement);
      }
      // $11$13$14 rebuild the opening tag with its original attributes, followed by the rewritten
      // options and the original closing tag from $16.
      matcher.appendReplacement(output,
              new StringBuilder("$11$13$14").append(Matcher.quoteReplacement(replacement.toString())).append("$16")
                      .toString());
    }
  }

  private static void expandOption(String select, String name, boolean isMultiple, HttpParameters parameters,
          StringBuffer output) {
    String paramValue = null;
    boolean deselectOthers = false;
    HtmlAttributeList attributeList = new HtmlAttributeList();

    Matcher detailMatcher = optionPattern.matcher(select);
    while (detailMatcher.find()) {

      attributeList.parse(detailMatcher.group(2));
      String value = attributeList.getAttributeValue("value");
      // get is read again for every option, after any consume done for an earlier option.
      paramValue = parameters.get(name);

      if (paramValue != null && !deselectOthers && paramValue.equals(value)) {
        parameters.consume(name);
        attributeList.setAttributeValue("selected", "selected");
        // In a single select the first match sets deselectOthers, so later options lose selected;
        // options A, B, B with saved value B select only the first B. A multiple select leaves the
        // flag false.
        if (!isMultiple) {
          deselectOthers = true;
        }
      }
      else {
        attributeList.removeAttribute("selected");
      }

      detailMatcher.appendReplacement(output, new StringBuilder("$1").append(
              Matcher.quoteReplacement(attributeList.generate()))
              .append("$3$4$5").toString());
    }
    // Appends the body text after the last option, such as whitespace before the closing tag.
    detailMatcher.appendTail(output);
  }

  private static void expandTextArea(Matcher matcher, StringBuffer output, HttpParameters parameters) {
    String paramValue = null;
    HtmlAttributeList attributeList = new HtmlAttributeList();
    attributeList.parse(matcher.group(7));
    String name = attributeList.getAttributeValue("name");
    boolean isDisabled = false;

    if (name != null) {
      if (!isDisabled) {
        paramValue = parameters.get(name);
        if (paramValue != null) {
          // Escaping keeps saved text such as < or & from becoming markup inside the textarea, and
          // quoteReplacement then protects $ and \.
          paramValue = XmlUtil.escapeHtml(paramValue);
          matcher.appendReplacement(output,
                  new StringBuilder("$5$7$8").append(Matcher.quoteReplacement(paramValue)).append("$10").toString());
        }
        else {
          // With no saved value the body is emptied, because $9, the archived text, is left out.
          matcher.appendReplacement(output, "$5$7$8$10");
        }
      }
      // The name is consumed even when no value was found; a textarea without a name is never
      // appended and stays as archived.
      parameters.consume(name);
    }
  }
}
