package ch.veltavan.ivy.designer.project.internal.convert.jsf;

/**
 * An attribute of a JSF {@link Tag}. Used as a map key, so equality is by value.
 */
public record Attribute(Tag tag, String name)
{
  public static Attribute attribute(Tag tag, String name)
  {
    return new Attribute(tag, name);
  }
}
