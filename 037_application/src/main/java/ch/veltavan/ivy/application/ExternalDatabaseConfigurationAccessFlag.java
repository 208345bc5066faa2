/*
 * Maps four database access permissions to separate bits and converts in both directions between
 * an int bitmask and an EnumSet of these constants.
 */
package ch.veltavan.ivy.application;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

import java.util.EnumSet;

@PublicAPI
public enum ExternalDatabaseConfigurationAccessFlag
{
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  DOWNLOAD_META(1),
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  DOWNLOAD_DATA(2),
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  UPLOAD_DATA(4),
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  UPLOAD_META(8);
  

  /**
   * Each constant holds one bit (1, 2, 4 or 8), so combined permissions never collide.
   */
  private int accessFlag;
  
  private ExternalDatabaseConfigurationAccessFlag(int _flag)
  {
    this.accessFlag = _flag;
  }
  
  public int getAccessFlag() 
  {
    return accessFlag;
  }
  
  /**
   * Collects each constant whose bit is set in the mask; e.g. 5 (binary 0101) gives DOWNLOAD_META
   * and UPLOAD_DATA, and 0 gives an empty set.
   */
  public static EnumSet<ExternalDatabaseConfigurationAccessFlag> getAccessFlags(int accessFlags)
  {
    EnumSet<ExternalDatabaseConfigurationAccessFlag> set = EnumSet.noneOf(ExternalDatabaseConfigurationAccessFlag.class);
    for (ExternalDatabaseConfigurationAccessFlag mask: ExternalDatabaseConfigurationAccessFlag.values())
    {
      if ((accessFlags & mask.getAccessFlag()) == mask.getAccessFlag()) {
        set.add(mask);
      }
    }
    return set;    
  }

  /**
   * ORs together the bits of every member and so reverses the int overload; an empty set gives 0.
   */
  public static int getAccessFlags(EnumSet<ExternalDatabaseConfigurationAccessFlag> accessFlags)
  {
    int flags=0;
    for (ExternalDatabaseConfigurationAccessFlag accessFlag: accessFlags)
    {
      flags = flags | accessFlag.getAccessFlag();
    }
    return flags;
  }
}
