package ch.veltavan.ivy.richdialog.widgets.internal;

import com.valnevo.ulc.community.lookuptextfield.application.filter.Perl5RegExpStringFilter;

/**
 * A extension of the {@link Perl5RegExpStringFilter RegularStringFilter}
 * (which is an extension of
 * {@link com.solvozo.base.application.util.StringFilter StringFilter}) to
 * perform a loose regular expression lookup of Strings when used within the
 * {@link LookupTextField LookupTextField}. Unlike the
 * {@link Perl5RegExpStringFilter Perl5RegExpStringFilter}, this class supports
 * entering words (tokens) without the use of the wildcard characters '*' and
 * '?'. The token string is implicitly wrapped into a regular expression
 * accepting any strings where all of the whitespace separated tokens appear. <br>
 * <br>
 * Example:<br>
 * <br>
 * A value 'XXX YY ZZZ' will be transformed into '*XXX.*YY.*ZZZ'
 * <p>
 *
 *
 * @see com.solvozo.base.application.util.StringFilter
 * @see com.valnevo.ulc.community.lookuptextfield.application.LookupTextField
 * @see com.valnevo.ulc.community.lookuptextfield.application.filter.RegularStringFilter
 *
 */
@SuppressWarnings("serial")
public class IvyEasyPerlFilter extends Perl5RegExpStringFilter {

  /**
   * Turns whitespace-free tokens into a loose pattern: 'ab cd' becomes '*ab.*cd'. A null or blank
   * pattern is passed on unchanged and untrimmed.
   */
  @Override
  public void setPattern(String pattern) {  
    if (pattern != null) {
      String trimmed = pattern.trim();
      if (trimmed != null && trimmed.length() != 0) {
        // Runs of spaces collapse to one first, so 'ab   cd' still yields '*ab.*cd' and not
        // '*ab.*.*.*cd'.
        trimmed = trimmed.replaceAll("( )+", " ");
        String replaced = trimmed.replace(" ", ".*");
        // The leading '*' lets the first token match anywhere, not only at the start.
        trimmed = new StringBuilder("*").append(replaced).toString();
        super.setPattern(trimmed);
      }
      else
        super.setPattern(pattern);
    }
    else
      super.setPattern(pattern);
  }

}
