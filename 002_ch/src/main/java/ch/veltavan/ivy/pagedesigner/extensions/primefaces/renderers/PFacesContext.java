/*
 * Minimal FacesContext that lets renderers run without a servlet request. Markup written through
 * its response writer lands in a StringWriter that getWriter returns. The constructor makes the
 * instance the thread's current FacesContext, so static current-instance lookups in renderers
 * resolve to it. The application, external context and view handler are new stubs on each call.
 * Message, render-kit and lifecycle methods do nothing, or return null or false.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers;

import ch.veltavan.ivy.pagedesigner.extensions.utils.ApplicationStub;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.faces.application.Application;
import javax.faces.application.ApplicationWrapper;
import javax.faces.application.FacesMessage;
import javax.faces.application.ProjectStage;
import javax.faces.application.ViewHandler;
import javax.faces.component.UINamingContainer;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;

import org.apache.el.ExpressionFactoryImpl;
import org.apache.myfaces.shared.renderkit.html.HtmlResponseWriterImpl;

@SuppressWarnings("nls")
public final class PFacesContext extends FacesContext
{
  private ResponseWriter fResponseWriter;
  private StringWriter fWriter;
  private UIViewRoot fUIViewRoot;
  private final PELContext fELContext = new PELContext();
  private final Map<Object, Object> attributes = new HashMap<>();

  private PFacesContext()
  {
    fWriter = new StringWriter();
    // The response writer and getWriter share this one StringWriter, which is how rendered output
    // becomes readable.
    fResponseWriter = new HtmlResponseWriterImpl(fWriter, "text/html", "UTF-8", false);
    // The anonymous root gives a fixed, non-null view id, and its locale is the JVM default.
    fUIViewRoot = new UIViewRoot()
    {
        public String getViewId()
        {
          return "viewId";
        }
    };
    fUIViewRoot.setLocale(Locale.getDefault());
    setCurrentInstance(this);
  }

  public static PFacesContext newInstance()
  {
    return new PFacesContext();
  }

  @Override
  public Map<Object, Object> getAttributes()
  {
    // The separator entry is put back on every call, so it is present even if a caller cleared the
    // map. UINamingContainer.getSeparatorChar reads this key, so client ids join with ':', as in
    // "form:field".
    attributes.put("javax.faces.SEPARATOR_CHAR", ':');
    return attributes;
  }

  @Override
  public ResponseWriter getResponseWriter()
  {
    return fResponseWriter;
  }

  @Override
  public void addMessage(String clientId, FacesMessage message)
  {
  }

  @Override
  public Application getApplication()
  {
    // Each call returns a new wrapper. Methods not overridden here delegate to a fresh
    // ApplicationStub. Project stage is fixed to Development, EL comes from Apache's
    // ExpressionFactoryImpl, and views are handled by PViewHandler.
    return new ApplicationWrapper()
    {

      @Override
      public Application getWrapped()
      {
        return new ApplicationStub();
      }

      @Override
      public ProjectStage getProjectStage()
      {
        return ProjectStage.Development;
      }

      @Override
      public ExpressionFactory getExpressionFactory()
      {
        return new ExpressionFactoryImpl();
      }

      @Override
      public ViewHandler getViewHandler()
      {
        return new PViewHandler();
      }
    };
  }

  @Override
  public Iterator<String> getClientIdsWithMessages()
  {
    return null;
  }

  @Override
  public ExternalContext getExternalContext()
  {
    // A new PExternalContext is created on every call, so state set on one instance is not seen
    // through the next call.
    return new PExternalContext();
  }

  @Override
  public javax.faces.application.FacesMessage.Severity getMaximumSeverity()
  {
    return null;
  }

  @Override
  public Iterator<FacesMessage> getMessages()
  {
    return null;
  }

  @Override
  public Iterator<FacesMessage> getMessages(String clientId)
  {
    return null;
  }

  @Override
  public RenderKit getRenderKit()
  {
    return null;
  }

  @Override
  public boolean getRenderResponse()
  {
    return false;
  }

  @Override
  public boolean getResponseComplete()
  {
    return false;
  }

  @Override
  public ResponseStream getResponseStream()
  {
    return null;
  }

  @Override
  public UIViewRoot getViewRoot()
  {
    return fUIViewRoot;
  }

  @Override
  public void release()
  {
  }

  @Override
  public void renderResponse()
  {
  }

  @Override
  public void responseComplete()
  {
  }

  @Override
  public void setResponseStream(ResponseStream responseStream)
  {
  }

  @Override
  public void setResponseWriter(ResponseWriter newResponseWriter)
  {
    // Output then goes wherever the new writer writes, while getWriter keeps returning the
    // constructor's buffer.
    fResponseWriter = newResponseWriter;

  }

  /**
   * The root passed in is ignored, and getViewRoot keeps returning the constructor's root.
   */
  @Override
  public void setViewRoot(UIViewRoot root)
  {
  }

  public StringWriter getWriter()
  {
    return fWriter;
  }

  public void setWriter(StringWriter writer)
  {
    // This replaces only what getWriter returns; the response writer keeps writing into the buffer
    // it was built with.
    fWriter = writer;
  }

  @Override
  public ELContext getELContext()
  {
    return fELContext;
  }

  @Override
  public char getNamingContainerSeparatorChar()
  {
    return UINamingContainer.getSeparatorChar(this);
  }
}
