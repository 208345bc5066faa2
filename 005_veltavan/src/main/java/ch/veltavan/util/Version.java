package ch.veltavan.util;

import java.io.Serializable;

/**
 * Version numbers
 * They are used to classify successive
 * versions.
 * A version tuple is always like the following 2.0.0.102 or Version 2.0 Patch 0 Revision 102
 * It consists of at least one digit. The version may be prepend by the literal "Version",
 * and can optionally have at most 3 digits, each separated from the other by a dot.
 * They may be also prepend by the literal "Patch".
 * If no revision number is present, it is assumed to be equal to 0.
 * If no patch number, it is assumed to be equal to 0.
 * If no minor version, it is assumed to be equal to 0.
 * The Version instance is immutable.
 **/
public class Version implements Serializable, Comparable<Version>
{
  private static final long serialVersionUID = -1263315708063585968L;
  
  private final int majorVersion;
  private final int minorVersion;
  private final int patchNumber;
  private final long revisionNumber;
  
  /**
   * The DETAIL_ and FORM_ values are compared with >= in getVersionString, so their order matters.
   */
  public static final int DETAIL_MAJOR = 0;
  public static final int DETAIL_MINOR = 1;
  public static final int DETAIL_PATCH = 2;
  public static final int DETAIL_REVISION = 3;

  private static final String VERSION = "Version";
  private static final String PATCH = "Patch";
  private static final String REVISION = "Revision";

  public static final int FORM_SHORT = 0;
  public static final int FORM_SHORT_ALL = 1;
  public static final int FORM_LONG = 2;
  public static final int FORM_LONG_ALL = 3;

  private final String shortAllRevision;
  
  /** 
   * Creates a Version with the revision number  
   **/
  public Version(int major, int minor, int patch, long revision)
  {    
    majorVersion=major;
    minorVersion=minor;
    patchNumber=patch;
    revisionNumber=revision;
    shortAllRevision=getVersionString(DETAIL_REVISION, FORM_SHORT_ALL);
  }
  
  /**
   * converts a String into an object Version.
   * If the argument is null, or is not a valid
   * representation of a Version, an exception
   * is thrown.
   **/
  public static Version parse(String version)
  {
    int majorVersion = 0;
    int minorVersion = 0;
    int patchNumber = 0;
    long revisionNumber = 0;

    // A null argument fails here with NullPointerException; malformed numbers raise
    // NumberFormatException.
    version = version.trim();
    // The "Version" keyword is matched case-insensitively and anything before its last occurrence
    // is dropped, e.g. "Version 2.0 Patch 0 Revision 102" gives 2, 0, 0, 102.
    int index = version.toLowerCase().lastIndexOf(VERSION.toLowerCase());
    if(index >=0)
    {
      version=version.substring(index+VERSION.length()).trim();
      index = version.indexOf('.');
      // Index 0 means the text starts with the separator, so that component is missing; no
      // separator means the rest is the last component and later parts default to 0.
      if(index<=0)
      {
        if(index < 0)
        {
          majorVersion = Integer.parseInt(version);

          return new Version(majorVersion,0,0,0);
        }
        else
        {
          throw new NumberFormatException("Missing major version number");
        }
      }
      majorVersion =
        Integer.parseInt(version.substring(0, index).trim());

      version = version.substring(index + 1).trim();

      
      index = version.toLowerCase().indexOf(PATCH.toLowerCase());
      if(index <= 0)
      {
        if(index < 0)
        {
          minorVersion = Integer.parseInt(version);
          patchNumber = 0;
          revisionNumber = 0;
          return new Version(majorVersion, minorVersion, patchNumber, revisionNumber);

        }
        else
        {
          throw new NumberFormatException("Missing minor version number");

        }
      }
      minorVersion
        = Integer.parseInt(version.substring(0, index).trim());
      version = version.substring(index + PATCH.length()).trim();


      index = version.toLowerCase().indexOf(REVISION.toLowerCase());
      if(index <= 0)
      {
        if(index < 0)
        {
          patchNumber = Integer.parseInt(version);

          revisionNumber = 0;
          return new Version(majorVersion, minorVersion,
            patchNumber, revisionNumber);

        }
        else
        {
          throw new NumberFormatException("Missing build number");

        }
      }
      patchNumber
        = Integer.parseInt(version.substring(0, index).trim());

      version = version.substring(index + REVISION.length()).trim();
      revisionNumber = Long.parseLong(version);

    }
    else
    {

      // In dotted form the parts are not trimmed, so "2. 0" raises NumberFormatException.
      index = version.indexOf('.');
      if(index <= 0)
      {
        if(index < 0)
        {
          majorVersion = Integer.parseInt(version);
          return new Version(majorVersion, 0, 0, 0);
        }
        else
        {
          throw new NumberFormatException("Missing major version number");
        }
      }
      majorVersion = Integer.parseInt(version.substring(0, index));

      version = version.substring(index + 1);
      index = version.indexOf('.');
      if(index <= 0)
      {
        if(index < 0)
        {
          minorVersion = Integer.parseInt(version);
          patchNumber = 0;
          revisionNumber = 0;
          return new Version(majorVersion, minorVersion, patchNumber, revisionNumber);

        }
        else
        {
          throw new NumberFormatException("Missing minor version number");

        }
      }
      minorVersion = Integer.parseInt(version.substring(0, index));

      version = version.substring(index + 1);
      index = version.indexOf('.');
      if(index <= 0)
      {
        if(index < 0)
        {
          patchNumber = Integer.parseInt(version);
          revisionNumber = 0;
          return new Version(majorVersion, minorVersion, patchNumber,
            revisionNumber);

        }
        else
        {
          throw new NumberFormatException("Missing build number");

        }
      }
      patchNumber = Integer.parseInt(version.substring(0, index));

      version = version.substring(index + 1);
      // Any further dot ends up here, so "1.2.3.4.5" fails in Long.parseLong.
      revisionNumber = Long.parseLong(version);

    }
    return new Version(majorVersion, minorVersion, patchNumber, revisionNumber);
  }
  
  /** 
   * Returns the major number in the
   * Version number 
   **/
  public int getMajorVersion()
  {
    return majorVersion;
  }
  
  /** 
   * Returns the minor number in the 
   * version number. If no minor number 
   * is present in the version, returns 
   * zero 
   **/
  public int getMinorVersion()
  {
    return minorVersion;
  }
  
  /** 
   * Returns the patch number in the 
   * version number. If no patch number 
   * is present in the version, returns 
   * zero 
   **/
  public int getPatchNumber()
  {
    return patchNumber;
  }
  
  /** 
   * Returns the revision number in the 
   * version number. If no revision number 
   * is present in the version, returns 
   * zero 
   **/
  public long getRevisionNumber()
  {
    return revisionNumber;
  }
  
  /** 
   * Gets the String representation of this 
   * Version 
   **/
  @Override
  public String toString()
  {
    return shortAllRevision;
  }

  /**
   * Returns the string representation of the version object
   * The parameter "details" specifies how detailed the version
   * representation will be: details = {0 = only the major version;
   * 1 = up to the minor version; 2 = up to the patch number;
   * 3 = up to the revision number}.
   * The parameter "form" specifies the format of the version
   * representation: form = {0 = short representation; 1 = a longer
   * version; 2 = informative string; 3 = long informative string}
   **/
  public String getVersionString(int details, int form)
  {
    // Example for (2, 1, 0, 5) with details DETAIL_PATCH: short "2.1", short all "2.1.0", long
    // "Version 2.1", long all "Version 2.1 Patch 0".
    StringBuilder version = new StringBuilder();

    if(form >= FORM_LONG)
    {
      version.append(VERSION).append(' ');
    }
    version.append(majorVersion);
    
    if(details >= DETAIL_MINOR)
    {

      version.append('.');
      version.append(minorVersion);
      if(details >= DETAIL_PATCH)
      {
        if(form >= FORM_LONG)
        {
          // A zero patch is left out only when details stops exactly at the patch and the form is
          // not an ALL form; with the revision shown the patch is always written.
          if(details > DETAIL_PATCH || form == FORM_LONG_ALL
                  || patchNumber > 0)
          {
            version.append(' ').append(PATCH).append(' ');
            version.append(patchNumber);
          }
        }
        else
        {
          if(details > DETAIL_PATCH || form == FORM_SHORT_ALL
              || patchNumber > 0)
          {
            version.append('.');
            version.append(patchNumber);
          }
        }
        if(details >= DETAIL_REVISION)
        {
          if(form >= FORM_LONG)
          {
            version.append(' ').append(REVISION).append(' ');
          }
          else
          {
            version.append('.');
          }
          version.append(revisionNumber);
        }
      }
    }
    return version.toString();
  }
  
  /** 
   * Returns a boolean indicating whether this 
   * Version is equal to another Version. 
   * Two Versions are equal if they are 
   * created with the same version number 
   **/
  @Override
  public boolean equals(Object other)
  {
    if(other == null || !(other instanceof Version))
    {
      return false;
    }
    Version otherVersion = (Version) other;

    // Equality follows compareTo, so all four numbers must match.
    if(compareTo(otherVersion) == 0)
    {      
      return true;
    }    
    return false;    
  }

  /**
   * Returns a boolean indicating whether this 
   * Version is smaller than another Version. 
   **/
  public boolean smallerThan(Version other)
  {
    // Relies on compareTo returning exactly -1, 0 or 1; a null other throws NullPointerException.
    if(compareTo(other) == -1)
    {
      return true;
    }
    
    return false;
  }

  /**
   * Returns a boolean indicating whether this 
   * Version is smaller or equal to another Version. 
   **/  
  public boolean smallerEqualThan(Version other)
  {
    if(smallerThan(other) || equals(other))
    {
      return true;
    }
    
    return false;
  }

  public boolean greaterThan(Version other)
  {
    if(compareTo(other) == 1)
    {
      return true;
    }

    return false;
  }

  /**
   * Returns a boolean indicating whether this 
   * Version is greater or equal to another Version. 
   **/  
  public boolean greaterEqualThan(Version other)
  {
    if(greaterThan(other) || equals(other))
    {
      return true;
    }
    
    return false;
  }

  /**
   * return a hashcode for the Version object.
   * The hashcode is computed as follows:
   * revisionNumber * 10000
   * + patchNumber * 100
   * + minorVersion * 10
   * + majorVersion
   **/
  @Override
  public int hashCode()
  {
    int revision = (int)revisionNumber;
    return revision * 10000 + patchNumber * 100 + minorVersion * 10 + majorVersion;
  }

  /**
   * compares this version with another one
   * @param otherVersion a Version object
   * @return -1 if this Version is smaller than otherVersion,
   * 0 if they are equal or 1 if this is bigger.
   */
  @Override
  public int compareTo(Version otherVersion)
  {
    // Orders by major, then minor, then patch, then revision, and returns only -1, 0 or 1.
    if(majorVersion == otherVersion.majorVersion)
    {
      if(minorVersion == otherVersion.minorVersion)
      {
        if(patchNumber == otherVersion.patchNumber)
        {
          if(revisionNumber == otherVersion.revisionNumber)
          {
            return 0;
          }
          else if(revisionNumber < otherVersion.revisionNumber)
          {
            return -1;
          }
          else
          {
            return 1;
          }
        }
        else if(patchNumber < otherVersion.patchNumber)
        {
          return -1;
        }
        else
        {
          return 1;
        }
      }
      else if(minorVersion < otherVersion.minorVersion)
      {
        return -1;
      }
      else
      {
        return 1;
      }
    }
    else if(majorVersion < otherVersion.majorVersion)
    {
      return -1;
    }
    else
    {
      return 1;
    }
  }

  /**
   * Returns the higher place in the version tuple
   * where it differs from an other one.
   * @param version the other version object
   * @return <code>-1</code> if both versions are equal,<br>
   * <code>DETAIL_MAJOR</code>,<code>DETAIL_MINOR</code>,<code>DETAIL_PATCH</code> or
   * <code>DETAIL_REVISION</code>.
   */
  public int whereIsTheDifference(Version version)
  {
    if(majorVersion != version.majorVersion)
    {
      return DETAIL_MAJOR;
    }
    if(minorVersion != version.minorVersion)
    {
      return DETAIL_MINOR;
    }
    if(patchNumber != version.patchNumber)
    {
      return DETAIL_PATCH;
    }
    if(revisionNumber != version.revisionNumber)
    {
      return DETAIL_REVISION;
    }
    return -1;
  }

  public String toRevision()
  {
    return shortAllRevision;
  }
}
