/*
 * Fills in the macro expansion and attachment lookup that SendMail leaves abstract, using a
 * stateful macro expander built from the current request and response, and a content management
 * system. HTML expansions have their CMS image references rewritten to attachment file names, and
 * the CMS paths are collected as extra attachments. Because SendMail expands the body before it
 * asks for attachments, these collected images are attached to the same message. An attachment
 * name is looked up first as a file in the file areas, then as downloadable CMS content in the
 * configured locale.
 */
package ch.veltavan.ivy.email.internal;

import ch.veltavan.ivy.cm.CoMimeType;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.email.EmailSetupConfiguration;
import ch.veltavan.ivy.macro.IStatefulMacroExpander;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.macro.MacroExpanderFactory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.model.element.activity.service.EMailConfig;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyScriptObjectEnvironment;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;

import org.apache.commons.lang3.StringUtils;

/**
 * Class for sending emails (with ivy expand).
 */
public class SendMailExpand extends SendMail
{
  private static final long serialVersionUID = 1L;
  /**
   * Captures an IMG tag in three groups: everything up to "SRC=", the quoted source value with its
   * quotes, and the rest of the tag up to '>'. The match is case-insensitive and may span lines.
   */
  private static final Pattern PATTERN_IMAGE = Pattern.compile("(<\\s*?IMG[^<^>]+?SRC\\s*?=\\s*?)(\"[^\"]*\"|'[^']*')([^<]*?>)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  /**
   * For a source like "x$y/Images/logo.png?covv", group 1 is "/Images/logo.png" (the path after
   * '$' up to '?') and group 2 is "/Images/logo" (that path cut at the first dot).
   */
  private static final Pattern PATTERN_CMS_IMAGE_URL = Pattern.compile("\\$[^/]*((/[^\\.]*)[^\\?]*)\\?covv");

  private final IStatefulMacroExpander fMacroExpander;
  private final IContentManagementSystem fCMS;
  private final Locale fUsedLocale;
  /**
   * Holds the CMS paths found by every HTML expansion on this instance, in the order found.
   */
  private List<String> expandedAttachments = new ArrayList<>();

  public SendMailExpand(IContentManagementSystem contentManagementSystem, IRequest request, IResponse response, File fileArea, File tempFileArea, Locale currentLocale, Logger runtimLogger, EMailConfig mailConfig, EmailSetupConfiguration setup, Callable<Boolean> abortCallback)
  {
    // visibleAttachments is fixed to true, so messages with attachments use a "mixed" multipart.
    super(true, fileArea, tempFileArea, runtimLogger, mailConfig, setup, abortCallback);
    fCMS = contentManagementSystem;
    fUsedLocale = currentLocale;
    fMacroExpander = MacroExpanderFactory.createMacroExpanderWithState(request, response);
  }


  @Override
  protected String expand(String templ)
  {
    // When a script environment is active, a mail-specific wrapper is pushed for the expansion and
    // popped in finally, so the stack is restored even if expansion throws. Without an
    // environment, expansion runs directly.
    IIvyScriptObjectEnvironment ivyScriptObjectEnvironment = IvyScriptObjectEnvironment.getIvyScriptObjectEnvironment();
    if (ivyScriptObjectEnvironment == null)
    {
      return expandInternal(templ);
    }
    IvyScriptObjectEnvironment.pushIvyScriptObjectEnvironment(new MailIvyScriptObjectEnvironment(ivyScriptObjectEnvironment));
    try
    {
      return expandInternal(templ);
    }
    finally
    {
      IvyScriptObjectEnvironment.popIvyScriptObjectEnvironment();
    }
  }

  private String expandInternal(String templ)
  {
    try
    {
      CoMimeType expectedType = evaluateExpectedMimeType(templ);

      // HTML detection is done on the unexpanded template and decides the MIME type passed to the
      // expander.
      String expandedMacro = fMacroExpander.expandMacros(templ, expectedType.getName());

      if (expectedType == CoMimeType.TextHtml)
      {
        expandedMacro = embeddExpandedCmsImages(expandedMacro);
      }
      return expandedMacro;
    }
    catch (MacroException e)
    {
      runtimeLogger.error("Error occured during sending email: some macro(s) could not be expanded!", e);
      // On a macro error the text is sent unexpanded rather than failing the mail; the error goes
      // to the runtime log.
      return templ;
    }
  }

  private CoMimeType evaluateExpectedMimeType(String macro)
  {
    if (isHtml(macro))
    {
      return CoMimeType.TextHtml;
    }
    return CoMimeType.TextPlain;
  }

  /**
   * Replaces CMS image URLs in IMG tags by the attachment file name and
   * remembers the CMS entries as additional attachments.
   */
  private String embeddExpandedCmsImages(String expandedMacro)
  {
    StringBuffer newContent = new StringBuffer();
    Matcher matcher = PATTERN_IMAGE.matcher(expandedMacro);
    while (matcher.find())
    {
      String url = matcher.group(2).trim();

      Matcher urlMatcher = PATTERN_CMS_IMAGE_URL.matcher(url);
      // Only sources that match the CMS URL form are rewritten; other IMG tags are left untouched,
      // because appendTail copies them along with the text between matches.
      if (urlMatcher.find())
      {
        String cmsFileUri = urlMatcher.group(2);
        expandedAttachments.add(cmsFileUri);

        String cmsPathWithFileExtension = urlMatcher.group(1);
        String filePathWithoutSlashes = StringUtils.replace(cmsPathWithFileExtension, "/", "");
        // The source becomes the CMS path with slashes removed, so "/Images/logo.png" turns into
        // "Imageslogo.png". The path without its extension is queued as an attachment, and
        // quoteReplacement keeps any '$' or '\' in the name literal.
        matcher.appendReplacement(newContent, new StringBuilder().append("$1\"").append(Matcher.quoteReplacement(filePathWithoutSlashes)).append("\"$3").toString());
      }
    }
    matcher.appendTail(newContent);
    return newContent.toString();
  }

  @Override
  protected String[] getAttachments()
  {
    // Configured attachments come first, followed by the CMS images gathered so far.
    List<String> allAttachments = new ArrayList<>(expandedAttachments);
    String[] configuredAttachments = super.getAttachments();
    if (configuredAttachments != null)
    {
      allAttachments.addAll(0, Arrays.asList(configuredAttachments));
    }

    return allAttachments.toArray(new String[allAttachments.size()]);
  }

  @Override
  protected Pair<String, DataHandler> getDataHandlerFor(String fileName)
          throws IllegalArgumentException, IOException
  {
    // first try local filesystem
    Exception cacheFileProblem = null;
    File attachFile = null;
    // A lookup failure in the file areas, including a path that escapes them, is kept and only
    // logged if the CMS also has nothing under that name.
    try
    {
      attachFile = getAttachFile(fileName);
    }
    catch (Exception ex)
    {
      cacheFileProblem = ex;
    }
    if ((attachFile != null) && (attachFile.exists()))
    {
      return new Pair<>(fileName, MailDataHandlerUtil.getDataHandlerFor(attachFile));
    }

    // second try CMS
    try
    {
      // The CMS is searched with the name as given and the locale passed to the constructor.
      IContentObjectValue coValue = fCMS.findContentObjectValue(fileName, fUsedLocale);
      if (coValue == null)
      {
        if (cacheFileProblem != null)
        {
          runtimeLogger.error("Could not access Email attachment (neither file nor CMS)", cacheFileProblem);
        }
        throw new IllegalArgumentException("Attachment could not be found!");
      }
      if (!coValue.getContentObjectType().isDownloadable())
      {
        throw new IllegalArgumentException("Attachment refers to a CMS content that can not be downloaded!");
      }
      // The proposed attachment name is the requested name plus the content type's file extension,
      // for example "/Images/logo" plus its image extension.
      String attachmentNameProposal = new StringBuilder(String.valueOf(fileName)).append(coValue.getContentObjectType().getFileExtension()).toString();
      return new Pair<>(attachmentNameProposal, MailDataHandlerUtil.getDataHandlerFor(coValue));
    }
    catch (PersistencyException ex)
    {
      // A CMS read failure goes to the package logger, not the runtime logger, and the method
      // returns null.
      LOGGER.error("Error occured during sending email: CMS content could not be read!", ex);
    }
    return null;
  }

}
