/*
 * Resolves a process element's page reference to a content object in the project's CMS or to a
 * file under the project's webContent folder, and reports the outcome as a State with a formatted
 * message. A relative URI gets the current process's pages path before the CMS lookup, while the
 * webContent lookup uses the URI as given. The stored pageUri can be changed through setPageUri
 * and is used by getState and by the CMS editor opener, which shows a dialog when no page-capable
 * content object exists. Default JSP or XHTML content is loaded from templates next to this class.
 */
package ch.veltavan.ivy.designer.cm.ui.awt.editor;

import ch.veltavan.awt.swt.Awt2Swt;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.WebPageType;
import ch.veltavan.ivy.components.LightZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class PageEditorHelper
{
  public enum State
  {
    /**
     * Severity 3 marks the error states, 2 the missing input and 1 the states where a page was
     * found; messages are MessageFormat patterns, where '' yields a single literal quote.
     */
    EXISTS_IN_CMS_BUT_WRONG_TYPE(3, "Content object page ''{0}'' is of type ''{1}'' which is not supported"),
    NOT_EXISTING(3, "Content object page ''{0}'' does not exist"),
    INVALID_WC_PATH(3, "Page in webContent ''{0}'' does not exist"),
    UNSPECIFIED(2, "No page specified"),
    EXISTS_CMS_PAGE(1, "Page exists (CMS)"),
    EXISTS_WC_PAGE(1, "Page exists (web content)");
    
    private final int severity;
    private final String message;

    private State(int severity, String message)
    {
      this.severity = severity;
      this.message = message;
    }
    
    public int getSeverity()
    {
      return severity;
    }
  }
  
  private static final String SLASH = "/";
  private final Component parent;
  private final IIvyProject project;
  private final ZObject pageElement;
  private final ContentManagementSystem cms;
  private String pageUri;

  public PageEditorHelper(Component parent, IIvyProject project, ZObject pageElement, String uri)
  {
    this.parent = parent;
    this.project = project;
    this.pageElement = pageElement;
    this.cms = project.getContentManagementSystem();
    this.pageUri = uri;
  }

  /**
   * Prefixes a relative URI with the process pages path of the current process.
   * Empty and absolute URIs are returned unchanged.
   * 
   * @param uri absolute or relative page URI
   * @return the absolute page URI
   */
  public String getAbsolutePageUri(String uri)
  {
    // Example: uri "Start.jsp" in process "Main" gives "/ProcessPages/Main/Start.jsp"; null, ""
    // and "/x" are returned unchanged.
    if (!StringUtils.isEmpty(uri) && !uri.startsWith(SLASH))
    {
      ZObject currentProcess = LightZFacade.getCurrentProcess(pageElement);
      return "/ProcessPages/"+currentProcess.getName()+SLASH+uri;
    }
    return uri;
  }

  public ContentObject getPageContentObject(String uri)
  {
    String absoluteUri = getAbsolutePageUri(uri);
    // An object that exists but cannot act as a page is treated like a missing one and yields
    // null.
    return cms.get(absoluteUri).filter(co -> WebPageType.isCoTypeAbleToActAsPage(co)).orElse(null);
  }

  public static String createDefaultContent(IFile webContentFile)
  {
    String ext = webContentFile.getFileExtension();
    // The extension test is case sensitive, so "JSP" or a file without an extension gets empty
    // content.
    if ("jsp".equals(ext))
    {
      return load("default.jsp.template");
    }
    if ("xhtml".equals(ext))
    {
      return load("default.xhtml.template");
    }
    return "";
  }

  private static String load(String file)
  {
    // The template name is resolved relative to this class's package.
    try(InputStream in = PageEditorHelper.class.getResourceAsStream(file))
    {
      return IOUtils.toString(in, StandardCharsets.UTF_8);
    }
    catch(IOException ioe)
    {
      // Wrapped as unchecked, so createDefaultContent declares no checked exception.
      throw new RuntimeException(ioe);
    }
  }

  public void setPageUri(String newUri)
  {
    this.pageUri = newUri;
  }
  
  public PageState getState()
  {
    // A URI made only of whitespace also counts as unspecified.
    if (pageUri == null || pageUri.trim().length() == 0)
    {
      return new PageState(State.UNSPECIFIED);
    }
    else
    {
      // The CMS is checked first, so a content object at the absolute URI takes precedence over a
      // webContent file with the same path.
      ContentObject co = cms.get(getAbsolutePageUri(pageUri)).orElse(null);
      if (co == null)
      {
        // Uses the URI as given, not its absolute form, resolved below the webContent folder.
        IFile webContentResource = getWebContentResource(pageUri);
        if (webContentResource == null)
        {
          // null means getFile rejected the path as invalid.
          return new PageState(State.INVALID_WC_PATH, pageUri);
        }
        
        if (webContentResource.exists())
        {
          return new PageState(State.EXISTS_WC_PAGE);
        }
        else
        {
          return new PageState(State.NOT_EXISTING, pageUri);
        }
      }
      else
      {
        if (WebPageType.isCoTypeAbleToActAsPage(co))
        {
          return new PageState(State.EXISTS_CMS_PAGE);
        }
        else
        {
          // The message names the URI and gives the object's file extension as its type.
          return new PageState(State.EXISTS_IN_CMS_BUT_WRONG_TYPE, pageUri, co.meta().fileExtension());
        }
      }
    }
  }

  public String openCmsEditor()
  {
    // Refuses to run on the SWT UI thread or the AWT event thread; otherwise the supplier is
    // handed to Sudo.get and its result is returned.
    if(Display.getCurrent() != null && Display.getCurrent().getThread() == Thread.currentThread())
    {
      throw new IllegalStateException("Do not call this method from the SWT event thread");
    }
    
    if(SwingUtilities.isEventDispatchThread())
    {
      throw new IllegalStateException("Do not call this method from the AWT event thread");
    }
    
    return Sudo.get(new OpenCmsEditorCallable());
  }

  private class OpenCmsEditorCallable implements Supplier<String>
  {
    @Override
    public String get()
    {
      // Returns "" after an information dialog when the URI does not resolve to a page-capable
      // object; otherwise opens the editor and returns the object's URI.
      Shell shell= Awt2Swt.getSwtParentShell(parent);
      ContentObject co = getPageContentObject(pageUri);
      if (co == null)
      {
        SwtCommonDialogs.openInformationDialog(shell,
                "Content Object does not exist",
                "Content object does not exist. Create one in the CMS editor first.");
        return "";        
      }
      CmsHelper.openContentObjectEditor(shell, co);
      return co.uri();
    }
  }

  public static class PageState
  {
    private final State state;
    private final String message;

    /**
     * The arguments fill the {0} and {1} slots of the state's message; states without placeholders
     * are given none.
     */
    private PageState(State state,Object...messageArguments)
    {
      this.state = state;
      this.message = MessageFormat.format(state.message, messageArguments);
    }

    public State getState()
    {
      return state;
    }

    public String getMessage()
    {
      return message;
    }
  }
  
  public IFile getWebContentResource(String relativePath)
  {
    // Returns null instead of propagating the IllegalArgumentException that getFile throws for a
    // rejected path.
    IFolder webContent = project.getProject().getFolder("webContent");
    try
    {
      return webContent.getFile(relativePath);
    }
    catch(IllegalArgumentException ex)
    {
      return null;
    }
  }
}
