/*
 * Turns the values produced by a mail activity's attachment scripts, and CMS image paths, into
 * mail attachments. toAttachment accepts script files, Java files, Optionals, content objects,
 * collections and path strings, and flattens them into a stream. Path strings are looked up first
 * in the session's temporary file area, then in the application's permanent one, and must stay
 * inside that area. CMS content is resolved for the configured content locale. The
 * failIfAttachmentIsMissing flag decides whether a missing or failing attachment raises
 * IllegalStateException or is silently dropped.
 */
package ch.veltavan.ivy.mail.bpm.impl;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.mail.Attachment;

import java.io.File;
import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

class AttachmentHandler {

  private ContentManagementSystem cms;
  private Locale contentLocale;
  private File temporaryFileArea;
  private File permanentFileArea;
  /**
   * When true, any lookup or conversion failure is rethrown wrapped in IllegalStateException; when
   * false, the attachment is omitted.
   */
  private boolean failIfAttachmentIsMissing;

  public AttachmentHandler(ContentManagementSystem cms, Locale contentLocale,
      File temporaryFileArea, File permanentFileArea, boolean failIfAttachmentIsMissing) {
    this.cms = cms;
    this.contentLocale = contentLocale;
    this.temporaryFileArea = temporaryFileArea;
    this.permanentFileArea = permanentFileArea;
    this.failIfAttachmentIsMissing = failIfAttachmentIsMissing;
  }

  /**
   * Collections and Optionals are unwrapped recursively, so nested values are flattened into one
   * stream. Null, a blank string and an unsupported type all fall through to an empty stream.
   */
  Stream<Attachment> toAttachment(Object attach) {
    try {
      if (attach instanceof ch.veltavan.ivy.scripting.objects.File) {
        File file = ((ch.veltavan.ivy.scripting.objects.File) attach).getJavaFile();
        return Stream.of(createAttachment(file));
      }
      if (attach instanceof java.io.File) {
        return Stream.of(createAttachment((java.io.File) attach));
      }
      // An Optional is unwrapped and its content is handled recursively. An empty Optional
      // becomes null and yields nothing unless failing is requested.
      if (attach instanceof Optional) {
        var optAttach = (Optional) attach;
        if (optAttach.isEmpty() && failIfAttachmentIsMissing) {
          throw new IllegalStateException("Could not send attachment");
        }
        return toAttachment(optAttach.orElse(null));
      }
      // A content object without a value for the content locale yields an empty stream rather than
      // an error.
      if (attach instanceof ContentObject) {
        return Optional.ofNullable(createCmsAttachments((ContentObject) attach))
            .map(Attachment.Builder::toAttachment)
            .stream();
      }
      if (attach instanceof Collection) {
        var attachments = (Collection<?>) attach;
        return attachments.stream().flatMap(this::toAttachment);
      }
      if (attach instanceof String) {
        var path = (String) attach;
        if (!path.isBlank()) {
          return Stream.of(createAttachment(path));
        }
      }
    } catch (Exception ex) {
      if (failIfAttachmentIsMissing) {
        throw new IllegalStateException("Could not send attachment", ex);
      }
    }
    return Stream.empty();
  }

  private Attachment createAttachment(java.io.File file) {
    return Attachment.create()
        .file(file)
        .toAttachment();
  }

  /**
   * Returns null when the CMS path cannot be resolved and failing is not requested, so callers may
   * receive null entries.
   */
  Attachment toInlineAttachment(String contentId, String cmsPath) {
    try {
      var attachment = createAttachmentFromCms(cmsPath);
      if (attachment == null) {
        throw new IllegalStateException("Could not load attachment from cms " + cmsPath);
      }
      return attachment
          .contentId(contentId)
          .dispositionInline()
          .toAttachment();
    } catch (Exception ex) {
      if (failIfAttachmentIsMissing) {
        throw new IllegalStateException("Could not send attachment", ex);
      }
      return null;
    }
  }

  /**
   * Example: with the path "docs/a.pdf", the session area's docs/a.pdf is tried first and the
   * permanent area's copy only if the first does not exist. If neither exists, the exception
   * thrown here is handled by toAttachment.
   */
  private Attachment createAttachment(String path) {
    java.io.File file = AttachmentHandler.resolvePath(temporaryFileArea, path);
    if (file == null) {
      file = AttachmentHandler.resolvePath(permanentFileArea, path);
    }
    if (file != null) {
      return Attachment.create().file(file).toAttachment();
    }

    throw new IllegalStateException(
        "Could attach " + path + " to email, because it was not found in ivy file area and cms");
  }

  private Attachment.Builder createAttachmentFromCms(String cmsPath) {
    ContentObject co = ContentManagement.of(cms)
        .findObject(cmsPath)
        .orElse(null);
    if (co == null) {
      return null;
    }
    return createCmsAttachments(co);
  }

  private Attachment.Builder createCmsAttachments(ContentObject co) {
    // The ContentManagement is taken from the object's own CMS, not from the handler's cms field.
    ContentManagement cm = ContentManagement.of(co.cms());
    ContentObjectValue value = cm
        .findValue(co)
        .resolve(contentLocale)
        .orElse(null);
    if (value == null) {
      return null;
    }

    // The attachment name is the object name plus its stored file extension, for example "logo"
    // with "png" gives "logo.png".
    String name = co.name() + "." + co.meta().fileExtension();
    return Attachment.create()
        .contentObject(value)
        .filename(name);
  }

  private static java.io.File resolvePath(java.io.File fileArea, String name) {
    IPath path = new Path(fileArea.getAbsolutePath());
    IPath webSafePath = path.append(name).makeAbsolute();
    final java.io.File file = new java.io.File(webSafePath.toPortableString());
    // Rejects names whose resolved path leaves the file area, such as ones built with "..", before
    // the file's existence is checked.
    if (!isInside(fileArea, file)) {
      return null;
    }
    return file.exists() && file.isAbsolute() ? file : null;
  }

  /**
   * Both paths are made absolute and normalized before the prefix test, so "." and ".." segments
   * cannot make an outside file look inside. Path.startsWith compares whole path elements, not
   * characters.
   */
  private static boolean isInside(java.io.File fileArea, java.io.File file) {
    java.nio.file.Path base = fileArea.getAbsoluteFile().toPath().normalize();
    java.nio.file.Path target = file.getAbsoluteFile().toPath().normalize();
    return target.startsWith(base);
  }

}
