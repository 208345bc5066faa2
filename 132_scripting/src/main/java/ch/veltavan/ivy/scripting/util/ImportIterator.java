package ch.veltavan.ivy.scripting.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Filters a collection of import strings by mode. iterator() returns this same object, so it can
 * be walked only once; a second for-each loop over the result sees nothing.
 */
public class ImportIterator implements Iterator<String>, Iterable<String>
{
  /** Suffix of a package import '.*'. */
  public static final String PACKAGE_IMPORT_SUFFIX = ".*";

  private static enum Mode
  {
    ALL,
    PACKAGE,
    CLASS;
  }

  private Iterator<String> iterator = null; // Iterator used on which this iterator decorates.
  private String next = null; // Next value to be returned.
  private Mode iteratorMode;

  private ImportIterator(Collection<String> imports, Mode mode)
  {
    this.iterator = imports.iterator();
    this.iteratorMode = mode;
    // Loads the first match here so that hasNext() is correct before next() is first called.
    findNext();
  }

  public boolean hasNext()
  {
    if (next != null)
    {
      return true;
    }
    return false;
  }

  public String next()
  {
    if (!hasNext())
    {
      throw new NoSuchElementException();
    }

    String nextElem = this.next;
    findNext();
    return nextElem;
  }

  private void findNext()
  {
    // A null lookahead means no further match. A null entry in the collection throws
    // NullPointerException at endsWith.
    this.next = null;
    while (this.next == null && iterator.hasNext())
    {
      String lookahead = iterator.next();
      boolean isPackageImport = lookahead.endsWith(PACKAGE_IMPORT_SUFFIX);
      switch (iteratorMode)
      {
        case ALL:
          this.next = lookahead;
          continue;
        case PACKAGE:
          if (isPackageImport)
          {
            // Strips the suffix, e.g. "a.b.*" becomes "a.b".
            this.next = lookahead.substring(0, lookahead.length() - PACKAGE_IMPORT_SUFFIX.length());
          }
          continue;
        case CLASS:
          if (!isPackageImport)
          {
            this.next = lookahead;
          }
      }
    }
  }

  public void remove()
  {
    throw new UnsupportedOperationException();
  }

  public Iterator<String> iterator()
  {
    return this;
  }

  /**
   * Iterate only over the strings which represent package imports (.*) and strip away the .*
   * suffix. E.g. [a.b.*,c.d.*] result in [a.b,c.d]
   */
  public static Iterable<String> forPackageImports(Set<String> imports)
  {
    return new ImportIterator(imports, Mode.PACKAGE);
  }

  /** Iterator over the strings which represent class imports. */
  public static Iterable<String> forClassImports(Set<String> imports)
  {
    return new ImportIterator(imports, Mode.CLASS);
  }
}
