package ch.veltavan.ivy.richdialog.exec.logger;

import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.metadata.MetaData;

import com.solvozo.base.shared.logging.SimpleLogConfig;
import com.solvozo.base.shared.logging.SimpleLogManager;

import javax.servlet.http.HttpSession;

/**
 * This implementation of a SimpleLogManager stores the logMode in the HTTPSession.
 * So each session can set its own logMode. If there is no HTTPSession available,
 * the behavior of SimpleLogManager is used.
 *
 */
public class RichApplicationLogManager extends SimpleLogManager
{
  @Override
  public SimpleLogConfig getLogConfig()
  {
    // MetaData may give no request or a non-HTTP one, and then the shared config of
    // SimpleLogManager applies.
    IRequest request = MetaData.getRequest();
    if (request instanceof IHttpRequest)
    {
      HttpSession session = ((IHttpRequest)request).getHttpSession();
      // The first call in a session stores a new config, so every later call in that session
      // returns the same instance.
      if (session.getAttribute("IvyLogConfig") == null)
      {
        session.setAttribute("IvyLogConfig", new SimpleLogConfig());
      }
      return (SimpleLogConfig)session.getAttribute("IvyLogConfig");
    }
    else
    {
      return super.getLogConfig();
    }
  }
}
