/*
 * Resolves content-object calls in page text. replaceIvyCmsExpression scans each #{...}
 * expression, looks up every ivy.cms.co("uri") call in the project's CMS using the simulation
 * locale, and splices in the value: text as read, images as an img tag, file documents as an
 * anchor. Whether the element is marked not escaped selects the rendering: one builds image URLs
 * from the workspace file and gives documents a '#' link, the other uses the CMS relative link for
 * both.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;
import ch.veltavan.ivy.designer.preferences.EngineUISettings;
import ch.veltavan.ivy.pagedesigner.extensions.resources.library.CMSLibraryBuilder;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

/**
 * Util class, providing methods to get CM.
 * 
 */
public final class CMSResourceUtil
{
  private static final String DOCUMENT_CMS_PATTERN = "<a href=\"%s\">%s</a>";
  private static final String IMAGE_CMS_PATTERN = "<img src=\"%s\" />";
  /**
   * Link target for documents rendered without a real URL.
   */
  private static final String BLANK_URL = "#";

  private CMSResourceUtil()
  {
  }

  /**
   * Each lookup step may come back empty; a null at any step ends the chain with null instead of
   * an exception.
   */
  public static ContentManagementSystem getCms(final Element srcElement)
  {
    final IIvyProject ivyProject = BindingUtil.getIvyProject(srcElement);
    if (ivyProject == null)
    {
      return null;
    }

    final IProject project = ivyProject.getProject();
    if (project == null)
    {
      return null;
    }

    final IProcessModelVersion pmv = ivyProject.getProcessModelVersion();
    if (pmv == null)
    {
      return null;
    }

    return ContentManagementManager.instance().cms(pmv);
  }

  /**
   * Returns an empty string for empty text or a null element.
   */
  public static String replaceIvyCmsExpression(final Element srcElement, final String initialText)
  {
    if (StringUtils.isEmpty(initialText) || srcElement == null)
    {
      return "";
    }

    final Matcher matcher = ELConstants.EL_EXPRESSION.matcher(initialText);
    StringBuffer elBuffer = new StringBuffer();
    while (matcher.find())
    {
      final String expressionContent = matcher.group(1);
      final String replaceElContent = replaceCoMethodCallsInExpression(srcElement, expressionContent);
      // Only changed expressions are replaced, and the replacement drops the #{ and } around them;
      // unchanged ones are copied later with their brackets. Example: 'Hi #{ivy.cms.co("/T")}'
      // where /T reads Bob gives 'Hi Bob'.
      if (!expressionContent.equals(replaceElContent))
      {
        // quoteReplacement keeps any $ or backslash in the content literal instead of letting it
        // act as a group reference.
        matcher.appendReplacement(elBuffer, Matcher.quoteReplacement(replaceElContent));
      }
    }
    matcher.appendTail(elBuffer);
    // changes encoded $ back to $ for editor view
    return elBuffer.toString().replace("&#36;", "$");
  }

  /**
   * Calls whose URI resolves to no value, or whose rendering is null, stay as written, because the
   * skipped text is copied by the next appendReplacement or by appendTail.
   */
  private static String replaceCoMethodCallsInExpression(Element srcElement, String expressionContent)
  {
    final Matcher coMatcher = ELConstants.CO_METHOD_PATTERN.matcher(expressionContent);
    StringBuffer sb = new StringBuffer();
    while (coMatcher.find())
    {
      final String uri = coMatcher.group(2);
      final ContentObjectValue cov = getContentObjectValue(srcElement, uri);
      if (cov == null)
      {
        continue; // nothing todo if no ContentObject was found
      }
      String resolvedValue;
      // Elements marked not escaped get the workspace-file rendering; all others get the CMS-link
      // rendering.
      if (EscapingQuery.isNotEscaped(srcElement))
      {
        resolvedValue = lowercaseTagName(getContentAsString(cov));
      }
      else
      {
        resolvedValue = lowercaseTagName(getContentAsStringForEscaping(cov));
      }
      if (resolvedValue != null)
      {
        coMatcher.appendReplacement(sb, Matcher.quoteReplacement(resolvedValue));
      }
    }
    coMatcher.appendTail(sb);
    return sb.toString();
  }

  /**
   * Lowercases uppercase letters directly after < or </, e.g. '<IMG SRC=x></DIV>' becomes '<img
   * SRC=x></div>'; attribute names stay as they are.
   */
  private static String lowercaseTagName(String coContent)
  {
    if (coContent == null)
    {
      return null;
    }
    Pattern tagPattern = Pattern.compile("</?[A-Z]*", Pattern.DOTALL);
    Matcher tagFinder = tagPattern.matcher(coContent);
    StringBuffer result = new StringBuffer();
    while (tagFinder.find())
    {
      String foundTag = tagFinder.group(0);
      if (foundTag == null)
      {
        break;
      }
      tagFinder.appendReplacement(result, foundTag.toLowerCase()); // NOSONAR False Positives: regionMatches called
                                                                   // within
                                                                   // toLowerCase()
    }
    tagFinder.appendTail(result);
    return result.toString();
  }

  /**
   * Returns null for a null element or URI, or when no value exists for the simulation locale.
   */
  public static ContentObjectValue getContentObjectValue(final Element srcElement, final String uri)
  {
    if (srcElement == null || uri == null)
    {
      return null;
    }
    final ContentManagementSystem cms = getCms(srcElement);
    final Locale locale = simulationLocale();
    ContentManagement cm = ContentManagement.of(cms);
    return cm.findValue(uri).resolve(locale).orElse(null);
  }

  /**
   * Use simulation language from settings. If not provided use English.
   * 
   * @return the locale to resolve content objects with
   */
  private static Locale simulationLocale()
  {
    Locale locale = EngineUISettings.Engine.getContentLocale();
    if (locale != null)
    {
      return locale;
    }
    return Locale.ENGLISH;
  }

  /**
   * Images are tested before documents; other content is read as a string, and content that cannot
   * be read that way renders as empty text.
   */
  private static String getContentAsString(final ContentObjectValue cov)
  {
    try
    {
      if (isImageType(cov))
      {
        return getImageAsString(cov);
      }
      else if (isDocumentType(cov))
      {
        return getDocumentAsString(cov);
      }
      return cov.read().string();
    }
    catch (UnsupportedOperationException ex)
    {
      return "";
    }

  }

  private static String getImageAsString(final ContentObjectValue cov)
  {
    // The value is converted to its workspace file so that CMSLibraryBuilder can build a resource
    // URL from it.
    IFile covFile = ContentManagementNavigationUtil.toIFile(cov);
    String resourceURL = new CMSLibraryBuilder(covFile).build();
    return String.format(IMAGE_CMS_PATTERN, resourceURL);
  }

  private static String getDocumentAsString(final ContentObjectValue cov)
  {
    // The anchor text is the name of the owning content object, not of the value.
    String fileName = cov.parent().name();
    return String.format(DOCUMENT_CMS_PATTERN, BLANK_URL, fileName);
  }

  private static String getContentAsStringForEscaping(final ContentObjectValue cov)
  {
    try
    {
      if (isImageType(cov))
      {
        return getImageAsStringForEscaping(cov);
      }
      else if (isDocumentType(cov))
      {
        return getDocumentAsStringForEscaping(cov);
      }
      return cov.read().string();
    }
    catch (UnsupportedOperationException ex)
    {
      return "";
    }
  }

  private static String getImageAsStringForEscaping(final ContentObjectValue cov)
  {
    // The escaping variants link to the CMS relative URL rather than to a workspace file.
    String resourceURL = ContentManagementManager.link(cov).getRelative();
    return String.format(IMAGE_CMS_PATTERN, resourceURL);
  }

  private static String getDocumentAsStringForEscaping(final ContentObjectValue cov)
  {
    String resourceURL = ContentManagementManager.link(cov).getRelative();
    String fileName = cov.parent().name();
    return String.format(DOCUMENT_CMS_PATTERN, resourceURL, fileName);
  }

  /**
   * A document is a non-image value whose content object is of FILE type; images are excluded
   * first, so a value never counts as both.
   */
  public static boolean isDocumentType(final ContentObjectValue cov)
  {
    if (cov == null)
    {
      return false;
    }
    if (isImageType(cov))
    {
      return false;
    }
    if (cov.parent().meta().contentObjectType() == ContentObjectType.FILE)
    {
      return true;
    }
    return false;
  }

  public static boolean isImageType(final ContentObjectValue cov)
  {
    if (cov == null)
    {
      return false;
    }
    // Detection goes only by the MIME type derived from the file extension; StringUtils.startsWith
    // returns false for a null MIME type.
    String ext = cov.parent().meta().fileExtension();
    String mimeType = MimeTypeEvaluator.ofFileExtension(ext);
    return StringUtils.startsWith(mimeType, "image/");
  }
}
