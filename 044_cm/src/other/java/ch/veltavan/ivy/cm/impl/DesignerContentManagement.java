/*
 * Creates new content management systems for a process model version and locates the zip archives
 * that seed them. createDefaultCms and createConfigCms each create a cms through the given
 * IContentManagement, unpack a zip into the folder that cms adapts to, then add English, French
 * and German and make English the default. The default cms also gets its default page layout and
 * style sheet looked up from the unpacked content, so extraction has to come first. The zip
 * locators extract a bundle entry when running in the designer and resolve a sibling directory
 * path otherwise. ensureNecessaryLanguages makes sure each supported locale of a cms has a
 * language definition in the application configuration manager.
 */
package ch.veltavan.ivy.cm.impl;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.eclipse.util.EclipseResourceUtil.UnzipFilter;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.exceptions.CmsExistsAlreadyException;
import ch.veltavan.ivy.cm.exceptions.UnsupportedLanguageException;
import ch.veltavan.ivy.cm.internal.ContentManagement;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public final class DesignerContentManagement
{
  /**
   * Paths of content objects expected in the unpacked default cms content; createDefaultCms
   * resolves them after extraction to set the cms defaults.
   */
  private static final String DEFAULT_PAGE_STYLE_SHEET_CO = "/Styles/Axonivy"; //$NON-NLS-1$
  private static final String DEFAULT_PAGE_LAYOUT_CO = "/Layouts/1Axonivy"; //$NON-NLS-1$

  /**
   * Entry names in the ch.veltavan.ivy.cm bundle inside the designer, or file names in its sibling
   * directory outside it.
   */
  private static final String DEFAULT_CMS_CONTENT_ZIP = "defaultCmsContent.zip"; //$NON-NLS-1$
  private static final String CONVERTER_CMS_CONTENT_ZIP = "converterCmsContent.zip"; //$NON-NLS-1$

  private static final String DEFAULT_CONFIG_CONTENT_ZIP = "defaultConfigContent.zip"; //$NON-NLS-1$
  private static final String CONVERTER_CONFIG_CONTENT_ZIP = "converterConfigContent.zip"; //$NON-NLS-1$

  /**
   * Entries to take from the config zip when no config content is wanted, giving the configuration
   * database its folder structure only. Each filter pairs an entry prefix with a number passed on
   * to EclipseResourceUtil; the two "R" style entries carry 2, all others 1.
   */
  private static final UnzipFilter BASE_CONFIG_DB_FILES[] = {
          new UnzipFilter("ComponentStyle/", 1), //$NON-NLS-1$
          new UnzipFilter("ComponentStyle/R", 2), //$NON-NLS-1$
          new UnzipFilter("ContainerStyle/", 1), //$NON-NLS-1$
          new UnzipFilter("ContainerStyle/R", 2), //$NON-NLS-1$
          new UnzipFilter("BooleanFormat/", 1), //$NON-NLS-1$
          new UnzipFilter("DateFormat/", 1), //$NON-NLS-1$
          new UnzipFilter("DateTimeFormat/", 1), //$NON-NLS-1$
          new UnzipFilter("NumberFormat/", 1), //$NON-NLS-1$
          new UnzipFilter("StringFormat/", 1), //$NON-NLS-1$
          new UnzipFilter("TimeFormat/", 1), //$NON-NLS-1$
          new UnzipFilter("DateWidgetValidation/", 1), //$NON-NLS-1$
          new UnzipFilter("NumberWidgetValidation/", 1), //$NON-NLS-1$
          new UnzipFilter("PercentWidgetValidation/", 1), //$NON-NLS-1$
          new UnzipFilter("RegexWidgetValidation/", 1), //$NON-NLS-1$
          new UnzipFilter("TimeWidgetValidation/", 1), //$NON-NLS-1$
          new UnzipFilter("DateTimeWidgetValidation/", 1), //$NON-NLS-1$
          new UnzipFilter("GlobalVariables/", 1), //$NON-NLS-1$
          new UnzipFilter("Environments/", 1), //$NON-NLS-1$
          new UnzipFilter("RichDialogWindowTypes/", 1), //$NON-NLS-1$
          new UnzipFilter("SmartTable/", 1) }; //$NON-NLS-1$    

  private DesignerContentManagement()
  {
    // Utility class has no public constructor
  }

  /**
   * A CmsExistsAlreadyException from createCms propagates unchanged; IO and language failures
   * arrive as PersistencyException.
   */
  public static void createDefaultCms(IContentManagement cm, IProcessModelVersion pmv, IProgressMonitor monitor) throws PersistencyException,
          CmsExistsAlreadyException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    try
    {
      // Three work units: one for creating the cms, one consumed by the SubProgressMonitor during
      // extraction, one for the metadata step. done() in the finally block closes the task even
      // when a step throws.
      monitor.beginTask("Creating default cms.", 3); //$NON-NLS-1$
      monitor.subTask(""); //$NON-NLS-1$

      IContentManagementSystem cms = cm.createCms(pmv);

      monitor.worked(1);

      monitor.subTask("Exporting content."); //$NON-NLS-1$
      File file = getDefaultCmsContentZipFile();
      // The cast assumes the cms adapts to a folder; any other resource type would throw
      // ClassCastException here.
      IFolder cmsFolder = (IFolder) cms.getAdapter(IResource.class);
      EclipseResourceUtil.extractZipFile(file, cmsFolder, new SubProgressMonitor(monitor, 1));

      monitor.subTask("Creating cms meta data."); //$NON-NLS-1$

      // Each locale is added before English is made the default; an UnsupportedLanguageException
      // from these calls is rewrapped below.
      cms.addSupportedLanguage(Locale.ENGLISH);
      cms.addSupportedLanguage(Locale.FRENCH);
      cms.addSupportedLanguage(Locale.GERMAN);
      cms.setDefaultLanguage(Locale.ENGLISH);

      // These lookups depend on the content objects unpacked from the zip above, so they must stay
      // after extraction.
      IContentObject layout = cms.getContentObject(DEFAULT_PAGE_LAYOUT_CO);
      cms.setDefaultPageLayout(layout);

      IContentObject style = cms.getContentObject(DEFAULT_PAGE_STYLE_SHEET_CO);
      cms.setDefaultPageStyleSheet(style);

      monitor.worked(1);
    }
    catch (IOException ex)
    {
      // IO failures from locating or unpacking the zip are wrapped so callers handle only
      // PersistencyException.
      throw new PersistencyException(ex);
    }
    catch (UnsupportedLanguageException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * With doCreateConfigContent true the whole config zip is unpacked; with false only entries
   * matching BASE_CONFIG_DB_FILES. Unlike createDefaultCms, no default layout or style sheet is
   * set, and the new cms is returned.
   */
  public static IContentManagementSystem createConfigCms(boolean doCreateConfigContent, IContentManagement cm, IProcessModelVersion pmv, IProgressMonitor monitor)
          throws CmsExistsAlreadyException, PersistencyException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    try
    {
      monitor.beginTask("Creating configuration database.", 3); //$NON-NLS-1$
      monitor.subTask(""); //$NON-NLS-1$

      IContentManagementSystem cms = cm.createCms(pmv, "config", "Configuration DB"); //$NON-NLS-1$ //$NON-NLS-2$

      monitor.worked(1);

      File zipFile = getDefaultConfigContentZipFile();
      IFolder configCmsFolder = (IFolder) cms.getAdapter(IResource.class);

      if (doCreateConfigContent)
      {
        monitor.subTask("Exporting configurations."); //$NON-NLS-1$
        EclipseResourceUtil.extractZipFile(zipFile, configCmsFolder, new SubProgressMonitor(monitor, 1));
      }
      else
      {
        monitor.subTask("Creating configuration DB structure."); //$NON-NLS-1$
        // Copies the shared static array into a fresh list for extractFromZipFile, so the array
        // itself is not passed on.
        List<UnzipFilter> baseFiles = new ArrayList<>();
        Collections.addAll(baseFiles, BASE_CONFIG_DB_FILES);
        EclipseResourceUtil.extractFromZipFile(zipFile, baseFiles, configCmsFolder, new SubProgressMonitor(monitor, 1));
      }

      monitor.subTask("Creating configuration languages."); //$NON-NLS-1$
      cms.addSupportedLanguage(Locale.ENGLISH);
      cms.addSupportedLanguage(Locale.FRENCH);
      cms.addSupportedLanguage(Locale.GERMAN);
      cms.setDefaultLanguage(Locale.ENGLISH);

      monitor.worked(1);
      return cms;
    }
    catch (IOException ex)
    {
      throw new PersistencyException(ex);
    }
    catch (UnsupportedLanguageException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * A null cms is ignored. The cast requires cms.getContentManagement() to return the
   * ContentManagement implementation; any other would throw ClassCastException.
   */
  public static void ensureNecessaryLanguages(IContentManagementSystem cms) throws PersistencyException
  {
    // Ensure language definitions for all supported locales of the cms.
    
    if (cms == null)
    {
      return;
    }
    
    IApplicationConfigurationManager acm = ((ContentManagement) cms.getContentManagement()).getApplicationConfigurationManager();
    for (Locale locale : cms.getSupportedLanguages())
    {
      // The counter restarts for each locale. The loop re-checks findLanguage after every attempt,
      // so it stops as soon as the language is found; for example, two failures followed by a
      // success let the loop move on to the next locale.
      int retries = 0;
      // Each locale gets at most three failed createLanguage attempts. After the third failure the
      // last PersistencyException is thrown to the caller.
      while (acm.findLanguage(locale) == null)
      {
        try
        {
          acm.createLanguage(locale);
        }
        catch (PersistencyException e)
        {
          retries++;
          if (retries >= 3)
          {
            throw e;
          }
        }
      }
    }
  }

  /**
   * Example outside the designer: a working directory base/designer resolves to
   * base/ch.veltavan.ivy.cm/defaultConfigContent.zip. In the designer the entry is extracted from
   * the ch.veltavan.ivy.cm bundle instead.
   */
  public static File getDefaultConfigContentZipFile() throws IOException
  {
    // The Advisor decides which lookup applies; the two branches read the same entry name from
    // different places.
    if (Advisor.getAdvisor().isDesigner())
    {
      Bundle bundle = Platform.getBundle("ch.veltavan.ivy.cm"); //$NON-NLS-1$
      // The bundle entry is extracted to a file on disk and that file is returned.
      return EclipsePlatformUtils.extractBundleEntry(bundle, DEFAULT_CONFIG_CONTENT_ZIP);
    }

    // Outside the designer the zip is read from the sibling bundle directory
    return new File("../" + "ch.veltavan.ivy.cm" + "/" + DEFAULT_CONFIG_CONTENT_ZIP) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .getCanonicalFile();
  }

  /**
   * Same resolution as getDefaultConfigContentZipFile, for the converter config archive.
   */
  public static File getConverterConfigContentZipFile() throws IOException
  {
    if (Advisor.getAdvisor().isDesigner())
    {
      Bundle bundle = Platform.getBundle("ch.veltavan.ivy.cm"); //$NON-NLS-1$
      return EclipsePlatformUtils.extractBundleEntry(bundle, CONVERTER_CONFIG_CONTENT_ZIP);
    }

    // Outside the designer the zip is read from the sibling bundle directory
    return new File("../" + "ch.veltavan.ivy.cm" + "/" + CONVERTER_CONFIG_CONTENT_ZIP) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .getCanonicalFile();
  }

  /**
   * Same resolution as getDefaultConfigContentZipFile; createDefaultCms unpacks the result into
   * the new cms folder.
   */
  public static File getDefaultCmsContentZipFile() throws IOException
  {
    if (Advisor.getAdvisor().isDesigner())
    {
      Bundle bundle = Platform.getBundle("ch.veltavan.ivy.cm"); //$NON-NLS-1$
      return EclipsePlatformUtils.extractBundleEntry(bundle, DEFAULT_CMS_CONTENT_ZIP);
    }

    // Outside the designer the zip is read from the sibling bundle directory
    return new File("../" + "ch.veltavan.ivy.cm" + "/" + DEFAULT_CMS_CONTENT_ZIP) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .getCanonicalFile();
  }

  /**
   * Same resolution as getDefaultConfigContentZipFile, for the converter cms archive.
   */
  public static File getConverterCmsContentZipFile() throws IOException
  {
    if (Advisor.getAdvisor().isDesigner())
    {
      Bundle bundle = Platform.getBundle("ch.veltavan.ivy.cm"); //$NON-NLS-1$
      return EclipsePlatformUtils.extractBundleEntry(bundle, CONVERTER_CMS_CONTENT_ZIP);
    }

    // Outside the designer the zip is read from the sibling bundle directory
    return new File("../" + "ch.veltavan.ivy.cm" + "/" + CONVERTER_CMS_CONTENT_ZIP) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .getCanonicalFile();
  }
}
