package ch.veltavan.ivy.bpm.exec.internal.activity.email;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.mail.MailAttachment;

import java.io.File;
import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Path;

@SuppressWarnings("restriction")
class AttachmentHandler
{
  private ContentManagementSystem cms;
  private Locale contentLocale;
  private File temporaryFileArea;
  private File permanentFileArea;
  private boolean failIfAttachmentIsMissing;

  public AttachmentHandler(ContentManagementSystem cms, Locale contentLocale, File temporaryFileArea,
          File permanentFileArea, boolean failIfAttachmentIsMissing)
  {
    this.cms = cms;
    this.contentLocale = contentLocale;
    this.temporaryFileArea = temporaryFileArea;
    this.permanentFileArea = permanentFileArea;
    this.failIfAttachmentIsMissing = failIfAttachmentIsMissing;
  }

  /**
   * Turns one script result into zero or more attachments. Files give one attachment, an Optional
   * is unwrapped and its content handled again, a Collection is flattened, and a non-blank String
   * is looked up in the file areas. Any other value, null or blank text gives an empty stream.
   */
  Stream<MailAttachment> toAttachment(Object attach)
  {
    try
    {
      if (attach instanceof ch.veltavan.ivy.scripting.objects.File)
      {
        var file = ((ch.veltavan.ivy.scripting.objects.File) attach).getJavaFile();
        return Stream.of(createAttachment(file));
      }
      else if (attach instanceof File)
      {
        return Stream.of(createAttachment((File) attach));
      }
      else if (attach instanceof Optional<?>)
      {
        var optional = (Optional<?>) attach;
        if (optional.isEmpty() && failIfAttachmentIsMissing)
        {
          throw new IllegalStateException("Could not send attachment");
        }
        // The unwrapped value is handled recursively. An empty Optional becomes null and yields no
        // attachment.
        return toAttachment(optional.orElse(null));
      }

      if (attach instanceof ContentObject)
      {
        return Optional.ofNullable(createCmsAttachments((ContentObject) attach))
                .map(MailAttachment.Builder::toMailAttachment).stream(); 
      }
      else if (attach instanceof Collection<?>)
      {
        // Each element goes through its own call, so one missing element fails or is skipped on
        // its own.
        return ((Collection<?>) attach).stream().flatMap(this::toAttachment);
      }
      else if (attach instanceof String)
      {
        var path = (String) attach;
        if (!path.isBlank())
        {
          return Stream.of(createAttachment(path));
        }
      }
    }
    catch (Exception ex)
    {
      // Without the flag, a missing or unreadable attachment is dropped and the mail is still
      // sent.
      if (failIfAttachmentIsMissing)
      {
        throw new IllegalStateException("Could not send attachment", ex);
      }
    }
    return Stream.empty();
  }

  private MailAttachment createAttachment(File file)
  {
    return MailAttachment.create().file(file.toPath()).toMailAttachment();
  }

  /**
   * Load attachement from cms and set inline
   * 
   * @param contentId the content id for inlining the attachment
   * @param cmsPath the path of the cms object to include
   * @return the attachment or null in case failIfAttachmentIsMissing == false by exception
   */
  MailAttachment toInlineAttachment(String contentId, String cmsPath)
  {
    try
    {
      var attachment = createAttachmentFromCms(cmsPath);
      // A missing CMS object or a missing value for the locale comes back as null. It is turned
      // into an exception so the same fail-or-null rule applies.
      if (attachment == null)
      {
        throw new IllegalStateException("Could not load attachment from cms " + cmsPath);
      }
      return attachment.inline(contentId).toMailAttachment();
    }
    catch (Exception ex)
    {
      if (failIfAttachmentIsMissing)
      {
        throw new IllegalStateException("Could not send attachment", ex);
      }
      return null;
    }
  }

  private MailAttachment createAttachment(String path)
  {
    // The session area is searched first, so a file with the same name there wins over the
    // permanent area.
    var file = resolvePath(temporaryFileArea, path);
    if (file == null)
    {
      file = resolvePath(permanentFileArea, path);
    }
    if (file != null)
    {
      return MailAttachment.create().file(file.toPath()).toMailAttachment();
    }
    throw new IllegalStateException("Could attach " + path + " to email, because it was not found in ivy file area and cms");
  }

  private MailAttachment.Builder createAttachmentFromCms(String cmsPath)
  {
    var co = ContentManagement.of(cms).findObject(cmsPath).orElse(null);
    if (co == null)
    {
      return null;
    }
    return createCmsAttachments(co);
  }

  private MailAttachment.Builder createCmsAttachments(ContentObject co)
  {
    var cm = ContentManagement.of(co.cms());
    // The value is resolved for the request content locale. If there is none, no attachment is
    // built.
    var coValue = cm.findValue(co).resolve(contentLocale).orElse(null);
    if (coValue == null)
    {
      return null;
    }
    // For example, object "logo" with file extension "png" is attached as "logo.png".
    var name = co.name() + "." + co.meta().fileExtension();
    return MailAttachment.create().dataStream(coValue::dataStream).fileName(name);
  }

  private static File resolvePath(File fileArea, String filename)
  {
    var fileAreaPath = new Path(fileArea.getAbsolutePath());
    var filePath = fileAreaPath.append(filename).makeAbsolute();
    var file = new File(filePath.toPortableString());
    // Returns null instead of throwing, so the caller can try the next file area.
    if (file.exists() && file.isAbsolute())
    {
      return file;
    }
    return null;
  }
}
