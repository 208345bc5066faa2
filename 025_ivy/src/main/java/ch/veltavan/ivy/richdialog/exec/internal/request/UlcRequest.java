/*
 * Request from the ULC client against a process model version. It holds the macro expander given
 * at construction and looks up the widget event mapper from the current application on each call.
 */
package ch.veltavan.ivy.richdialog.exec.internal.request;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IWidgetEventMapper;
import ch.veltavan.ivy.richdialog.exec.request.IUlcRequest;
import ch.veltavan.ivy.security.ISession;

import com.solvozo.base.application.ApplicationContext;

import java.util.Map;

/**
 * The ULC implementation of an HTTP request.
 * 
 */
public class UlcRequest extends ProcessModelVersionRequest implements IUlcRequest
{
  /** current macro expander */
  private IMacroExpander fMacroExpander;

  /**
   * Constructor
   * 
   * @param _processModelVersion
   * @param _requestPath
   * @param _parameters
   * @param _session
   * @param macroExpander
   *          macro expander responsible for this request.
   */
  public UlcRequest(IProcessModelVersion _processModelVersion, String _requestPath,
          Map<String, Object> _parameters, ISession _session, IMacroExpander macroExpander)
  {
    super(_processModelVersion, _requestPath, _parameters, _session);
    // The null check runs only when assertions are enabled; otherwise a null expander is stored
    // and returned.
    assert (macroExpander != null) : "Parameter macroExpander must not be null";
    fMacroExpander = macroExpander;
  }

  /** {@inheritDoc} */
  @Override
  public IWidgetEventMapper getWidgetEventMapper()
  {
    // Requires the current application to be an IRichApplication, otherwise the cast throws
    // ClassCastException.
    IRichApplication app = (IRichApplication) ApplicationContext.getApplication();
    return app.getWidgetEventMapper();
  }

  /** {@inheritDoc} */
  @Override
  public IMacroExpander getMacroExpander()
  {
    return fMacroExpander;
  }
  
  /** {@inheritDoc} */
  @Override
  protected String getDisplayString()
  {
    // Unlike RichDialogWidgetRequest, the display string has no widget path.
    return "ULC: " + getRequestPath();
  }
}
