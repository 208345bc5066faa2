package ch.veltavan.ivy.application;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.app.state.CasesCounter;
import ch.veltavan.ivy.application.impl.ApplicationManagerImpl;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(ApplicationManagerImpl.class)
public interface ApplicationManager extends IManager {

  /**
   * Registers a casesCounter to count the cases of an application.
   *
   * @param counter case counter instance to be registered
   */
  void register(CasesCounter counter);

  CasesCounter casesCounter();

  /**
   * Resolves the implementation bound in DI, so every caller gets whatever instance the injector
   * provides.
   */
  public static ApplicationManager instance() {
    return DI.get(ApplicationManager.class);
  }
}
