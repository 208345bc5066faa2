/*
 * Indents every line except the first by joining lines with a newline plus the indent, so "a",
 * newline, "b" with two spaces becomes "a", newline, two spaces, "b".
 */
package ch.veltavan.ivy.dialog.view.layout.template.impl;

import java.util.stream.Collectors;

class IndentUtil {

  static String applyIndent(String field, String indent) {
    if (field.isEmpty() || indent.isEmpty()) {
      return field;
    }
    return field.lines()
          .map(line -> line)
          .collect(Collectors.joining("\n" + indent));
  }

}
