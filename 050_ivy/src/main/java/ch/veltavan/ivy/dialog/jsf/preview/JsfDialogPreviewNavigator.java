/*
 * Opens the view file of a JSF user dialog in the HTML source editor and places the caret at the
 * element for a preview id. The id is split at colons, and its segments are tried from the last to
 * the first. Each segment is searched in the view file text as an id attribute, and the first hit
 * gives the character index. This search runs on the calling thread. Opening the editor and
 * selecting run later, asynchronously, on the SWT thread. A web editor that is not itself a text
 * editor is reached through a reflectively obtained source editor.
 */
package ch.veltavan.ivy.dialog.jsf.preview;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.preview.navigate.spi.DialogPreviewIdUtil;
import ch.veltavan.ivy.dialog.preview.navigate.spi.DialogPreviewNavigator;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.io.resource.FileResource;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractTextEditor;

public class JsfDialogPreviewNavigator implements DialogPreviewNavigator
{
  private static Logger LOGGER = Logger.getLogger(JsfDialogPreviewNavigator.class);

  @Override
  public boolean canHandle(IUserDialog userDialog)
  {
    return userDialog.isJsf();
  }

  @Override
  public void navigate(IUserDialog userDialog, String id)
  {
    // Computed before scheduling, so the lambda only reads the final result.
    Optional<Integer> index = searchId(userDialog.viewFile(), id);
    SwtRunnable.execAsync(() ->
    {
      try
      {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IEditorPart editor = IDE.openEditor(window.getActivePage(), userDialog.getViewFile(),
                "org.eclipse.wst.html.core.htmlsource.source");
        Optional<AbstractTextEditor> webEditor = webEditor(editor);
        // If the id is not found, or no text editor can be reached, the editor is only opened,
        // with no selection.
        if (index.isPresent() && webEditor.isPresent())
        {
          // A zero-length selection at the index puts the caret just before the id attribute text.
          webEditor.get().selectAndReveal(index.get(), 0);
        }
      }
      catch (PartInitException ex)
      {
        throw new IvyRuntimeException(ex);
      }
    });
  }

  private Optional<AbstractTextEditor> webEditor(IEditorPart editor)
  {
    if (editor instanceof AbstractTextEditor webEditor)
    {
      return Optional.of(webEditor);
    }
    // The editor is recognised by its class name and reached through reflection, so no
    // compile-time reference to that class is needed.
    if ("ch.veltavan.ivy.designer.webeditor.editors.WebEditor".equals(editor.getClass().getName()))
    {
      try
      {
        Method method = editor.getClass().getMethod("getSourceEditor");
        if (method != null)
        {
          Object sourceEditor = method.invoke(editor);
          if (sourceEditor instanceof AbstractTextEditor sourceTextEditor)
          {
            return Optional.of(sourceTextEditor);
          }
        }
      }
      catch (Exception ex)
      {
        // Any reflective failure is only logged, and the method then returns empty.
        LOGGER.warn("Could not load source part of HTML Dialog Editor");
      }
    }
    return Optional.empty();
  }

  private Optional<Integer> searchId(FileResource file, String id)
  {
    // For example "form:table:row" gives ["row", "table", "form"], so the most specific segment is
    // tried first.
    List<String> ids = Arrays.asList(StringUtils.split(id, ":")).reversed();

    // The whole file is read as UTF-8, and the index returned is a character index into this
    // string.
    String content = file.read().string(StandardCharsets.UTF_8);
    for (String partId : ids)
    {
      // The first occurrence in the file wins, even if the same id appears again later.
      int index = content.indexOf(jsfId(partId));
      if (index >= 0)
      {
        return Optional.of(index);
      }
    }
    return Optional.empty();
  }

  private String jsfId(String id)
  {
    // Builds the exact attribute text to search for, with double quotes, e.g. id="row" after
    // cleaning by DialogPreviewIdUtil.cleanJsfId.
    return "id=\"" + DialogPreviewIdUtil.cleanJsfId(id) + "\"";
  }
}
