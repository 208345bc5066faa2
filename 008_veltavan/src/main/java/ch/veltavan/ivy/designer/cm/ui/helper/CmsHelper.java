/*
 * Static helpers for the content management UI. They convert between locales and underscore
 * language tags, decide which CMS actions are allowed, derive content object names from file
 * paths, format byte sizes, and reach the workbench page, the CMS tree view and content editors.
 * The immutability checks go through isImmutable, which maps a CMS to its Eclipse project and asks
 * the Ivy project, and a null argument counts as mutable. The view and editor helpers queue their
 * work with asyncExec on the shell's display, so they return before anything is shown.
 */
package ch.veltavan.ivy.designer.cm.ui.helper;

import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditor;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentObjectEditorInput;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsViewPart;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang.CmsLocaleColumn;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang.CmsLocaleColumnList;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileResource;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Helper class
 */
public final class CmsHelper
{
  private static final Logger LOGGER = Logger.getLogger(CmsHelper.class);

  private CmsHelper()
  {
  }

  /**
   * Convert locale to language tag e.g. en_US, en, de
   *
   * @param locale
   * @return language tag
   */
  public static String toLanguageTag(Locale locale)
  {
    // Yields the language code, followed by "_" and the country code when the locale has a
    // non-empty display country; German with country CH gives "de_CH", plain English gives "en".
    StringBuilder langTag = new StringBuilder(locale.getLanguage());

    if (!"".equals(locale.getDisplayCountry()))
    {
      langTag.append("_");
      langTag.append(locale.getCountry());
    }

    return langTag.toString();
  }

  /**
   * Convert language tag e.g. en_US, en, de to Locale
   *
   * @param langTag
   * @return Locale from given language tag code
   */
  public static Locale forLanguageTag(String langTag)
  {
    if (langTag != null)
    {
      String[] splits = langTag.split("_");
      // A tag of just "_" splits into an empty array and lands here.
      if (splits.length <= 0)
      {
        return null;
      }

      // Codes are checked against the ISO lists exactly as given, so "EN" or "en_us" return null,
      // as does any tag with more than two parts.
      List<String> listLanguage = Arrays.asList(Locale.getISOLanguages());
      List<String> listCountry = Arrays.asList(Locale.getISOCountries());

      if (splits.length == 1)
      {
        if (listLanguage.contains(splits[0]))
        {
          return Locale.of(splits[0]);
        }
      }
      else if (splits.length == 2)
      {
        if (listLanguage.contains(splits[0]) && listCountry.contains(splits[1]))
        {
          return Locale.of(splits[0], splits[1]);
        }
      }
    }

    return null;
  }

  /**
   * Get all support languages in the content management system
   *
   * @return CmsLocaleColumnList
   */
  public static CmsLocaleColumnList getAllSupportLanguages(List<ContentManagementSystem> cmss)
  {
    CmsLocaleColumnList columns = new CmsLocaleColumnList();
    for (ContentManagementSystem cms : cmss)
    {
      for (Locale locale : cms.locales())
      {
        // Columns are appended in the order the CMSs and their locales are visited, and a locale
        // is skipped once contains reports an equal column.
        CmsLocaleColumn column = new CmsLocaleColumn(locale, false, false);
        if (!columns.contains(column))
        {
          columns.add(column);
        }
        else
        {
          column = null;
        }
      }
    }
    return columns;
  }

  public static boolean isProjectImmutable(ContentManagementSystem cms)
  {
    if (cms == null)
    {
      return false;
    }
    return isImmutable(cms);
  }

  public static boolean isProjectImmutable(ContentObjectValue cov)
  {
    if (cov == null)
    {
      return false;
    }
    return isImmutable(cov.parent().cms());
  }

  public static boolean isProjectImmutable(ContentObject co)
  {
    if (co == null)
    {
      return false;
    }
    return isImmutable(co.cms());
  }

  private static boolean isImmutable(ContentManagementSystem cms)
  {
    IProject project = ContentManagementNavigationUtil.toEclipseProject(cms);
    return IIvyProject.of(project).isImmutable();
  }

  public static boolean isImportCovPermitted(ContentObjectValue targetValue)
  {
    // Import needs a FILE type content object in a mutable project.
    if ((targetValue.parent().meta().contentObjectType() == ContentObjectType.FILE)
            && !isProjectImmutable(targetValue))
    {
      return true;
    }
    return false;
  }

  public static boolean isRenamePermitted(ContentObject targetObject)
  {
      // Because isProjectImmutable returns false for null, a null target is reported as permitted
      // here and in the two delete checks.
      return !isProjectImmutable(targetObject);
  }

  public static boolean isDeletePermitted(ContentObject targetObject)
  {
      return !isProjectImmutable(targetObject);
  }

  public static boolean isDeleteCovPermitted(ContentObjectValue targetValue)
  {
      return !isProjectImmutable(targetValue);
  }

  public static boolean isExportCovPermitted(ContentObjectValue targetValue)
  {
    // Export only needs an existing resource behind the value and a FILE type object; immutability
    // is not consulted.
    if (isValueAvailable(targetValue) && (targetValue.parent().meta().contentObjectType() == ContentObjectType.FILE))
    {
      return true;
    }
    return false;
  }

  public static List<ContentManagementSystem> getAllCMS()
  {
    // Closed projects are skipped, leaving one CMS per open Ivy project in the manager's order.
    return IIvyProjectManager.instance()
            .getIvyProjects()
            .stream()
            .filter(p -> p.getProject().isOpen())
            .map(p -> ContentManagementManager.instance().cms(p.project()))
            .collect(Collectors.toList());

  }

  /**
   * Adjust the input name according CMS object name criteria {@link CommonFormats#CONTENTOBJECT_NAME}
   *
   * @param filePath file path that is used for creating the content object
   */
  public static String computeCoName(String filePath)
  {
    // Example: "C:\docs\my file_v2.png?x=1" becomes "C:/docs/my-file-v2.png?x=1", then
    // "my-file-v2.png?x=1" after the last slash, then "my-file-v2.png" before the query, and
    // "my-file-v2" without the extension.
    String coName = filePath == null ? StringUtils.EMPTY : filePath;
    //replace "/" ,remove before to compute file name
    coName = coName.replace("\\", "/");
    coName = coName.replace(" ", "-");
    coName = coName.replace("_", "-");
    if (coName.contains("/"))
    {
      coName = StringUtils.substringAfterLast(coName, "/");
    }
    // remove extra info of url, everything after '?'
    if (coName.contains("?"))
    {
      coName = StringUtils.substringBefore(coName, "?");
    }

    // remove file extension, get everything before '.'
    if (coName.contains("."))
    {
      // Only the last extension is cut, so "archive.tar.gz" keeps "archive.tar".
      coName = StringUtils.substringBeforeLast(coName, ".");
    }

    // remove illegal char in name
    FormatChecker checker = CommonFormats.CONTENTOBJECT_NAME;
    StringBuilder builder;
    // Each pass deletes the one character at the position the checker reports, until the name
    // passes or nothing is left.
    while (!checker.test(coName) && StringUtils.isNotEmpty(coName))
    {
      builder = new StringBuilder(coName);
      builder.deleteCharAt(checker.findErrorPosition(coName));
      coName = builder.toString();
    }

    // A null path, or one like ".png", ends up empty and is named "Unknown".
    if (StringUtils.isEmpty(coName))
    {
      coName = "Unknown";
    }
    return coName;
  }

  /**
   * Open or bring to the top of CMS view
   *
   * @param shell
   */
  public static void openOrBringToTopCmsView(Shell shell)
  {
    // Runs later on the display's UI thread; the view is brought to the front if it is open and
    // shown otherwise, and a failure to create it is only logged.
    shell.getDisplay().asyncExec(() ->
    {
      IWorkbenchPage activePage = getActivePage();
      if (activePage == null)
      {
        return;
      }
      IViewPart cmsViewPart = activePage.findView("ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeViewPart");

      if (cmsViewPart != null)
      {
        activePage.bringToTop(cmsViewPart);
      }
      else
      {
        try
        {
          activePage.showView("ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeViewPart");
        }
        catch (PartInitException ex)
        {
          LOGGER.warn("Could not open cms view", ex);
        }
      }
    });
  }

  /**
   * Select content object into CMSTreeViewer, expand if possible
   *
   * @param shell
   * @param contentObject
   */
  public static void selectCoInCMSTreeView(Shell shell, ContentObject contentObject)
  {
    shell.getDisplay().asyncExec(() ->
    {
      IWorkbenchPage activePage = getActivePage();
      if (activePage != null)
      {
        // The cast expects the view with this id to be a CmsViewPart; when the view is closed,
        // nothing is selected.
        CmsViewPart cmsViewPart = (CmsViewPart) activePage.findView("ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeViewPart");
        if (cmsViewPart != null)
        {
          cmsViewPart.getTreeControl().select(contentObject);
        }
      }
    });
  }

  /**
   * Open content object editor for the input content object
   *
   * @param shell
   * @param contentObject
   */
  public static void openContentObjectEditor(Shell shell, ContentObject contentObject)
  {
    // The input is built on the caller's thread, and the editor is opened later on the UI thread
    // with the content editor id.
    ContentObjectEditorInput input = new ContentObjectEditorInput(contentObject);
    shell.getDisplay().asyncExec(() ->
    {
      try
      {
        IWorkbenchWindow wbWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        wbWindow.getActivePage().openEditor(input, "ch.veltavan.ivy.designer.cm.ui.editor.contentEditor");
      }
      catch (PartInitException ex)
      {
        LOGGER.warn("Could not open editor", ex);
      }
    });
  }

  public static boolean isValueAvailable(ContentObjectValue value)
  {
    // Returns false both when the value maps to no resource and when its resource does not exist.
    FileResource file = ContentManagementNavigationUtil.toResource(value);
    if (file == null)
    {
      return false;
    }
    return file.exists();
  }

  public static IWorkbenchPage getActivePage()
  {
    // getActiveWorkbenchWindow gives null when no window is active or when it is called off the UI
    // thread, and this then returns null too.
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (window != null)
    {
      return window.getActivePage();
    }
    return null;
  }

  public static IEditorPart getActiveEditor()
  {
    if (CmsHelper.getActivePage() != null)
    {
      return CmsHelper.getActivePage().getActiveEditor();
    }
    return null;
  }

  public static boolean isAddValuePermitted(ContentObject target)
  {
    if (isProjectImmutable(target))
    {
      return false;
    }

    // Folders never accept values, and every other type does in a mutable project. The
    // immutability check runs first, and target must be non-null by this line.
    if (target.meta().contentObjectType() != ContentObjectType.FOLDER)
    {
      return true;
    }

    return false;
  }

  public static String sizeInString(long sizeInBytes)
  {
    if (sizeInBytes < 0)
    {
      return "<Unknown>";
    }
    // Divides by 1024 at most three times, stopping at GB, and prints up to two decimals: 1023
    // gives "1023 B", 1536 gives "1.5 KB", 1048576 gives "1 MB", and 2 TB gives "2048 GB".
    double base = 1024d;
    double result = sizeInBytes;
    String unit = "B";
    if ((result / base) >= 1)
    {
      result = result / base;
      unit = "KB";
    }
    if ((result / base) >= 1)
    {
      result = result / base;
      unit = "MB";
    }
    if ((result / base) >= 1)
    {
      result = result / base;
      unit = "GB";
    }
    // DecimalFormat uses the default locale, so the decimal separator follows it.
    DecimalFormat format = new DecimalFormat("0.##");
    return format.format(result) + " " + unit;
  }

  /**
   * current opening ivy {@link ContentEditor}
   *
   * @param contentObject
   * @return opening contend editor of the provided {@link ContentObject} if it is open, <code>null</code> otherwise.
   */
  public static ContentEditor findOpeningEditor(ContentObject contentObject)
  {
    // Returns null both when no editor shows this object and when the editor found is not a
    // ContentEditor.
    return editor(contentObject)
            .filter(ContentEditor.class::isInstance)
            .map(ContentEditor.class::cast)
            .orElse(null);
  }

  private static Optional<IEditorPart> editor(ContentObject contentObject)
  {
    // Scans every page of every workbench window and returns the first editor that findEditor
    // matches against a fresh input for this object.
    ContentObjectEditorInput input = new ContentObjectEditorInput(contentObject);
    for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
    {
      for (IWorkbenchPage page : window.getPages())
      {
        IEditorPart editor = page.findEditor(input);
        if (editor != null)
        {
          return Optional.of(editor);
        }
      }
    }
    return Optional.empty();
  }
}
