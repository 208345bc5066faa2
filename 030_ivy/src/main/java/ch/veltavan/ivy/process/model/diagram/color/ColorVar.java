package ch.veltavan.ivy.process.model.diagram.color;

import ch.veltavan.api.API;

import java.util.Objects;

/**
 * A css variables with a name
 */

public class ColorVar {

  /**
   * Default color reserved for the application of no color
   */
  public static ColorVar DEFAULT = new ColorVar("default", ""); //$NON-NLS-1$ //$NON-NLS-2$

  private final String name;
  private final String css;

  /**
   * @param name of the css color var
   * @param css color definition
   */
  public ColorVar(String name, String css) {
    super();
    // Only the name is checked. css may be null, and equals and hashCode handle that through
    // Objects.
    API.checkParameterNotNull(name, "name"); //$NON-NLS-1$
    this.name = name;
    this.css = css;
  }

  public String getName() {
    return this.name;
  }

  /**
   * This returns a new instance and leaves this one unchanged. The same holds for setCss.
   */
  public ColorVar setName(String newName) {
    return new ColorVar(newName, this.css);
  }

  public String getCss() {
    return this.css;
  }

  public ColorVar setCss(String newCss) {
    return new ColorVar(this.name, newCss);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    ColorVar other = (ColorVar) obj;
    if (Objects.equals(css, other.css) && Objects.equals(name, other.name)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // This must hash the same fields that equals compares.
    return Objects.hash(css, name);
  }

  @Override
  public String toString() {
    return new StringBuilder().append(name).append(": ").append(css).toString();
  }

}
