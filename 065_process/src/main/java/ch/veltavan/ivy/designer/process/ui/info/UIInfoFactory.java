/*
 * Single shared factory that builds and caches one UIInfo per ZClass and answers the deprecated
 * name, short name and description lookups. start loads the IProcessElementUiInformationExtension
 * list from the extension point manager; the text lookups iterate that list, so start must have
 * run first, and stop drops both the list and the cache. getUIInfoFor creates an info by
 * reflection from the ZClass's info class name, resolved within this package.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UIInfoFactory
{
  private HashMap<ZClass, UIInfo> infoMap = new HashMap<ZClass, UIInfo>();
  private static final UIInfoFactory SINGLETON = new UIInfoFactory();
  private List<IProcessElementUiInformationExtension> extensions;

  private UIInfoFactory()
  {
    //use getSingleton to get the factory
  }

  public static UIInfoFactory getSingleton()
  {
    return SINGLETON;
  }

  public void start(IIvyExtensionPointManager extensionPointManager) throws Exception
  {
    extensions = extensionPointManager.getExtensions(IProcessElementUiInformationExtension.class);
  }

  public void stop()
  {
    extensions = null;
    infoMap.clear();
  }

  public UIInfo getUIInfoFor(ZClass zClass)
  {
    UIInfo info = infoMap.get(zClass);
    if (info==null)
    {
      String clName = "ch.veltavan.ivy.designer.process.ui.info."+zClass.getInfoClassName();
      // A ZClass without an info class name has no UIInfo; null is returned and nothing is cached,
      // so the lookup repeats on the next call.
      if (zClass.getInfoClassName()==null) return null;
      try
      {
        Class<?> infoClass = Class.forName(clName);
        // The named class needs an accessible no-argument constructor and must extend UIInfo,
        // otherwise instantiation or the cast fails into the catch below.
        info = (UIInfo)infoClass.getDeclaredConstructor().newInstance();
        info.setZClass(zClass);
        infoMap.put(zClass, info);
      }
      catch (Exception ex)
      {
        // On failure, nothing is cached, so the next call tries again; with assertions enabled,
        // an AssertionError is thrown, otherwise an IllegalStateException carrying the cause.
        assert(false): "Cannot create UIInfo for "+zClass+" "+ex.getMessage();
        throw new IllegalStateException("Cannot create UIInfo for "+zClass, ex);
      }
    }
    return info;
  }

  @Deprecated
  String getDescription(ZClass myZClass, Locale locale)
  {
    String processElementClassName=myZClass.getName();
    for (IProcessElementUiInformationExtension extension : extensions)
    {
      String description = extension.getDescription(processElementClassName, locale);
      if (description != null)
      {
        return description;
      }
    }
    // The first non-null extension answer wins in list order; if none answers, the raw ZClass name
    // serves as the description.
    return processElementClassName;
  }

  @Deprecated
  public String getShortName(ZClass myZClass, Locale locale)
  {
    String processElementClassName=myZClass.getName();
    for (IProcessElementUiInformationExtension extension : extensions)
    {
      String shortName = extension.getShortName(processElementClassName, locale);
      if (shortName != null)
      {
        return shortName;
      }
    }
    return processElementClassName;
  }

  @Deprecated
  public String getName(ZClass myZClass, Locale locale)
  {
    // Process ZClasses skip the extensions and take their name from the process kind.
    if (myZClass.isProcessZClass())
      return myZClass.getProcessKind().getProcessName();

    String processElementClassName=myZClass.getName();
    for (IProcessElementUiInformationExtension extension : extensions)
    {
      String name = extension.getName(processElementClassName, locale);
      if (name != null)
      {
        return name;
      }
    }
    return processElementClassName;
  }

}
