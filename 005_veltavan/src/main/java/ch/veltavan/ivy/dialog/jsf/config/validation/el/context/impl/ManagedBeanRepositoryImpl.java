/*
 * Exposes the managed beans of an EL context by handing each request to a ManagedBeansSupplier.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContextBuilder;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ManagedBean;

import java.util.List;

class ManagedBeanRepositoryImpl implements ElContext.ManagedBeanRepository {

  private final ElContextBuilder.ManagedBeansSupplier managedBeans;

  ManagedBeanRepositoryImpl(ElContextBuilder.ManagedBeansSupplier managedBeans) {
    this.managedBeans = managedBeans;
  }

  /**
   * No caching: every call goes back to the supplier, so a supplier that rebuilds its list yields
   * fresh beans each time.
   */
  @Override
  public List<ManagedBean> all() {
    return managedBeans.get();
  }
}
