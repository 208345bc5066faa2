/*
 * Splits a qualified type name at its last dot, so "java.util.Map" yields simple name "Map" and
 * package "java.util"; a name with no dot gets an empty package.
 */
package ch.veltavan.ivy.scripting.types.lsp.meta;

public record JavaType(String simpleName, String packageName, String fullQualifiedName)  
{
  public static JavaType of(String fullName)
  {
    int lastDotIndex = fullName.lastIndexOf('.');
    if (lastDotIndex == -1)
    {
      return new JavaType(fullName, "", fullName);
    }
    var name = fullName.substring(lastDotIndex + 1);
    var pkgName = fullName.substring(0, lastDotIndex);
    return new JavaType(name, pkgName, fullName);
  }
}
