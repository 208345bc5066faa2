/*
 * Decides whether two version ranges, each with optional minimum and maximum bounds, share at
 * least one version. The private check works through the cases in order: shared open ends, two
 * defined minimums, two defined maximums, then one range's minimum against the other's maximum.
 * Bounds are compared as qualified pom versions, and each inclusive flag decides between strict
 * and non-strict comparison.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.ivy.library.ILibraryVersionSpecificationConfiguration;

public record LibraryVersionRange(
        ILibraryVersionSpecificationConfiguration min,
        ILibraryVersionSpecificationConfiguration max)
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
    // Two ranges with no lower bound both contain arbitrarily low versions, so they overlap; the
    // same holds for two missing upper bounds.
    if(a.min() == null && b.min() == null)
    {
      return true;
    }
    if(a.max() == null && b.max() == null)
    {
      return true;
    }
    if(a.min() != null && b.min() != null)
    {
      // Example: a is [1.0,2.0] and b is [3.0,): a's min is lower, and then a's max 2.0 is below
      // b's min 3.0, so the result is false.
      return bothMinsDefined(a, b);
    }
    if(a.max() != null && b.max() != null)
    {
      return bothMaxsDefined(a, b);
    }
    if(a.min() != null && b.max() != null)
    {
      // Here a has only a minimum and b only a maximum, so they overlap when b's maximum reaches
      // a's minimum.
      return maxGreaterOrSameAsMin(b.max(), a.min());
    }
    if(a.max() != null && b.min() != null)
    {
      return maxGreaterOrSameAsMin(a.max(), b.min());
    }
    // One of the ranges is open on both sides and so shares a version with any range.
    return true;
  }

  private static boolean bothMinsDefined(LibraryVersionRange a, LibraryVersionRange b)
  {
    // The range with the lower minimum overlaps only if its maximum, when it has one, reaches the
    // other range's minimum.
    if(minLessOrSameAsMin(a.min(), b.min()))
    {
      if(a.max() != null && !maxGreaterOrSameAsMin(a.max(), b.min()))
      {
        return false;
      }
      return true;
    }
    if(b.max() != null && !maxGreaterOrSameAsMin(b.max(), a.min()))
    {
      return false;
    }
    return true;
  }
  
  private static boolean bothMaxsDefined(LibraryVersionRange a, LibraryVersionRange b)
  {
    // By symmetry, the range with the higher maximum overlaps only if its minimum, when it has
    // one, is at or below the other range's maximum.
    if(maxGreaterOrSameAsMax(a.max(), b.max()))
    {
      if(a.min() != null && !minLessOrSameAsMax(a.min(), b.max()))
      {
        return false;
      }
      return true;
    }
    if(b.min() != null && !minLessOrSameAsMax(b.min(), a.max()))
    {
      return false;
    }
    return true;
  }
  
  private static boolean minLessOrSameAsMax(ILibraryVersionSpecificationConfiguration a, ILibraryVersionSpecificationConfiguration b)
  {
    QualifiedVersion maxBV = toQVersion(b);
    QualifiedVersion minAV = toQVersion(a);
    // Equal versions count as overlapping only when both bounds are inclusive, for example
    // [1.0,2.0) and [2.0,3.0] do not meet.
    return b.isInclusive() && a.isInclusive()
            ? minAV.isLessOrSameAs(maxBV) : minAV.isLessThan(maxBV);
  }
  
  private static boolean maxGreaterOrSameAsMax(ILibraryVersionSpecificationConfiguration a, ILibraryVersionSpecificationConfiguration b)
  {
    QualifiedVersion maxBV = toQVersion(b);
    QualifiedVersion maxAV = toQVersion(a);
    // Only a's inclusive flag picks the comparison here, so b's flag plays no part.
    return a.isInclusive() ? maxAV.isGreaterOrSameAs(maxBV) : maxAV.isGreaterThan(maxBV);
  }
  
  private static boolean maxGreaterOrSameAsMin(ILibraryVersionSpecificationConfiguration a, ILibraryVersionSpecificationConfiguration b)
  {
    QualifiedVersion minBV = toQVersion(b);
    QualifiedVersion maxAV = toQVersion(a);
    return b.isInclusive() && a.isInclusive() ? maxAV.isGreaterOrSameAs(minBV) : maxAV.isGreaterThan(minBV);
  }

  private static boolean minLessOrSameAsMin(ILibraryVersionSpecificationConfiguration a, ILibraryVersionSpecificationConfiguration b)
  {
    QualifiedVersion minAV = toQVersion(a);
    QualifiedVersion minBV = toQVersion(b);
    return a.isInclusive() ? minAV.isLessOrSameAs(minBV) : minAV.isLessThan(minBV);
  }
  
  private static QualifiedVersion toQVersion(ILibraryVersionSpecificationConfiguration libV)
  {
    // Bounds are compared through their pom version form.
    return libV.getVersion().pomVersion();
  }
}
