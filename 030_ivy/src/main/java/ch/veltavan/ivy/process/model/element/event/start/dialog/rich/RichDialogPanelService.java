package ch.veltavan.ivy.process.model.element.event.start.dialog.rich;

import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.acl.element.event.start.dialog.rich.RichDialogPanelParser;
import ch.veltavan.ivy.process.acl.value.ProcessNameConverter;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.EmbeddedRichDialogInitConfig;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.TargetDialogFieldId;
import ch.veltavan.ivy.process.model.value.ProcessName;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Finds embedded dialogs by parsing the panel's Java source, which sits next to the dialog's
 * process file.
 */
public class RichDialogPanelService
{
  /** the suffix of the panel class. */
  public static final String RDPANEL_SUFFIX = "Panel";

  /** The extension of the panel source file. */
  public static final String PANEL_SOURCE_EXT = ".java";
  
  public Map<TargetDialogFieldId, UserDialogId> getEmbeddedDialogs(RichDialogStart start)
  {
    String panelJavaCode = getPanelSourceCode(start);
    return new RichDialogPanelParser(panelJavaCode).getEmbeddedDialogs();
  }

  /** Loads the source code of the panel class. */
  private static String getPanelSourceCode(RichDialogStart start)
  {    
    IProcess processRdm = ProcessNavigationUtil.getProcess(start.getRootProcess());
    IContainer richDialog = processRdm.getResource().getParent();
    // The file name is the folder name plus "Panel.java", e.g. folder "Foo" gives "FooPanel.java".
    IFile panelFile = richDialog.getFile(new Path(richDialog.getName() + RDPANEL_SUFFIX + PANEL_SOURCE_EXT));
    try (InputStream contents = panelFile.getContents())
    {
      // Read with the platform default charset, so non-ASCII source can decode differently across
      // machines.
      return IOUtils.toString(contents, Charset.defaultCharset());
    }
    catch (IOException | CoreException ex)
    {
      // A missing or unreadable file is not reported; the parser gets empty text instead.
      return "";
    }
  }

  /**
   * Find the configured panel symbol for the provided process method.
   * The panel field symbol represents the embedded rich dialog that holds
   * the embedded panel. If no panel symbol is needed then return <code>null</code>.
   * 
   * @return the configured panel symbol, or <code>null</code> if no panel is needed
   */
  public EmbeddedRichDialogInitConfig findEmbeddedDialog(RichDialogStart start, ProcessCallSignature qualifiedSignatureToFind)
  {
    // Matching compares the legacy DB form of the signature with each config's raw start method
    // string.
    String simpleSignature = qualifiedSignatureToFind.getSignature().toLegacyDbSignature();
    List<EmbeddedRichDialogInitConfig> matchingMethodConfigs = start.getEmbeddedRichDialogInitConfigs().stream()
            .filter(embeddedRd -> simpleSignature.equals(embeddedRd.getStartMethod().getRawStartMethod()))
            .collect(Collectors.toList());

    // Returning here skips reading and parsing the panel file when no config uses this method.
    if (matchingMethodConfigs.isEmpty())
    {
      return null;
    }

    // The panel is parsed at most once per call and shared by all matching configs.
    Map<TargetDialogFieldId, UserDialogId> embeddees = getEmbeddedDialogs(start);
    for (EmbeddedRichDialogInitConfig embedee : matchingMethodConfigs)
    {
      UserDialogId dialogId = embeddees.get(embedee.getTargetDialogFieldId());
      // A config whose target field is not found in the panel source is skipped.
      if (dialogId == null)
      {
        continue;
      }
      ProcessName processName = ProcessNameConverter.toProcessName(dialogId);
      // The first config in list order whose embedded dialog maps to the requested process wins.
      if (processName.equals(qualifiedSignatureToFind.getProcessName()))
      {
        return embedee;
      }
    }
    return null;
  }
}
