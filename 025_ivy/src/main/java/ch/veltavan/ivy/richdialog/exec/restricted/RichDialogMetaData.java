package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.ContentManagementNavigationUtil;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IWidgetEventMapper;
import ch.veltavan.ivy.richdialog.exec.internal.request.RichDialogWidgetRequest;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.request.IRichDialogCreationRequest;
import ch.veltavan.ivy.richdialog.exec.request.IRichDialogProcessRequest;
import ch.veltavan.ivy.richdialog.exec.request.IUlcRequest;
import ch.veltavan.ivy.richdialog.exec.request.RichDialogRequestFactory;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.log.Logger;
import ch.veltavan.util.threadcontext.IIvyThreadLocalFormatter;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import com.solvozo.base.application.ULCComponent;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Accesses {@link MetaData} in context of an IUlcRequest
 * or any other requests implementing @see {@link IUlcRequest}
 */
public class RichDialogMetaData
{
  private static final Logger LOGGER = Logger.getClassLogger(RichDialogMetaData.class);
  
  /**
   * Thread-local stack of the active rich dialog components. The formatter writes a String as is
   * and a panel as its rich dialog id. A ULC component is written as "<panel id>#<name>", using
   * the simple class name when the component has no name. Any other type writes nothing.
   */
  private static final IIvyThreadLocalStack<Object> currentRichDialogComponents =
          IvyThreadContext.createNewIvyThreadLocalStack(
                  "rd", true, new IIvyThreadLocalFormatter() {
                    @Override
                    public void format(Object value, StringBuilder builder) {
                      if (value instanceof String) {
                        builder.append(value);
                      }
                      else if (value instanceof IRichDialogPanel) {
                        builder.append(RichDialogUtil.getRichDialogId(value.getClass()));
                      }
                      else if (value instanceof ULCComponent) {
                        // With no enclosing panel, only "#<name>" is written.
                        ULCComponent panel = RichDialogUtil.getInnermostPanel((ULCComponent)value);
                        if (panel != null) {
                          builder.append(RichDialogUtil.getRichDialogId(panel.getClass()));
                        }
                        builder.append('#');
                        if (((ULCComponent)value).getName() != null) { 
                          builder.append(((ULCComponent)value).getName());
                        } else {
                          builder.append(((ULCComponent)value).getClass().getSimpleName());
                        }
                      }
                    }
                  });

  /**
   * Returns the RichDialog process request in which the current thread is running in. 
   * All requests in the hierarchy of the current request are asked, whether the request is a RichDialog process request.
   * This means that not only real RichDialog requests are considered but also every request that implements
   * IRichDialogProcessRequest.
   * @return the current running RichDialog process request or null if no RichDialog process is currently active in the 
   * hierarchy of the current request.
   */
  public static IRichDialogProcessRequest getRichDialogProcessRequest() {
    // Walks from the current request up through its parents. The first match wins, and the result
    // is null when none matches.
    IRequest request = MetaData.getRequest();
    while (request != null) {
      if (request instanceof IRichDialogProcessRequest) {
        return (IRichDialogProcessRequest)request;
      }
      request = request.getParentRequest();
    }
    return null;
  }

  /**
   * Returns the rich dialog widget request in which the current thread is running in. 
   * All requests in the hierarchy of the current request are asked, whether the request is a RichDialog widget request.
   * @return the current running widget request or null if no widget request is in the current request hierarchy.
   */
  private static RichDialogWidgetRequest getRichDialogWidgetRequest() {
    IRequest request = MetaData.getRequest();
    while (request != null) {
      if (request instanceof RichDialogWidgetRequest) {
        return (RichDialogWidgetRequest)request;
      }
      request = request.getParentRequest();
    }
    return null;
  }
  

  /**
   * Returns the IUlcRequest request in which the current thread is running.<br/>
   * These requests are every requests that implement the IUlcRequest interface.
   * @return the first IUlcRequest found in the request hierarchy of the current running thread, or null.
   */
  public static IUlcRequest getUlcRequest() {
    IRequest request = MetaData.getRequest();
    return getUlcRequest(request);
  }

  /**
   * Returns the IUlcRequest of the given request. Iterates over the request hierarchy
   * to find an IUlcRequest in this hierarchy.
   * @return an IUlcRequest found in this request hierarchy
   */
  private static IUlcRequest getUlcRequest(IRequest request) {
    while (request != null) {
      if (request instanceof IUlcRequest) {
        return (IUlcRequest)request;
      }
      request = request.getParentRequest();
    }
    return null;
  }
  
  private static IProcessModelVersionRequest getProcessModelVersionRequest() {
    IRequest baseRequest = MetaData.getRequest();
    while(baseRequest != null) 
    {
      if(baseRequest instanceof IProcessModelVersionRequest) {
        return (IProcessModelVersionRequest)baseRequest;
      }
      baseRequest = baseRequest.getParentRequest();
    }
    return null;
  }

  /**
   * Pushes a widget request for the given widget onto the request chain.
   * Does nothing when running in the visual editor.
   */
  public static void pushWidget(final ULCComponent widget) {
    // The visual editor has no request chain, so push and pop both return early here. This keeps
    // the two calls balanced.
    if (RichDialogUtil.isRunningInVisualEditor()) {
      return;
    }
    
    // This check only runs when assertions are enabled.
    assert (isRunningInUlcRequest()) : "ULC request should be available when widget request is set";
    try {
      // The widget request is created as the system user. Any exception, checked or not, is
      // wrapped in a RuntimeException.
      SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Object>() {
        public Object call() {
          pushWidgetInternal(widget);
          return null;
        }
      });
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Must pair with pushWidget. It pops whatever request is on top of the MetaData stack.
   */
  public static void popWidget() {
    if (RichDialogUtil.isRunningInVisualEditor()) {
      return;
    }

    MetaData.popRequest();
  }

  private static void pushWidgetInternal(final ULCComponent widget) {
    IProcessModelVersionRequest widgetRequest = null;
    // getUlcRequest() returns null when no IUlcRequest is in the chain. That value is passed on to
    // the factory unchanged.
    widgetRequest = RichDialogRequestFactory.createRichDialogWidgetRequest(getUlcRequest(), widget);
    MetaData.pushRequest(widgetRequest);
  }
  
  /**
   * @return true if a rich dialog process is currently running, false otherwise
   */
  public static boolean isRunningInRichDialogProcess() {
    IRichDialogProcessRequest request = getRichDialogProcessRequest();
    // A process request without a panel path does not count as a running process.
    if (request != null && request.getPanelPath() != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * @return true if a Widget request is currently running, false otherwise
   */
  public static boolean isRunningInWidgetRequest() {
    RichDialogWidgetRequest request = getRichDialogWidgetRequest();
    if (request != null) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * @return true if an ULC request is currently running, false otherwise
   */
  public static boolean isRunningInUlcRequest() {
    return getUlcRequest() != null;
  }
  
  /**
   * @param request nullable
   * @return true if the request contains an ulc request
   */
  public static boolean isRunningInUlcRequest(IRequest request) {
    return getUlcRequest(request) != null;
  }

  public static IIvyScriptContext getIvyScriptContext() throws PersistencyException, IvyScriptException {
    // Requires an IProcessModelVersionRequest in the chain, otherwise the lookup returns null
    // before the call.
    return ((IIvyScriptContextRequest) getProcessModelVersionRequest()).getContext(null);
  }

  /**
   * Returns the IIvyProject that contains the current running RichDialog.
   */
  
  public static IIvyProject getProject() throws PersistencyException {
    final IProcessModelVersionRequest request = getProcessModelVersionRequest();
    
    if (request != null) {
      // The project is read as the system user.
      return SecurityManagerFactory.getSecurityManager().executeAsSystem2(new Callable<IIvyProject>() {

        @Override
        public IIvyProject call() throws Exception {
          return IIvyProject.of(request.getProcessModelVersion());
        }
      });
    } else {
      return null;
    }
  }

  public static IProcessModelVersion getProcessModelVersion() {
    return MetaData.getProcessModelVersion();
  }

  /**
   * Requires an IUlcRequest in the request chain.
   */
  public static IMacroExpander getMacroExpander() {
    return getUlcRequest().getMacroExpander();
  }

  public static IWidgetEventMapper getWidgetEventMapper() {
    return getUlcRequest().getWidgetEventMapper();
  }

  public static ISession getSession() {
    return MetaData.getSession();
  }

  public static IContentManagementSystem getContentManagementSystem() throws PersistencyException {
    return ContentManagementNavigationUtil.getContentManagementSystem(getProcessModelVersionRequest().getProcessModelVersion());
  }
  
  /**
   * Falls back to the JVM default locale when no request is in the chain or the lookup fails. A
   * failed lookup is logged.
   */
  public static Locale getContentLocale() {
    try {
      IProcessModelVersionRequest pmvRequest = getProcessModelVersionRequest();
      return (pmvRequest != null) ? pmvRequest.getContentLocale() : Locale.getDefault();
    } catch (PersistencyException ex) {
      LOGGER.error("Could not determine the content locale of the session.", ex);
      return Locale.getDefault();
    }
  }

  public static Locale getFormattingLocale() {
    try {
      IProcessModelVersionRequest pmvRequest = getProcessModelVersionRequest();
      return (pmvRequest != null) ? pmvRequest.getFormattingLocale() : Locale.getDefault();
    } catch (PersistencyException ex) {
      LOGGER.error("Could not determine the fromatting locale of the session.", ex);
      return Locale.getDefault();
    }
  }
  
  /**
   * Returns the current ULC request id. To be able to return the current request id an IUlcRequest
   * must be in the hierarchy of the current request.
   * @return the ULC request id
   */
  public static String getUlcRequestId() {
    return getUlcRequest().getRequestId();
  }

  public static Object getRequestParameter(String paramName) {
    return getProcessModelVersionRequest().getParameter(paramName);
  }
  
  /**
   * @return the RichDialog panel when a RichDialog process or a RichDialog widget request is running, null otherwise
   */
  public static IRichDialogPanel getRichDialogPanel() {
    // A running process request takes precedence over a widget request.
    if (isRunningInRichDialogProcess()) {
      return getRichDialogProcessRequest().getPanel();
    } else if (isRunningInWidgetRequest()) {
      return getRichDialogWidgetRequest().getPanel();
    }

    return null;
  }

  /**
   * Currently active RichDialog component, i.e. the top of the thread-local component stack.
   */
  public static Object getRichDialogComponent() {
    return currentRichDialogComponents.peek();
  }

  /**
   * Each push must be matched by popRichDialogComponent on the same thread.
   */
  public static void pushRichDialogComponent(String richDialogId) {
    currentRichDialogComponents.push(richDialogId);
  }
  
  public static void pushRichDialogComponent(IRichDialogPanel richDialogPanel) {
    currentRichDialogComponents.push(richDialogPanel);
  }

  public static void pushRichDialogComponent(ULCComponent richDialogComponent) {
    currentRichDialogComponents.push(richDialogComponent);
  }
  
  public static void popRichDialogComponent() {
    currentRichDialogComponents.pop();
  }

  public static IRichDialogCreationRequest getRichDialogCreationRequest() {
    IRequest request = MetaData.getRequest();
    // Only the current request is checked, not its parents, unlike the other lookups.
    if (request instanceof IRichDialogCreationRequest) {
      return (IRichDialogCreationRequest) request;
    }
    return null;
  }


}
