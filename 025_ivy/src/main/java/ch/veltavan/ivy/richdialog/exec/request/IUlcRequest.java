package ch.veltavan.ivy.richdialog.exec.request;

import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IWidgetEventMapper;

/**
 * Generic interface defining an ULC version of {@link IProcessModelVersionRequest}. This interface defines all
 * extensions needed to make the {@link IProcessModelVersionRequest} aware of an ULC application and everything
 * that are needed within this application.<br> Launching an ULC-Application and running its process must be within
 * the context of this request.
 */

public interface IUlcRequest extends IProcessModelVersionRequest
{
  /**
   * Returns the {@link IWidgetEventMapper} for this request.
   *
   * @return the widget event mapper
   */
  public IWidgetEventMapper getWidgetEventMapper();

  /**
   * Returns the {@link IMacroExpander} for this request.
   *
   * @return the macro expander
   */
  public IMacroExpander getMacroExpander();
}
