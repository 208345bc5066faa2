/*
 * Gathers text edits against an unchanged script and applies them all at once. Every edit uses
 * offsets in the original text, so callers can record edits in any order without recomputing
 * positions. rewrite() sorts the edits by start and copies the untouched stretches between them.
 */
package ch.veltavan.ivy.scripting.language.refactor;

import ch.veltavan.ivy.scripting.language.impl.Instruction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Collects rewrites on the script and can rewrite the script.
 */
class ScriptRewrite {
  
  private final String original;

  /**
   * Start is inclusive and end is exclusive, both as original offsets; start equal to end makes an
   * insert.
   */
  public class Replace implements Comparable<Replace> {

    private final int start;
    private final int end;
    private final String replacement;

    public Replace(int start, int end, String replacement) {
      this.start = start;
      this.end = end;
      this.replacement = replacement;
    }

    @Override
    public int compareTo(Replace o) {
      // Orders by start only. The sort is stable, so edits with the same start keep the order in
      // which they were recorded.
      return start - o.start;
    }
  }

  private final List<Replace> replaces = new ArrayList<>();

  ScriptRewrite(String original) {
    this.original = original;
  }

  String rewrite() {
    if (replaces.isEmpty()) {
      return original;
    }
    // Edits are expected not to overlap. StringUtils.substring yields an empty string when a start
    // lies behind the previous end.
    Collections.sort(replaces);

    StringBuilder builder = new StringBuilder();
    int start = 0;
    for (Replace replace : replaces) {
      // For the original a.b.C x with one edit (0, 3, d), this appends nothing, then d, then .C x
      // from offset 3, giving d.C x.
      builder.append(StringUtils.substring(original, start, replace.start));
      builder.append(replace.replacement);
      start = replace.end;
    }
    builder.append(StringUtils.substring(original, start, original.length()));
    return builder.toString();
  }
  
  /**
   * An insert happens if {@code length} is 0
   */
  public void replaceFromLength(int start, int length, String replacement) {
    replaceFromTo(start, start + length, replacement);
  }

  void replaceFromTo(int start, int end, String replacement) {
    replaces.add(new Replace(start, end, replacement));
  }

  Matcher matcher(Pattern pattern) {
    // Matches on the original text, so match offsets can be passed straight to replaceFromTo.
    return pattern.matcher(original);
  }
  
  public String originalCodeSnipped(Instruction instruction) {
    return original.substring(instruction.getStartPosition(), instruction.getEndPosition());
  }

}
