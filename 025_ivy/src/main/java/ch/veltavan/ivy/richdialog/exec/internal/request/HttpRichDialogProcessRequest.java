/*
 * Represents a process request issued for a rich dialog over HTTP, adding dialog-specific
 * parameter access, display text and context handling to the generic HTTP process request. The
 * panel path and the widget event travel as request parameters, and getPanel turns the path into a
 * panel. pushContext and popContext put that panel on the rich dialog metadata stack around the
 * superclass context. Child requests inherit a fixed set of dialog parameters from this one, and
 * element data requests copy this request together with the process data.
 */
package ch.veltavan.ivy.richdialog.exec.internal.request;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.htmldialog.request.impl.HttpProcessRequest;
import ch.veltavan.ivy.process.rdm.IZProcessInternas;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.impl.ProcessRequest;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.restricted.RichDialogEvent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.request.IRichDialogProcessRequest;
import ch.veltavan.ivy.richdialog.exec.request.RichDialogRequestFactory;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class HttpRichDialogProcessRequest extends HttpProcessRequest
                                          implements IRichDialogProcessRequest
{
  private static final Logger LOGGER = Logger.getPackageLogger(ProcessRequest.class);
  
  /**
   * request parameters to be restored in child requests.
   */
  private static final String[] RESTORE_REQUEST_PARAMETER_IN_CHILD_REQUEST =
  {
    "ch.veltavan.ivy.richdialog.MethodResultAction",
    "ch.veltavan.ivy.richdialog.DisplayConfig",
    "ch.veltavan.ivy.richdialog.WindowConfig",
    "ch.veltavan.ivy.richdialog.UnloadedPanel",
    "ch.veltavan.ivy.richdialog.RichDialogPanelPath"

  };
  

  /**
   * Creates a top-level request identified by requestId; the other constructor links the request
   * to a calling process request instead.
   */
  public HttpRichDialogProcessRequest(HttpServletRequest httpServletRequest,
                                      IProcessModelVersion _processModelVersion,
                                      String requestPath,
                                      Map<String, Object> parameters,
                                      ITask task,
                                      ISession session,
                                      int requestId)
  {
    super(httpServletRequest, _processModelVersion, requestPath, parameters, task, session, requestId);
  }

  public HttpRichDialogProcessRequest(HttpServletRequest httpServletRequest,
          IProcessModelVersion _processModelVersion,
          String requestPath,
          Map<String, Object> parameters,
          ITask task,
          ISession session,
          IProcessRequest callerProcessRequest)
  {
    super(httpServletRequest, _processModelVersion, requestPath, parameters, task, session, callerProcessRequest);
  }

  /**
   * this method returns a user readable request path
   * 
   * @see ProcessRequest#getDisplayRequestPath()
   * @see ch.veltavan.ivy.request.impl.ProcessRequest#getDisplayRequestPath()
   */
  protected String getDisplayRequestPath()
  {
    // A path such as P/G.2 is split at the last slash: P names the process and G.2 is the start
    // element link. If the process resolves, P is replaced by its storage path minus the first two
    // segments, S, and the start element with GUID G is looked up, giving S/G.2 [N] when that
    // element is named N. Without a slash the path comes back unchanged; on any exception the path
    // as rewritten so far is returned.
    int pos = 0;
    String requestPath = getRequestPath();
    String link = null;
    ZObject start = null;
    try
    {
      // split off the start element link
      pos = requestPath.lastIndexOf('/');
      if (pos < 0)
      {
        return requestPath;
      }
      link = requestPath.substring(pos+1);

      IZProcessInternas process = (IZProcessInternas) this.getProcess(requestPath.substring(0, pos));
      if (process != null)
      {
        requestPath = process.getStorage().getFullPath().removeFirstSegments(2).toString();
        start = this.getStartElement(process, link);
      }
      
      // A start element with a missing or empty visible name falls back to the plain path plus
      // link.
      if (start != null)
      {
        String name = start.getField().getVisibleName();
        if (name != null && name.length() > 0)
        {
          return requestPath + "/" + link + " [" + name + "]";
        }
      }
            
      return requestPath + "/" + link;
    }
    catch(Exception ex)
    {
      LOGGER.warn("Could not convert process id to resource path", ex);
      return requestPath;
    }
  }

  /**
   * Scans only the direct subnodes of the process root for rich dialog event start elements and
   * returns the first whose GUID field text equals the given link, or null. The GUID field is
   * located through the project's facade by the GUID aspect on the event start class.
   */
  private ZObject getStartElement(final IZProcessInternas process, final String guid)
  {
    @SuppressWarnings("unchecked")
    Iterator<ZObject> children = process.getModRootZObject().getSubnodes().iterator();

    ZFacade zFacade = IvyProjectNavigationUtil.getIvyProject(process).getZFacade();
    ZField textPort = zFacade.findFieldWithAspect(Aspects.GUID, ClassFinderAssistant.getInstance().richDialogEventStartZClass);

    // remove segmentOrdinal
    String normalizedGuid = guid;
    // Everything from the first dot onward is dropped, so G.2 and G.10 both match GUID G.
    if (guid.indexOf('.') >= 0)
    {
      normalizedGuid = guid.substring(0, guid.indexOf('.'));
    }

    ZObject child;
    while (children.hasNext())
    {
      child = (ZObject)children.next();
      // The ZClass is compared by reference, so only nodes whose ZClass is that exact object are
      // considered.
      if (child.getZClass() == ClassFinderAssistant.getInstance().richDialogEventStartZClass)
      {
        if (normalizedGuid.equals(child.getField().getText(textPort)))
        {
          return child;
        }
      }
    }

    return null;
  }

  /**
   * Indicates whether this request has been sent by the Ivy HTML client.
   * 
   * @return true if this request originates from an Ivy HTML client, false if it comes from an Ivy Ulc client.
   * @see IUlcRequest#originatesFromHtmlClient()
   */
  public boolean originatesFromHtmlClient()
  {
    return false;
  }

  @Override
  protected String getDisplayString()
  {
    // Yields for example "event -> base text" when a widget event parameter is present, otherwise
    // just the base text; the event is rendered with its toString.
    StringBuilder builder = new StringBuilder(200);

    Object event = getParameter("ch.veltavan.ivy.richdialog.UlcWidgetEvent");
    if (event != null)
    {
      builder.append(event);
      builder.append(" -> ");
    }

    builder.append(super.getDisplayString());
    return builder.toString();
  }

  public IRichDialogPanel getPanel()
  {
    // Returns null without calling RichDialogUtil when no panel path parameter is set.
    IWidgetPath rdPanelPath = getPanelPath();
    return rdPanelPath == null ? null : RichDialogUtil.getPanel(rdPanelPath);
  }
  
  public IWidgetPath getPanelPath()
  {
    return (IWidgetPath) getParameter("ch.veltavan.ivy.richdialog.RichDialogPanelPath");
  }

  public RichDialogEvent getRichDialogEvent()
  {
    return (RichDialogEvent) getParameter("ch.veltavan.ivy.richdialog.UlcWidgetEvent");
  }

  @Override
  public void pushContext()
  {
    // Push and pop are mirrored: the panel goes on the metadata stack before the superclass
    // context and comes off after it, so the two stacks unwind in reverse order of entry.
    RichDialogMetaData.pushRichDialogComponent(getPanel());
    super.pushContext();
  }

  @Override
  public void popContext()
  {
    super.popContext();
    RichDialogMetaData.popRichDialogComponent();
  }
  
  public IProcessRequest createChildRequest(IProcessModelVersion childProcessModelVersion, String requestPath, Map<String, Object> parameters, ITask task)
  {
    // restore request parameters from parent request
    for (String name : RESTORE_REQUEST_PARAMETER_IN_CHILD_REQUEST)
    {
      // Only non-null values are copied. They overwrite entries of the same name in the caller's
      // map, which is modified in place.
      Object value = this.getParameter(name);
      if (value != null)
      {
        parameters.put(name, value);
      }
    }
    
    // The child is built by the factory from the version, the path and the enriched parameters.
    return RichDialogRequestFactory.createRichDialogProcessRequest(childProcessModelVersion, requestPath, parameters);
  }

  public IProcessElementRequest createChildProcessElementRequest(Object processData)
  {
    // The new request captures this request's state and resolved panel at this moment.
    return new HttpRichDialogProcessElementDataRequest(this, processData);
  }

}
