package ch.veltavan.ivy.cm.impl;

import ch.veltavan.ivy.cm.CoType;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectType;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.cm.exceptions.UnsupportedLanguageException;
import ch.veltavan.ivy.lookup.restricted.CaseScope;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A utility class for taking care of page layouts and style sheets.
 * The Layout and StyleSheet information which is stored in the cms is of type IContentObject.
 * The three different types of inheritance while looking up the layout/style are:
 * 1) Walk inside the cms tree upwards (ask for each parent folder which has a configured style and layout) and use
 *    the same for all children
 * 2) Ask each Content Object for a configured layout and style
 * 3) If no layout/style is configured in step 2, ask the parent for a default layout/style
 * 
 * Example: If folder "MyFolder" has layout MyLayout1, and no explicit style, and MyFolder/MyPage has no explicit
 *          layout but style MyStyle, MyFolder/MyPage/MyPage2 has no explicit layout and no style, then
 *          MyPage2 will be layouted with MyLayout1 and styled with MyStyle
 *          
 * Furthermore, the Description of the content object is used to find the layout and style folders
 */
public class LayoutAndStyleFinder
{
  /**
   * Calculates the layout for the given content object
   * The algorithm is as follows:
   * 1) Walk from content object upwards (to the root node)
   * 2) For each content object: If the content object is a page or a folder, look at its configured layout
   * 3) If it has no configured layout, use it's parent layout, continue with 1), OR return default page layout
   * 4) If it does have a layout, return it
   */
  public static IContentObject getPageLayout(IContentObject co) throws PersistencyException
  {
    // The cms is taken before the walk because co is null once the root has been passed.
    IContentManagementSystem cms = co.getContentManagementSystem();
    while (co != null)
    {
      IContentObjectType cot = co.getContentObjectType();
      // Only pages and folders are consulted; other types are skipped, but the walk continues
      // through their parents.
      if (CoType.PAGE.matches(cot) || CoType.FOLDER.matches(cot))
      {
        IContentObject layout = getConfiguredPageLayout(co);
        if (layout != null)
        {
          return layout;
        }
      }
      co = co.getParent();
    }
    return cms.getDefaultPageLayout();
  }

  public static IContentObject getConfiguredPageLayout(IContentObject co) throws PersistencyException
  {
    // Only the first value is read. No values, or an empty layout entry, both mean not configured
    // and give null.
    List<IContentObjectValue> values = co.getValues();
    if (values.size() > 0)
    {
      IContentObjectValue cov = values.get(0);
      CmPropertyStringAdapter properties = new CmPropertyStringAdapter(cov.getPropertyString());
      String layout = properties.getPageLayout();
      if (layout != null && layout.length() > 0)
      {
        return co.getContentManagementSystem().getContentObject(layout);
      }
    }
    return null;
  }

  /**
   * Returns the layout the given content object would inherit: 
   * the layout of its parent, or the default page layout of the cms
   */
  public static IContentObject getDefaultPageLayout(IContentObject co) throws PersistencyException
  {
    // Starts at the parent, so a layout configured on co itself is ignored; a root object gets the
    // cms default.
    IContentObject parent = co.getParent();
    if (parent != null)
    {
      return getPageLayout(parent);
    }
    else
    {
      return co.getContentManagementSystem().getDefaultPageLayout();
    }
  }

  public static IContentObject getPageStyleSheet(IContentObject co) throws PersistencyException
  {
    IContentManagementSystem cms = co.getContentManagementSystem();
    while (co != null)
    {
      IContentObjectType cot = co.getContentObjectType();
      if (CoType.PAGE.matches(cot) || CoType.FOLDER.matches(cot))
      {
        IContentObject style = getConfiguredPageStyleSheet(co);
        if (style != null)
        {
          return style;
        }
      }
      co = co.getParent();
    }
    // Unlike getPageLayout, the fallback resolves the default style sheet in the top-level
    // project's cms.
    return getDefaultPageStyleSheet(cms);
  }

  public static IContentObject getConfiguredPageStyleSheet(IContentObject co) throws PersistencyException
  {
    // Same rule as getConfiguredPageLayout, but the URI is resolved with findContentObject.
    List<IContentObjectValue> values = co.getValues();
    if (values.size() > 0)
    {
      IContentObjectValue cov = values.get(0);
      CmPropertyStringAdapter properties = new CmPropertyStringAdapter(cov.getPropertyString());
      String style = properties.getPageStyleSheet();
      if (style != null && style.length() > 0)
      {
        return co.getContentManagementSystem().findContentObject(style);
      }
    }
    return null;
  }

  /**
   * Returns the style sheet the given content object would inherit:
   * the style of its parent, or the default page style sheet of the cms
   */
  public static IContentObject getDefaultPageStyleSheet(IContentObject co) throws PersistencyException
  {
    // Like getDefaultPageLayout, but the root case resolves the default through the top-level
    // project's cms.
    IContentObject parent = co.getParent();
    if (parent != null)
    {
      return getPageStyleSheet(parent);
    }
    else
    {
      return getDefaultPageStyleSheet(co.getContentManagementSystem());
    }
  }

  private static IContentObject getDefaultPageStyleSheet(IContentManagementSystem cms)
  {
    IContentObject defaultPageStyleSheet = cms.getDefaultPageStyleSheet();
    if (defaultPageStyleSheet == null)
    {
      return null;
    }
    // The default style sheet is looked up again by URI in the top-level project's cms from
    // CaseScope, so the result can belong to a different cms than the one passed in.
    cms = CaseScope.getTopLevelProjectManager(IContentManagementSystem.class, cms);
    return cms.findContentObject(defaultPageStyleSheet.getUri());
  }
  
  /**
   * @param cos the content management system
   * @return the layouts in the "Layouts Folder" folders below the root
   */
  public static List<IContentObject> getLayouts(IContentManagementSystem cos) throws PersistencyException
  {
    List<IContentObject> layouts = new ArrayList<IContentObject>();
    IContentObject root = cos.getRootContentObject();
    for (IContentObject co : root.getChildren())
    {
      // Folders are recognised by description, not name, and only direct children of the root are
      // checked; layouts nested deeper are not collected.
      if ("Layouts Folder".equals(co.getDescription())) //$NON-NLS-1$
      {
        for (IContentObject layout : co.getChildren())
        {
          if (CoType.LAYOUT.matches(layout.getContentObjectType()))
          {
            layouts.add(layout);
          }
        }
      }
    }
    return layouts;
  }
  
  /**
   * @param cos the content management system
   * @return the style sheets in the "Styles Folder" folders below the root
   */
  public static List<IContentObject> getStyleSheets(IContentManagementSystem cos) throws PersistencyException
  {
    List<IContentObject> styleList = new ArrayList<IContentObject>();
    IContentObject root = cos.getRootContentObject();
    for (IContentObject co : root.getChildren())
    {
      // Same search as getLayouts, collecting CSS objects from folders described as Styles Folder.
      if ("Styles Folder".equals(co.getDescription())) //$NON-NLS-1$
      {
        for (IContentObject style : co.getChildren())
        {
          if (CoType.CSS.matches(style.getContentObjectType()))
          {
            styleList.add(style);
          }
        }
      }
    }
    return styleList;
  }

  public static void setPageLayout(IContentObject co, IContentObject layout, String userName)
          throws PersistencyException, UnsupportedLanguageException
  {
    IContentObjectValue cov;
    List<IContentObjectValue> values = co.getValues();
    if (values.size() == 0)
    {
      // A content object without values gets one in the cms default language. Layout and style
      // live only in the first value's property string, which is the one the getters read.
      cov = co.addValue("", new Date(), null, co.getContentManagementSystem().getDefaultLanguage(), userName, true, ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
    else
    {
      cov = values.get(0);
    }
    CmPropertyStringAdapter properties = new CmPropertyStringAdapter(cov.getPropertyString());
    if (layout != null)
    {
      properties.setPageLayout(layout.getUri());
    }
    else
    {
      // Clearing stores an empty string, which getConfiguredPageLayout treats as not configured,
      // so the content object inherits its layout again.
      properties.setPageLayout(""); //$NON-NLS-1$
    }
    cov.setPropertyString(properties.getPropertyString(), userName);
  }

  public static void setPageStyleSheet(IContentObject co, IContentObject styleSheet, String userName)
          throws PersistencyException, UnsupportedLanguageException
  {
    IContentObjectValue cov;
    List<IContentObjectValue> values = co.getValues();
    if (values.size() == 0)
    {
      cov = co.addValue("", new Date(), null, co.getContentManagementSystem().getDefaultLanguage(), userName, true, ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
    else
    {
      cov = values.get(0);
    }
    CmPropertyStringAdapter properties = new CmPropertyStringAdapter(cov.getPropertyString());
    if (styleSheet != null)
    {
      properties.setPageStyleSheet(styleSheet.getUri());
    }
    else
    {
      // As with layouts, an empty string marks the style sheet as unset and restores inheritance.
      properties.setPageStyleSheet(""); //$NON-NLS-1$
    }
    cov.setPropertyString(properties.getPropertyString(), userName);
  }
  
  public static String getLayoutContent(IContentObject layout) throws PersistencyException
  {
    List<IContentObjectValue> values = layout.getValues();
    if (values.size() > 0)
    {
      String content = values.get(0).getContentAsString();
      // Null content becomes an empty string, so callers never get null.
      return StringUtils.defaultString(content);
    }
    else
    {
      return ""; //$NON-NLS-1$
    }
  }

}
