/*
 * Describes each supported icon font: its display label, the PrimeFaces CSS library that provides
 * it, and the prefix and selectors that recognise its classes. parseIcons scans a stylesheet with
 * the library's regex and turns each ".name:before" rule into an Icon with HTML and JSF class
 * strings.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon;

import ch.veltavan.ivy.designer.webeditor.helpers.PrimefacesThemeHelper.CssLibrary;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * List of Font Awesome, PrimeFaces and Streamline icon
 */
public enum IconLibrary
{
  /**
   * Font Awesome gives an explicit "fa-" prefix and five style selectors, and renders icons in the
   * solid style; the two shorter constants pass one base selector, from which the prefix is
   * derived.
   */
  FONT_AWESOME("Font Awesome", CssLibrary.FONT_AWESOME, "fa-",
          Set.of("fa-solid", "fa-regular", "fa-light", "fa-duotone", "fa-brands"),
          "\\.(fa-[a-zA-Z0-9-_]*):before", "fa-solid %s"),
  PRIME("Prime", CssLibrary.PRIME, "pi", "\\.(pi-[a-zA-Z0-9-_]*):before", "pi %s"),
  STREAMLINE("Streamline", CssLibrary.STREAMLINE, "si", "\\.(si-[a-zA-Z0-9-_]*):before", "si %s"),
  ;

  private final String label;
  private final String prefix;
  private final Set<String> selectors;
  private final Pattern classPattern;
  private final String htmlClassFormat;
  private final String jsfClassFormat;
  private final CssLibrary cssLibrary;

  private IconLibrary(String label,
          CssLibrary cssLibrary,
          String selector,
          String classPattern,
          String classFormat)
  {
    // The prefix is the selector plus a dash, so "pi" gives prefix "pi-" and selector set {"pi"};
    // both class formats are the same.
    this(label, cssLibrary, selector.concat("-"), Set.of(selector), classPattern, classFormat, classFormat);
  }

  private IconLibrary(String label,
          CssLibrary cssLibrary,
          String prefix,
          Set<String> selectors,
          String classPattern,
          String classFormat)
  {
    this(label, cssLibrary, prefix, selectors, classPattern, classFormat, classFormat);
  }

  private IconLibrary(String label,
          CssLibrary cssLibrary,
          String prefix,
          Set<String> selectors,
          String classPattern,
          String htmlClassFormat,
          String jsfClassFormat)
  {
    this.label = label;
    this.cssLibrary = cssLibrary;
    this.selectors = selectors;
    this.prefix = prefix;
    this.classPattern = Pattern.compile(classPattern);
    this.htmlClassFormat = htmlClassFormat;
    this.jsfClassFormat = jsfClassFormat;
  }

  Set<Icon> parseIcons(String css) {
    // LinkedHashSet keeps icons in the order their rules appear in the stylesheet.
    Set<Icon> iconClasses = new LinkedHashSet<>();
    Matcher matcher = classPattern.matcher(css);
    while (matcher.find()) {
      var name = matcher.group(1);
      // For ".pi-check:before" the group is "pi-check", and both class strings become "pi
      // pi-check"; for Font Awesome, ".fa-user:before" gives "fa-solid fa-user".
      var htmlCssClass = String.format(htmlClassFormat, name);
      var jsfCssClass = String.format(jsfClassFormat, name);
      iconClasses.add(new Icon(name, htmlCssClass, jsfCssClass));
    }
    return iconClasses;
  }

  public boolean matchesId(String iconId)
  {
    // A case-sensitive prefix test; a null id gives false.
    return StringUtils.startsWith(iconId, prefix);
  }
  
  private boolean matchesSelector(String value)
  {
    return selectors.stream().anyMatch(selector -> 
      StringUtils.equalsIgnoreCase(selector, value));
  }

  public String label()
  {
    return label;
  }

  public CssLibrary cssLibrary()
  {
    return cssLibrary;
  }
  
  static boolean isSelector(String value)
  {
    // True when the value equals, ignoring case, a selector of any library; for example
    // "FA-BRANDS" and "si" both match.
    return Stream.of(values()).anyMatch(lib -> lib.matchesSelector(value));
  }
}
