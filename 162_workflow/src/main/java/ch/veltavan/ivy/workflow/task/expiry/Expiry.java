package ch.veltavan.ivy.workflow.task.expiry;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.task.expiry.responsible.ExpiryResponsibles;

/**
 * 
 * <p>Gives access to the expiry responsibles of a task.</p>
 * 
 * @exclude
 */
@PublicAPI
public interface Expiry {
  /**
   * <p>Access the responsibles.</p>
   * 
   * @return the expiry responsibles
   */
  ExpiryResponsibles responsibles();
}
