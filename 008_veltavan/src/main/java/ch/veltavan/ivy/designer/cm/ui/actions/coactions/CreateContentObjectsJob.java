/*
 * Creates content objects under a parent from a list of descriptors, inside a workspace job. Only
 * descriptors whose validation result type is 0 are processed; each becomes a file, string or
 * folder object, and a name starting with "/" is resolved from the CMS root instead of the parent.
 * String objects get the descriptor value written for every CMS locale except Locale.ROOT, and
 * file objects import the file named by the value, asking the user for an encoding when none can
 * be probed. The last object created goes to the callback on the UI thread.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.impl.CmUtil;
import ch.veltavan.ivy.designer.cm.ui.awt.editor.FileEncoderDecoder;
import ch.veltavan.ivy.designer.cm.ui.editor.coveditor.EncodingDialog;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

public final class CreateContentObjectsJob extends WorkspaceJob
{
  private final ContentObject parent;
  private final Shell shell;
  private final List<ContentObjectDescriptor> tmpDescriptors;
  private final Consumer<ContentObject> elementCreatedCallback;

  CreateContentObjectsJob(List<ContentObjectDescriptor> descriptors,
          Consumer<ContentObject> elementCreatedCallback,
          Shell shell,
          ContentObject parent)
  {
    super("Create content object");
    this.tmpDescriptors = descriptors;
    this.elementCreatedCallback = elementCreatedCallback;
    this.shell = shell;
    this.parent = parent;
  }

  @Override
  public IStatus runInWorkspace(IProgressMonitor monitor)
  {
    // createContentObject returns null for a null value or a missing import file, and those
    // results are dropped here.
    var created = tmpDescriptors.stream()
    .filter(d -> d.getValidationResult().type() == 0)
    .map(this::createContentObject)
    .filter(Objects::nonNull)
    .collect(Collectors.toList());

    if(!created.isEmpty())
    {
      // Only the last created object is selected; with three descriptors where the third fails,
      // the second is selected.
      this.selectCoOnCmsTree(created.get(created.size() - 1));
    }

    return Status.OK_STATUS;
  }

  private void selectCoOnCmsTree(ContentObject contentObject)
  {
    // execAsync passes the callback to the UI thread without waiting, so the job returns OK_STATUS
    // right away.
    SwtRunnable.execAsync(() -> elementCreatedCallback.accept(contentObject));
  }

  private boolean isImportedFileInvalid(String selectedPath)
  {
    File selectedFile = new File(selectedPath);
    // An empty path counts as valid, so a FILE descriptor with an empty value still creates an
    // object, just without imported content.
    if (!selectedFile.exists() && !selectedPath.isEmpty())
    {
      return true;
    }
    return false;
  }

  private ContentObject createContentObject(ContentObjectDescriptor descriptor)
  {
    String value = descriptor.getValue();
    if (value == null)
    {
      return null;
    }

    if (descriptor.isImportPermitted() && isImportedFileInvalid(value))
    {
      SwtCommonDialogs.openErrorDialog(shell, "File not found!", "Cannot find the file " + value);
      return null;
    }
    String nameOrUri = descriptor.getName();
    return create(descriptor, nameOrUri);
  }

  private ContentObject create(ContentObjectDescriptor descriptor, String nameOrUri)
  {
    ContentObject relativeCo = this.parent;
    // A value such as "/Labels/Title" is created from the root, while "Title" is created under the
    // parent.
    if (Strings.CS.startsWith(nameOrUri, "/"))
    {
      relativeCo = this.parent.cms().root();
    }
    var storeType = descriptor.storeType();
    if (storeType == ContentObjectType.FILE)
    {
      return createFile(descriptor, nameOrUri, relativeCo, shell);
    }
    else if (storeType == ContentObjectType.STRING)
    {
      return createString(descriptor, nameOrUri, relativeCo);
    }
    else
    {
      // Any type other than FILE and STRING falls through to a folder.
      return relativeCo.child().folder(nameOrUri);
    }
  }

  private static ContentObject createString(ContentObjectDescriptor descriptor, String nameOrUri, ContentObject parent)
  {
    ContentObject co = parent.child().string(nameOrUri);
    ContentManagementSystem cms = co.cms();
    for (Locale locale : locales(cms))
    {
      // Locale.ROOT is skipped, so only language-specific values receive the text.
      if (Locale.ROOT.equals(locale))
      {
        continue;
      }

      var cov = co.value().get(locale);
      cov.write().string(descriptor.getValue());
    }
    return co;
  }

  private static ContentObject createFile(ContentObjectDescriptor descriptor, String nameOrUri, ContentObject parent, Shell shell)
  {
    // The file extension is the text after the last dot of the value, so "C:/img/logo.png" gives
    // "png" and a path without a dot gives "".
    ContentObject co = parent.child().file(nameOrUri, StringUtils.substringAfterLast(descriptor.getValue(), "."));
    String value = descriptor.getValue();
    // The encoding is settled before the import and may wait on a dialog.
    String encoding = getEncoding(value, shell);

    ContentObjectValue cov = co.value().get();
    File file = new File(value);
    if (file.exists())
    {
      CmUtil.importContentFromFile(cov, file, encoding);
    }
    return co;
  }

  private static Set<Locale> locales(ContentManagementSystem cms)
  {
    Set<Locale> languages = cms.locales();
    if (languages.isEmpty())
    {
      // With no CMS locales, the value is written once, for the system default language.
      return Set.of(systemDefaultLanguageLocale());
    }
    return languages;
  }

  /**
   * @return the system {@link Locale}-default based on the system-property {@code user.language}.<br>
   * If the system-property is not specified, the language of the default locale will be returned.
   */
  @SuppressWarnings("nls")
  private static Locale systemDefaultLanguageLocale()
  {
    String property = System.getProperty("user.language");
    if (StringUtils.isNotEmpty(property))
    {
      // A user.language of "de" gives the locale "de"; if the property is unset or its language
      // comes out empty, the default locale's language is used with the country dropped, so en_US
      // becomes "en".
      Locale locale = Locale.of(property);
      if (StringUtils.isNotEmpty(locale.getLanguage()))
      {
        return locale;
      }
    }
    var lang = Locale.getDefault().getLanguage();
    return Locale.of(lang);
  }

  private static String getEncoding(String value, Shell shell)
  {
    String encoding = null;
    if (StringUtils.isNotBlank(value))
    {
      File file = new File(value);
      encoding = getFileEncoding(file, shell);
    }
    return encoding;
  }

  @SuppressWarnings("restriction")
  private static String getFileEncoding(File file, Shell shell)
  {
    String tmpEncoding = null;
    String ext = org.apache.commons.lang3.StringUtils.substringAfterLast(file.getName(), ".");
    // Only character-based extensions are probed; binary files keep a null encoding.
    if (MimeTypeEvaluator.isCharacterBasedFileExtension(ext))
    {
      tmpEncoding = FileEncoderDecoder.probeFile(file);
      if (tmpEncoding == null || FileEncoderDecoder.isUnsupportedEncoding(tmpEncoding))
      {
        // getSync runs the dialog on the UI thread and blocks this job until the user answers.
        tmpEncoding = (String)SwtRunnable.getSync(
                () -> EncodingDialog.open(shell, file.getAbsolutePath()));
      }
    }
    return tmpEncoding;
  }

}
