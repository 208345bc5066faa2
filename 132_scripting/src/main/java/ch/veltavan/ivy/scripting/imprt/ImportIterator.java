/*
 * Filters a collection of import strings by whether they end in ".*". It yields either the package
 * imports with that suffix cut off, or the class imports unchanged. It reads one element ahead:
 * the constructor and each next() call findNext, which stores the next matching element in the
 * next field, so hasNext only checks that field for null.
 */
package ch.veltavan.ivy.scripting.imprt;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public class ImportIterator implements Iterator<String>, Iterable<String>
{
  public static final String PACKAGE_IMPORT_SUFFIX = ".*";

  private Iterator<String> iterator = null;
  private String next = null;
  private final Mode iteratorMode;

  private ImportIterator(Collection<String> imports, Mode mode)
  {
    iterator = imports.iterator();
    iteratorMode = mode;
    // Primes the lookahead so that hasNext is already correct before the first next() call.
    this.findNext();
  }

  @Override
  public boolean hasNext()
  {
    if (next != null) {
      return true;
    }
    return false;
  }

  @Override
  public String next()
  {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    String nextElem = next;
    this.findNext();
    return nextElem;
  }

  private void findNext() {
    next = null;
    // Skips elements the mode rejects. When the source runs out, next stays null, which ends the
    // iteration.
    while (next == null && iterator.hasNext()) {
      String lookahead = iterator.next();
      boolean isPackageImport = lookahead.endsWith(PACKAGE_IMPORT_SUFFIX);
      switch (iteratorMode) {
        case ALL:
          next = lookahead;
          break;
        case PACKAGE:
          // For example, "java.util.*" becomes "java.util".
          if (isPackageImport) {
            // Just don't return the stars at the end
            next = lookahead.substring(0, lookahead.length() - PACKAGE_IMPORT_SUFFIX.length());
          }
          break;

        case CLASS:
          if (!isPackageImport) {
            next = lookahead;
          }
          break;
      }
    }
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Iterator<String> iterator()
  {
    // Returns this same object, so the imports can be walked only once; a second loop sees the
    // already used iterator.
    return this;
  }

  public static Iterable<String> forPackageImports( Set<String> imports )
  {
    return new ImportIterator(imports, Mode.PACKAGE);
  }

  public static Iterable<String> forClassImports( Set<String> imports )
  {
    return new ImportIterator(imports, Mode.CLASS);
  }

  private enum Mode
  {
    ALL,
    PACKAGE,
    CLASS;
  }
}
