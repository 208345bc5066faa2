package ch.veltavan.ivy.designer.project.internal.convert.jsf;

/**
 * A JSF tag: its library and its local name. Used as a map key, so equality is by value.
 */
public record Tag(TagLibrary library, String name)
{
  public static Tag tag(TagLibrary library, String name)
  {
    return new Tag(library, name);
  }
}
