/*
 * One resolved config entry with its value, sources, default flag and metadata; name(...) returns
 * a renamed copy.
 */
package ch.veltavan.ivy.application.config;

public record Property(String name, String value, String source, String originSource, boolean isDefault, Meta meta)
{
  public Property name(String newName)
  {
    return new Property(newName, value, source, originSource, isDefault, meta);
  }
  
  @Override
  public String toString()
  {
    return name + ": " + value;
  }
}
