/*
 * Checks that overlaps gives true in both directions for a range without any bounds against a
 * range from 1.0.0 to 2.0.0 with both ends inclusive.
 */
package ch.veltavan.ivy.library.internal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.library.ILibraryVersionSpecificationConfiguration;
import ch.veltavan.ivy.library.Version;

import org.junit.jupiter.api.Test;

class LibraryVersionRangeTest
{
  @Test
  void openRangeOverlapsClosedRange()
  {
    // Null for both bounds makes the range open at both ends.
    var open = new LibraryVersionRange(null, null);
    var closed = new LibraryVersionRange(bound("1.0.0"), bound("2.0.0"));

    assertTrue(open.overlaps(closed));
    assertTrue(closed.overlaps(open));
  }

  /**
   * Returns a stub bound with a fixed version that is always inclusive; its setters ignore their
   * arguments, so the bound cannot change during the test.
   */
  private static ILibraryVersionSpecificationConfiguration bound(String version)
  {
    return new ILibraryVersionSpecificationConfiguration()
    {
      @Override
      public Version getRawVersion()
      {
        return new Version(version);
      }

      @Override
      public Version getVersion()
      {
        // Returns the raw version, so both ways of reading the bound give the same value.
        return getRawVersion();
      }

      @Override
      public void setVersion(Version v)
      {
      }

      @Override
      public boolean isInclusive()
      {
        return true;
      }

      @Override
      public void setInclusive(boolean inclusive)
      {
      }
    };
  }
}
