package ch.veltavan.ivy.scripting.editor.completors;

import ch.veltavan.ivy.scripting.expander.MacroScriptletExtractor;
import ch.veltavan.ivy.scripting.expander.TextWithPosition;

import java.util.List;
import java.util.Optional;

public class SearchHelper {

  /**
   * Get the prefix, which end on the entered script up to the cursor position to search.
   * The search terminates when whitespaces or characters other than identifier parts and the dot (.) are found.
   * 
   * @param script to search with cursor position
   * @return prefix to search
   */
  public static String getPrefixToSearch(TextWithPosition script) {
    return prefixToSearch(script, List.of('.'));
  }

  /**
   * Get the prefix, which end on the entered script up to the cursor position to search,
   * starting at the last round open bracket found.
   * 
   * @param script to search with cursor position
   * @return prefix to search
   */
  public static String getSignatureParamsToSearch(TextWithPosition script) {
    String prefix = prefixToSearch(script, List.of('.', '(', ','));
    // Example: "foo(a,b" gives "(a,b". Whitespace stops the scan, so "foo(a, b" gives only "b" and
    // thus an empty result.
    int paramIndex = prefix.lastIndexOf('(');
    if (paramIndex < 0) {
      return "";
    }
    return prefix.substring(paramIndex);
  }

  private static String prefixToSearch(TextWithPosition script, List<Character> matchChars) {

    if (script.isBlank() || script.position() == 0) {
      return "";
    }

    int i = 0;
    char c = script.charAt(script.position() - 1);
    // Walks back from the character before the cursor while it is a non-whitespace identifier part
    // or one of matchChars. Index 0 is read but never tested by the loop.
    for (i = script.position() - 1; !Character.isWhitespace(c) && i > 0 && (Character.isJavaIdentifierPart(c) || matchChars.contains(c));
        i--, c = script.charAt(i)) {
    }
    // If the loop stopped on a character outside the prefix, the prefix starts just after it. A
    // matchChar at index 0 that is not an identifier part is dropped this way.
    if (Character.isWhitespace(c) || !Character.isJavaIdentifierPart(c)) {
      // back up to the last character found
      i++;
    }
    return script.subTextFromTo(i , script.position()).text();
  }

  /**
   * Strip macro tags from script.
   * If not found, the entire script (unstripped) is returned.
   * 
   * @param script to strip
   * @return stripped script
   */
  public static String stripeMacroTagsAway(String script) {

    // Only the first macro scriptlet is used.
    Optional<String> scriptlet = new MacroScriptletExtractor(new TextWithPosition(script)).extractFirst();
    return scriptlet.orElse(script);
  }
}
