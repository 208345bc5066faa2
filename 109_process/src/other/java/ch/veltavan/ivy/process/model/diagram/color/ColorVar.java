/*
 * A named CSS color value; setters return new instances instead of changing this one, and equals
 * and hashCode both cover name and css.
 */
package ch.veltavan.ivy.process.model.diagram.color;

import ch.veltavan.api.API;

import java.util.Objects;

public class ColorVar
{
  /**
   * Fallback named default with empty css; DiagramColor returns it for unknown references and
   * rejects other colors using its name.
   */
  public static ColorVar DEFAULT = new ColorVar("default", "");
  private final String name;
  private final String css;

  /**
   * The name must not be null; css may be null or blank, which DiagramColor treats as no color to
   * store.
   */
  public ColorVar(String name, String css)
  {
    API.checkParameterNotNull(name, "name");
    this.name = name;
    this.css = css;
  }

  public String getName()
  {
    return name;
  }

  public ColorVar setName(String newName)
  {
    return new ColorVar(newName, css);
  }

  public String getCss()
  {
    return css;
  }

  public ColorVar setCss(String newCss)
  {
    return new ColorVar(name, newCss);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    var other = (ColorVar) obj;
    if (Objects.equals(this.css, other.css)
            && Objects.equals(this.name, other.name))
    {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(css, name);
  }

  @Override
  public String toString()
  {
    return this.name + ": " + this.css;
  }
}
