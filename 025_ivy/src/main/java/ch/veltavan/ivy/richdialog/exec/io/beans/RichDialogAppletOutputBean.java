package ch.veltavan.ivy.richdialog.exec.io.beans;

import ch.veltavan.ivy.process.engine.IToken;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestPrefixPath;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.workflow.ICallStack;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A Bean called on output of an applet. Used by the internal output.xml of the
 * RichDialog PID_START PID_END pattern.
 */
public class RichDialogAppletOutputBean
{
    private String pid;

    /**
     * The complete identifier of the process definition.
     */
    protected String processIdentifier;

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "RichDialogAppletOutputBean " + this.pid;
    }

    /**
     * Sets the pid.
     * 
     * @param _pid
     *            The pid to set.
     */
    public void setPid(String _pid)
    {
        this.pid = _pid;
    }

    /**
     * Sets the processIdentifier.
     * 
     * @param _processIdentifier
     *            The processIdentifier to set.
     */
    public void setProcessIdentifier(String _processIdentifier)
    {
        this.processIdentifier = _processIdentifier;
    }

    /**
     * Performs the redirect to the applet.
     * 
     * @param token
     *            The ivy process token.
     * @param targetWindow
     *            The target window.
     * @param request
     *            The process request.
     * @param response
     *            The response.
     * @return <code>True</code> if the redirect was performed or <code>False</code> otherwise.
     * @throws Exception
     *             iff the redirect failed
     */
    public boolean performRedirect(final IToken token, final String targetWindow, final IProcessRequest request, final IResponse response)
        throws Exception
    {
        // Only an HTTP request and response pair can get a redirect page. Any other pair returns
        // false and leaves the process data unchanged.
        if ((request instanceof IHttpRequest) && (response instanceof IHttpResponse))
        {
            final TargetWindow.WindowKind windowKind = TargetWindow.parse(targetWindow, null).getWindowKind();

            // Any window kind other than APPLET is left to other handling and reports false.
            if (TargetWindow.WindowKind.APPLET != windowKind)
            {
                return false;
            }

            final IHttpResponse httpResponse = (IHttpResponse) response;
            final Callable<IProcessData> callProcessData = new Callable<IProcessData>()
            {
                public IProcessData call()
                    throws Exception
                {
                    final ITask task = request.getTask();
                    final IProcessData procData = task.getInternalProcessData();
                    return procData;
                }
            };

            // The task's internal process data is read as the system user, so the current
            // session's permissions do not limit this call.
            final IProcessData processData = SecurityManagerFactory.getSecurityManager().executeAsSystem(callProcessData);

            final Object tokenData = token.getProcessData();

            /*
             * Note: The data of the incoming token has a list as content. Thus
             * we must unwrap this list content and set it to the process
             * variable 'in'.
             */
            assert tokenData != null : "Token data must not be null";
            assert tokenData instanceof List && ((List<?>) tokenData).size() == 1 : "Token data must be a list of size 1";

            // The token carries a list with exactly one element, and that element becomes the
            // process variable 'in'. For example, a token list [order] sets 'in' to order.
            final Object in = ((List<?>) tokenData).get(0);
            processData.setValue(IvyScriptProcessVariables.IN.getVariableName(), in, true);

            final ICallStack externalCallStack = token.getExternalCallStack();

            // Without an external call stack, the process data keeps the call stack it already
            // has.
            if (externalCallStack != null)
            {
                processData.setCallStack(externalCallStack);
            }

            /*
             * Build the URI of the applet start of this process.
             */

            final StringBuilder redirectUriBuilder = new StringBuilder(200);
            // The URI has the form
            // base/prefix/application/version/processIdentifier/pid.applet.ivp?taskParam=taskId.
            // With base "/ivy", application "app", version "v1", identifier "P1", pid "e5" and
            // task 42 it becomes "/ivy/<prefix>/app/v1/P1/e5.applet.ivp?<param>=42".
            redirectUriBuilder.append(((IHttpRequest) request).getServletBasePath());
            redirectUriBuilder.append('/');
            redirectUriBuilder.append(RequestPrefixPath.PROCESS.getPrefixPath());
            redirectUriBuilder.append('/');
            redirectUriBuilder.append(request.getApplication().getName());
            redirectUriBuilder.append('/');
            redirectUriBuilder.append(request.getProcessModelVersion().getVersionName());
            redirectUriBuilder.append('/');
            redirectUriBuilder.append(this.processIdentifier);
            redirectUriBuilder.append('/');
            redirectUriBuilder.append(this.pid);
            redirectUriBuilder.append(".applet.ivp");
            // Inject the task id
            redirectUriBuilder.append("?").append(ReservedRequestParameter.TASK_ID.getParameter());
            redirectUriBuilder.append("=").append(request.getTask().getId());

            final StringBuilder clientSideRedirect = new StringBuilder();
            clientSideRedirect.append("<html>");
            clientSideRedirect.append("<head>");
            // The browser reloads the applet URI after 1 second. The URI is placed as it stands
            // inside the single-quoted CONTENT value.
            clientSideRedirect.append("<META HTTP-EQUIV='REFRESH' CONTENT='1; URL=");
            clientSideRedirect.append(redirectUriBuilder.toString());
            clientSideRedirect.append("'>");
            clientSideRedirect.append("</head>");
            clientSideRedirect.append("<body>");
            clientSideRedirect.append("</body>");
            clientSideRedirect.append("</html>");

            httpResponse.getHttpServletResponse().getWriter().print(clientSideRedirect.toString());
            // Flushing commits the page to the client before true is returned.
            httpResponse.getHttpServletResponse().flushBuffer();
            return true;
        }

        return false;
    }
}
