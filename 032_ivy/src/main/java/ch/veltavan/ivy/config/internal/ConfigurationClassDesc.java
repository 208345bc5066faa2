/*
 * Holds a configuration class's name, CMS URI and display name; the constructor splits the given
 * display name at '/' into a folder path and a last segment. Example: "Mail/Smtp/Server" gives
 * path [Mail, Smtp] and display name "Server", while "Server" alone gives an empty path.
 */
package ch.veltavan.ivy.config.internal;

import java.util.Arrays;

class ConfigurationClassDesc
{
  private String fName;
  private String fDisplayName;
  private String fCmsUri;
  private String[] fPath;
 
  public ConfigurationClassDesc(String name, String displayName, String cmsUri)
  {
    fName = name;
    fCmsUri = cmsUri;
    String[] fullPath = displayName.split("/");
    fDisplayName = fullPath[fullPath.length-1];
    fPath = new String[fullPath.length-1];
    System.arraycopy(fullPath, 0, fPath, 0, fPath.length);
  }
  
  String getName()
  {
    return fName;
  }
  
  String getDisplayName()
  {
    return fDisplayName;
  }

  public String[] getPath()
  {
    return fPath;
  }
  
  String getCmsUri()
  {
    return fCmsUri;
  }

  @Override
  public String toString()
  {
    return fName + ":" + fDisplayName + ":" + Arrays.toString(fPath) + ":" + fCmsUri;
  }
}
