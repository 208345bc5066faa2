/*
 * Turns an EL expression #{logic.name(args)} around the hovered region into a hyperlink that opens
 * the Html dialog's process and selects the start element the call refers to. The dialog is found
 * from the JSF structured document's resource. The expression text between #{ and } is located
 * with CmsHyperlinkDetector.getHyperlinkRegion using literal tags. That text is matched against
 * LOGIC_PATTERN for the method name and argument list, and only the argument count, not the
 * argument types, decides which process element is selected when the link is opened.
 */
package ch.veltavan.ivy.dialog.jsf.ui.internal;

import ch.veltavan.ivy.designer.ide.process.ui.editor.IProcessEditor;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogEventStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogMethodStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.util.IvyRuntimeException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Allow to navigate from the <code>#{logic.xxx(a,b)}</code> hyperlink to
 * the required event or function <code>xxx(a,b)</code> in the underlying Html-Dialog.
 */
public class LogicHyperlinkDetector extends AbstractHyperlinkDetector
{
  private static final String LOGIC_START_TAG = "#{";
  private static final String LOGIC_END_TAG = "}";

  /**
   * Group 1 is the method name; group 2 is the text inside the parentheses, or null when there are
   * none. Whitespace is allowed at both ends because the whole text between the braces must match.
   */
  private static final Pattern LOGIC_PATTERN = Pattern.compile("\\s*logic\\s*\\.\\s*(\\w+)(?:\\s*\\(([^\\)]*)\\))?\\s*");

  @Override
  public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean toggleState)
  {
    IUserDialog userDialog = getUserDialog(textViewer);
    if (userDialog == null)
    {
      return null;
    }

    IDocument document = textViewer.getDocument();
    IRegion hyperlinkRegion = getLogicHyperlinkRegion(document, region);
    if (hyperlinkRegion == null)
    {
      return null;
    }

    String logicUrl = getLogicText(document, hyperlinkRegion);
    Matcher matcher = LOGIC_PATTERN.matcher(logicUrl);
    // Any EL that is not a plain logic call, such as #{data.x}, fails to match and gets no link.
    if (!matcher.matches())
    {
      return null;
    }

    String methodName = matcher.group(1);

    LogicHyperlink logicHyperLink = new LogicHyperlink(userDialog, hyperlinkRegion, methodName, getArgs(matcher.group(2)));
    return new IHyperlink[]
    { logicHyperLink };
  }

  /**
   * Counts arguments as commas plus one: "a, b" gives 2, while the empty group of logic.x() or the
   * null group of logic.x gives 0.
   */
  private static int getArgs(String arguments)
  {
    if (StringUtils.isNotEmpty(arguments))
    {
      return StringUtils.countMatches(arguments, ",") + 1;
    }
    return 0;
  }

  private String getLogicText(IDocument document, IRegion hyperlinkRegion)
  {
    try
    {
      return document.get(hyperlinkRegion.getOffset(), hyperlinkRegion.getLength());
    }
    catch (BadLocationException ex)
    {
      // An empty string never matches LOGIC_PATTERN, so a bad region ends in no link.
      return "";
    }
  }

  protected IUserDialog getUserDialog(ITextViewer textViewer)
  {
    IResource resource = CmsHyperlinkDetector.getStructuredEditorResource(textViewer);
    if (resource == null)
    {
      return null;
    }
    return UserDialogNavigationUtil.getUserDialog(resource);
  }

  private IRegion getLogicHyperlinkRegion(IDocument document, IRegion currentSelection)
  {
    return CmsHyperlinkDetector.getHyperlinkRegion(document, currentSelection,
            LOGIC_START_TAG, false,
            LOGIC_END_TAG, false);
  }

  private static class LogicHyperlink implements IHyperlink
  {
    private final IRegion hyperlinkRegion;
    private final IUserDialog userDialog;
    private final String methodName;
    private final int argCount;

    public LogicHyperlink(IUserDialog userDialog, IRegion hyperlinkRegion, String methodName, int argCount)
    {
      this.userDialog = userDialog;
      this.hyperlinkRegion = hyperlinkRegion;
      this.methodName = methodName;
      this.argCount = argCount;
    }

    @Override
    public IRegion getHyperlinkRegion()
    {
      return hyperlinkRegion;
    }

    @Override
    public String getTypeLabel()
    {
      return null;
    }

    @Override
    public String getHyperlinkText()
    {
      return "Open Html Dialog Logic";
    }

    @Override
    public void open()
    {
      // A dialog without a process has nothing to open, so the click does nothing.
      IProcess p = userDialog.getProcess();
      if (p == null)
      {
        return;
      }
      IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      try
      {
        // Opens the process file in the active workbench page; the storage resource is cast to
        // IFile.
        IEditorPart editor= IDE.openEditor(window.getActivePage(), (IFile)p.getStorage().getResource());
        // Selecting is only possible in a process editor; any other editor stays open with nothing
        // selected.
        if (!(editor instanceof IProcessEditor))
        {
          return;
        }
        BaseElement target = findReferencedElement(p);
        if (target != null)
        {
          ((IProcessEditor)editor).selectElement(target.getPid().getRawPid());
        }
      }
      catch (PartInitException ex)
      {
        // Failures to open the editor are rethrown unchecked.
        throw new IvyRuntimeException(ex);
      }
    }

    private BaseElement findReferencedElement(IProcess p)
    {
      // With no arguments the target is a DialogEventStart whose name equals the method name, so
      // logic.x and logic.x() both lead to an event start.
      if (argCount == 0)
      {
        return p.getModel().
                search().type(DialogEventStart.class).
                and(start -> start.getName().equals(methodName)).
                findOne();
      }
      else
      {
        // With arguments the target is a DialogMethodStart whose signature has the same name and
        // the same number of input parameters; parameter types are not compared.
        return p.getModel().
                search().type(DialogMethodStart.class).
                and(start -> matches(start.getSignature())).
                findOne();
      }
      
    }

    private boolean matches(CallSignature signature)
    {
      if (signature.getName().equals(methodName) &&
              (signature.getInputParameters().size() == argCount))
      {
        return true;
      }
      return false;
    }

  }

}
