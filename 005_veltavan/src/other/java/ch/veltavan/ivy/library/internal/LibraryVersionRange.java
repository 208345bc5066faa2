/*
 * Decides whether two version ranges share at least one version, where a null min or max marks an
 * open side. check first accepts ranges open on the same side, then picks a comparison from which
 * bounds are set, with the helpers deciding which range starts later or ends earlier. Bounds are
 * compared as QualifiedVersion values from pomVersion, and inclusivity decides whether two bounds
 * that meet at the same version count as overlapping.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.ivy.library.ILibraryVersionSpecificationConfiguration;
import ch.veltavan.ivy.library.impl.QualifiedVersion;

/**
 * A logical version vector for a given library
 */
public record LibraryVersionRange(ILibraryVersionSpecificationConfiguration min, ILibraryVersionSpecificationConfiguration max)
{
  public static LibraryVersionRange of(ILibrarySpecificationConfiguration spec)
  {
    return new LibraryVersionRange(spec.getMinimumVersion(), spec.getMaximumVersion());
  }
  
  public boolean overlaps(LibraryVersionRange other)
  {
    return check(this, other);
  }

  private static boolean check(LibraryVersionRange a, LibraryVersionRange b)
  {
    // Both open below, so both include every version under their lowest bound.
    if (a.min() == null && b.min() == null)
    {
      return true;
    }
    if (a.max() == null && b.max() == null)
    {
      return true;
    }
    // Here both mins exist; the higher min must not lie above the other range's max.
    if (a.min() != null && b.min() != null)
    {
      return bothMinsDefined(a, b);
    }
    else if (a.max() != null && b.max() != null)
    {
      return bothMaxsDefined(a, b);
    }
    else if (a.min() != null && b.max() != null)
    {
      return maxGreaterOrSameAsMin(b.max(), a.min());
    }
    else if (a.max() != null && b.min() != null)
    {
      return maxGreaterOrSameAsMin(a.max(), b.min());
    }
    // One of the ranges is open on both sides and so shares a version with any range.
    return true;
  }

  private static boolean bothMinsDefined(LibraryVersionRange a, LibraryVersionRange b)
  {
    // Example: [1.0, 2.0] against [1.5, 3.0] has a min that is not higher, so a's max 2.0 is
    // checked against 1.5 and they overlap; [1.0, 1.2] against [1.5, 3.0] does not.
    if (minLessOrSameAsMin(a.min(), b.min()))
    {
      if (a.max() != null)
      {
        if (!maxGreaterOrSameAsMin(a.max(), b.min()))
        {
          return false;
        }
      }
    }
    else
    {
      if (b.max() != null)
      {
        if (!maxGreaterOrSameAsMin(b.max(), a.min()))
        {
          return false;
        }
      }
    }
    return true;
  }

  private static boolean bothMaxsDefined(LibraryVersionRange a, LibraryVersionRange b)
  {
    // The range with the lower max decides: its max must not be below the other range's min.
    if (maxGreaterOrSameAsMax(a.max(), b.max()))
    {
      if (a.min() != null)
      {
        if (!minLessOrSameAsMax(a.min(), b.max()))
        {
          return false;
        }
      }
    }
    else
    {
      if (b.min() != null)
      {
        if (!minLessOrSameAsMax(b.min(), a.max()))
        {
          return false;
        }
      }
    }
    return true;
  }

  private static boolean minLessOrSameAsMax(ILibraryVersionSpecificationConfiguration a,
          ILibraryVersionSpecificationConfiguration b)
  {
    QualifiedVersion maxBV = toQVersion(b);
    QualifiedVersion minAV = toQVersion(a);
    // Equal versions count only when both bounds are inclusive.
    return b.isInclusive() && a.isInclusive() ? minAV.isLessOrSameAs(maxBV) : minAV.isLessThan(maxBV);
  }

  private static boolean maxGreaterOrSameAsMax(ILibraryVersionSpecificationConfiguration a,
          ILibraryVersionSpecificationConfiguration b)
  {
    QualifiedVersion maxBV = toQVersion(b);
    QualifiedVersion maxAV = toQVersion(a);
    // Only a's inclusivity picks which max is higher; this selects a branch rather than deciding
    // overlap.
    return a.isInclusive() ? maxAV.isGreaterOrSameAs(maxBV) : maxAV.isGreaterThan(maxBV);
  }

  private static boolean maxGreaterOrSameAsMin(ILibraryVersionSpecificationConfiguration a, ILibraryVersionSpecificationConfiguration b)
  {
    QualifiedVersion minBV = toQVersion(b);
    QualifiedVersion maxAV = toQVersion(a);
    // Example: max 2.0 exclusive against min 2.0 inclusive uses isGreaterThan, so the ranges do
    // not overlap.
    return b.isInclusive() && a.isInclusive() ? maxAV.isGreaterOrSameAs(minBV) : maxAV.isGreaterThan(minBV);
  }

  private static boolean minLessOrSameAsMin(ILibraryVersionSpecificationConfiguration a,
          ILibraryVersionSpecificationConfiguration b)
  {
    QualifiedVersion minAV = toQVersion(a);
    QualifiedVersion minBV = toQVersion(b);
    // Only a's inclusivity picks which min is lower; like the max comparison, this selects a
    // branch.
    return a.isInclusive() ? minAV.isLessOrSameAs(minBV) : minAV.isLessThan(minBV);
  }

  private static QualifiedVersion toQVersion(ILibraryVersionSpecificationConfiguration libV)
  {
    return libV.getVersion().pomVersion();
  }
}
