package ch.veltavan.ivy.dialog.form.jsf.templates;

import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;

public class TemplateExpander {

  private static Pattern MULTIPLE_WHITESPACES = Pattern.compile("( {2,})");
  private static Pattern WHITESPACES_BEFORE_END = Pattern.compile("( {1})(>)");

  public static String expand(String template, Map<String, String> props) {
    // Placeholders whose key is not in props are left in the text as written.
    var expand = StringSubstitutor.replace(template, props, "${", "}");
    return cleanup(expand);
  }

  /**
   * Expands a template so that the inserted content is indented like the
   * placeholder in the original template:
   *
   * - to expand we look for the position of the placeholder (e.g. ${children}) in the
   *   template and apply that many whitespaces to every line of the content
   * - we a-priori expect the placeholder to be on its own line in the template
   *
   * If the placeholder does not occur in the template, the template is returned unchanged.
   */
  public static String expandWithLineIndent(String template, String placeholder, String content) {
    var fullKey = "${" + placeholder + "}";
    // The column of the first line holding the placeholder sets the indent. For example, with the
    // placeholder at column 4, content "<a/>\n<b/>" becomes "<a/>\n    <b/>". Trim drops the first
    // line's indent because the placeholder already sits there.
    return template.lines()
        .map(l -> l.indexOf(fullKey))
        .filter(i -> i >= 0)
        .findFirst()
        .map(i -> expand(template, Map.of(placeholder, content.indent(i).trim())))
        .orElse(template);
  }

  /**
   * Removes blank lines and collapses redundant whitespaces inside each line,
   * while keeping the leading indent of the line.
   */
  private static String cleanup(String text) {
    // The result always ends with exactly one newline, so blank or empty input gives "\n".
    return text.lines()
        .filter(StringUtils::isNotBlank)
        .map(TemplateExpander::cleanupLine)
        .collect(Collectors.joining("\n")) + "\n";
  }

  private static String cleanupLine(String line) {
    // The indent is everything before the first "<". A line without "<" counts as all indent and
    // stays unchanged.
    var indent = StringUtils.substringBefore(line, "<");
    var content = StringUtils.substringAfter(line, indent);
    content = MULTIPLE_WHITESPACES.matcher(content).replaceAll(" ");
    // This runs after collapsing, so "<a  >" becomes "<a >" and then "<a>".
    content = WHITESPACES_BEFORE_END.matcher(content).replaceAll("$2");
    return indent + content;
  }

}
