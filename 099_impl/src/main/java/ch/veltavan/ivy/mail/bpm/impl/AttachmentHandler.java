/*
 * Turns attachment values produced by process scripts into mail attachments, choosing the handling
 * by runtime type. Data stream providers and files are used directly, and optionals and
 * collections are unwrapped by recursion. Content objects are resolved through the content
 * management system in the configured locale. Non-blank strings are looked up as paths, first in
 * the session's temporary file area and then in the application's permanent one. Inline images
 * referenced by CMS path have their own entry point. Throughout, the failIfAttachmentIsMissing
 * flag decides whether an unresolvable value raises IllegalStateException or is dropped as an
 * empty stream or null.
 */
package ch.veltavan.ivy.mail.bpm.impl;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.io.DataStreamProvider;
import ch.veltavan.ivy.mail.MailAttachment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

class AttachmentHandler {

    /**
     * Locale used to pick the content object value when resolving CMS attachments, both regular
     * and inline.
     */
    private final Locale contentLocale;
    /**
     * Searched first for string paths, so a file here wins over one with the same relative name in
     * the permanent area.
     */
    private final Path temporaryFileArea;
    private final Path permanentFileArea;
    private final boolean failIfAttachmentIsMissing;

    public AttachmentHandler(Locale contentLocale, Path temporaryFileArea, Path permanentFileArea, boolean failIfAttachmentIsMissing) {
        super();
        this.contentLocale = contentLocale;
        this.temporaryFileArea = temporaryFileArea;
        this.permanentFileArea = permanentFileArea;
        this.failIfAttachmentIsMissing = failIfAttachmentIsMissing;
    }

    /**
     * Create attachments based on the current attachment value. If creating them fails, the failure
     * is ignored unless missing attachments should fail.
     *
     * @param attach
     * @return the created {@link MailAttachment}s, or {@link Stream#empty()} if none could be created.
     */
    @SuppressWarnings("unchecked")
    Stream<MailAttachment> toAttachment(Object attach) {
      // Any exception thrown while building an attachment lands in the catch below, including the
      // IllegalStateException for an empty Optional. It is rethrown wrapped only when missing
      // attachments must fail; otherwise the value yields an empty stream.
      try {
        if (attach instanceof DataStreamProvider) {
          return Stream.of(createAttachment((DataStreamProvider)attach));
        }

        if (attach instanceof File) {
          File attachment = (File)attach;
          return Stream.of(createAttachment(attachment.toPath()));
        }

        // An Optional is unwrapped and its content handled recursively. An empty one either fails
        // or becomes null, which yields an empty stream.
        if (attach instanceof Optional) {
          Optional<Object> optional = (Optional<Object>)attach;
          if (optional.isEmpty() && failIfAttachmentIsMissing) {
            throw new IllegalStateException("Could not send attachment");
          }
          return toAttachment(optional.orElse(null));
        }

        if (attach instanceof ContentObject) {
          // A content object with no value for the locale maps to null, which ofNullable turns
          // into an empty stream without failing, whatever the flag says.
          return Optional
            .ofNullable(createCmsAttachments((ContentObject)attach))
            .stream();
        }

        if (attach instanceof Collection) {
          Collection<?> attachments = (Collection<?>) attach;
          // Each element is resolved recursively, so nested collections and optionals inside a
          // collection are flattened into one stream.
          return attachments.stream().flatMap(this::toAttachment);
        }

        // Null, blank strings and values of any other type fall through to the empty stream at the
        // end.
        if (attach instanceof String && !((String)attach).isBlank()) {
          return Stream.of(createAttachment((String) attach));
        }
      } catch(Exception ex) {
        if (failIfAttachmentIsMissing) {
          throw new IllegalStateException("Could not send attachment", ex);
        }
      }
      return Stream.empty();
    }

    private MailAttachment createAttachment(DataStreamProvider dataStream) {
      return MailAttachment.create()
        .dataStream(dataStream)
        .toMailAttachment();
    }

    private MailAttachment createAttachment(Path file) {
      return MailAttachment.create()
        .file(file)
        .toMailAttachment();
    }

    /**
     * Looks the relative path up in the temporary area, then in the permanent area. When neither
     * holds an existing file, the exception is thrown and handled by the caller's catch according
     * to the fail flag.
     */
    private MailAttachment createAttachment(String path) {
      Path file = resolvePath(temporaryFileArea, path);
      if (file == null) {
        file = resolvePath(permanentFileArea, path);
      }
      if (file != null) {
        return MailAttachment.create()
          .file(file)
          .toMailAttachment();
      }
      throw new IllegalStateException("Could attach "+path+" to email, because it was not found in ivy file area and cms");
    }

    /**
     * Returns null instead of throwing when the CMS has no value for the content locale. The data
     * stream is requested from the value only when the attachment's provider is called.
     */
    private MailAttachment createCmsAttachments(ContentObject co) {
        ContentManagement cm = ContentManagement.of(co.cms());
        ContentObjectValue coValue =
                cm.findValue(co)
                  .resolve(contentLocale)
                  .orElse(null);
        if (coValue == null) {
          return null;
        }
        return MailAttachment.create()
          .dataStream(coValue::dataStream)
          .toMailAttachment();
    }

    private static Path resolvePath(Path fileArea, String filename) {
      // Normalizing both the base and the result removes ".." segments, so the prefix check below
      // rejects names that climb out of the area. For base /area, "../etc/x" normalizes to /etc/x,
      // which does not start with /area and yields null.
      Path base = fileArea.toAbsolutePath().normalize();
      Path file = base.resolve(filename).normalize();
      if (!file.startsWith(base)) {
        return null;
      }
      // The path must name an existing file; a missing one returns null so the caller can try the
      // next area.
      if (Files.exists(file) && file.isAbsolute()) {
        return file;
      }
      return null;
    }

    /**
     * Resolves a CMS path to an inline attachment tagged with the given content id. A missing
     * object, or a missing value for the content locale, either throws or returns null depending
     * on the fail flag.
     */
    MailAttachment toInlineAttachment(ContentManagementSystem cms, String contentId, String cmsPath) {
      ContentManagement cm = ContentManagement.of(cms);
      ContentObject co = cm.findObject(cmsPath).orElse(null);
      if (co == null) {
        if (failIfAttachmentIsMissing) {
          throw new IllegalStateException("Could not load attachment from cms " + cmsPath);
        }
        return null;
      }
      ContentObjectValue coValue = cm.findValue(co).resolve(contentLocale).orElse(null);
      if (coValue == null) {
        if (failIfAttachmentIsMissing) {
          throw new IllegalStateException("Could not load attachment from cms " + cmsPath);
        }
        return null;
      }
      return MailAttachment.create()
        .inline(contentId)
        .dataStream(coValue::dataStream)
        .toMailAttachment();
    }

}
