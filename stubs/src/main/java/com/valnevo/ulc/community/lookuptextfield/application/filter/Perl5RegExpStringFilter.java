// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.lookuptextfield.application.filter;

import java.io.Serializable;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Filters the entries of a lookup text field by a regular expression; an entry passes if the expression finds a
 * match in it (case ignored). An invalid expression lets nothing pass.
 */
public class Perl5RegExpStringFilter implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String pattern;
  private transient Pattern compiled;

  public String getPattern()
  {
    return pattern;
  }

  public void setPattern(String pattern)
  {
    this.pattern = pattern;
    try
    {
      compiled = pattern == null ? null : Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
    }
    catch (PatternSyntaxException ex)
    {
      compiled = Pattern.compile("(?!)");
    }
  }

  public boolean accept(String entry)
  {
    if (pattern != null && compiled == null)
    {
      setPattern(pattern);
    }
    return compiled == null || entry != null && compiled.matcher(entry).find();
  }
}
