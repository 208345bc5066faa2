/*
 * Error for import resolution, built only through three factories whose messages report an
 * ambiguous simple name, an import that clashes with another class of the same simple name, or an
 * import that cannot be resolved.
 */
package ch.veltavan.ivy.scripting.imprt;

import ch.veltavan.util.IvyException;

public class ImportManagerException extends IvyException
{
  private static final long serialVersionUID = 2767273966211735774L;

  public static ImportManagerException ambigue(String className)
  {
    return new ImportManagerException("The type " + className + " is ambiguous");
  }
  
  public static ImportManagerException collides(String actualImportClass, String otherImportClass)
  {
    return new ImportManagerException("The import " + actualImportClass + " collides with " + otherImportClass);
  }

  public static ImportManagerException classNotFound(String className)
  {
    return new ImportManagerException("The import " + className + " cannot be resolved" );
  }

  private ImportManagerException(String message)
  {
    super(message);
  }
}
