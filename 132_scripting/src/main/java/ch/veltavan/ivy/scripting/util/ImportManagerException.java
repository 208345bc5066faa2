/*
 * Builds the error messages for import problems: ambiguous simple names, colliding imports and
 * imports that cannot be resolved. The constructor is private, so instances come only from the
 * package-private static factories. Several errors can be bundled into one exception that lists
 * them all.
 */
package ch.veltavan.ivy.scripting.util;

import ch.veltavan.util.IvyException;

import java.util.List;

public class ImportManagerException extends IvyException
{
  private static final long serialVersionUID = 2767273966211735774L;

  static ImportManagerException ambigue(String className)
  {
    return new ImportManagerException("The type " + className + " is ambiguous");
  }

  static ImportManagerException collides(String actualImportClass, String otherImportClass)
  {
    return new ImportManagerException("The import "
            + actualImportClass
            + " collides with "
            + otherImportClass);
  }

  static ImportManagerException classNotFound(String className)
  {
    return new ImportManagerException("The import "
            + className
            + " cannot be resolved");
  }

  static MultipleImportManagerException multipleErrors(List<ImportManagerException> errors)
  {
    return new MultipleImportManagerException(errors);
  }

  private ImportManagerException(String message)
  {
    super(message);
  }

  public static class MultipleImportManagerException extends ImportManagerException
  {
    private static final long serialVersionUID = 5522901944170185115L;

    private List<ImportManagerException> fExceptions;

    /**
     * Keeps the given list itself rather than a copy, so getExceptions returns that same list.
     */
    private MultipleImportManagerException(List<ImportManagerException> exceptions)
    {
      super("Multiple exceptions during batch import");
      fExceptions = exceptions;
    }

    public List<ImportManagerException> getExceptions()
    {
      return fExceptions;
    }

    @Override
    public String getMessage()
    {
      // Starts from the fixed summary and appends each wrapped message on its own line indented by
      // two spaces, e.g. the summary followed by "  The type X is ambiguous".
      StringBuffer buf = new StringBuffer(super.getMessage());
      for (ImportManagerException ex : fExceptions)
      {
        buf.append("\n  ");
        buf.append(ex.getMessage());
      }
      return buf.toString();
    }
  }
}
