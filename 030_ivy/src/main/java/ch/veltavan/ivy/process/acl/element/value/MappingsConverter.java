/*
 * Reads and writes a list of mappings as text in which each entry is "path=expression" followed by
 * ";" and a line break. Parsing splits on that entry end; toAspect writes it and doubles '$'
 * signs, which parse undoes, so the two methods round-trip.
 */
package ch.veltavan.ivy.process.acl.element.value;

import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class MappingsConverter {

  /**
   * Matches ";" before LF or CRLF; group 1 captures the line break so toAspect can put it back
   * after escaping.
   */
  private static final Pattern ENTRY_END = Pattern.compile(";(\r?\n)");

  public static Mappings fromActionTableScript(String aspectValue) {
    return new Mappings(parse(aspectValue));
  }

  public static List<Mapping> parse(String aspectValue) {
    // Null, empty or whitespace-only input gives an immutable empty list.
    if (StringUtils.isBlank(aspectValue)) {
      return Collections.emptyList();
    }

    String[] lines = ENTRY_END.split(aspectValue);
    List<Mapping> list = new ArrayList<>(lines.length);
    for (String line : lines) {
      // Splits at the first '=', so "out.a=in.b==1" gives path "out.a" and expression "in.b==1";
      // pieces with no '=' are dropped.
      int equalsIndex = line.indexOf('=');
      if (equalsIndex >= 0) {
        String path = line.substring(0, equalsIndex).trim();
        String expr = line.substring(equalsIndex + 1).trim();
        expr = StringUtil.undoubleChar(expr, '$');
        list.add(new Mapping(path, expr));
      }
    }
    return list;
  }

  public static String toAspect(Iterable<Mapping> mappings) {
    StringBuilder aspect = new StringBuilder();
    for (var mapping : mappings) {
      String path = mapping.getLeftSide();
      String expression = StringUtil.doubleChar(mapping.getRightSide().trim(), '$');
      // keep inner line ends from being read back as mapping separators
      expression = ENTRY_END.matcher(expression).replaceAll("; $1");
      // Every entry, the last included, ends with ";\n"; the empty piece after the final separator
      // is discarded by split.
      aspect.append(path).append('=').append(expression).append(";\n");
    }
    return aspect.toString();
  }

}
