/*
 * Checks that IvyApplicationFactory returns an application set after an earlier get, rather than
 * the one it saw first.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import static org.junit.jupiter.api.Assertions.assertSame;

import javax.faces.application.Application;
import javax.faces.application.ApplicationFactory;

import org.junit.jupiter.api.Test;

class IvyApplicationFactoryTest {

  @Test
  void applicationSetLaterIsReturned() {
    // A platform factory that just holds one application and swaps it on set.
    var platformFactory = new ApplicationFactory() {
      private Application application = new IvyApplication(null);

      @Override
      public Application getApplication() {
        return application;
      }

      @Override
      public void setApplication(Application newApplication) {
        application = newApplication;
      }
    };
    var factory = new IvyApplicationFactory(platformFactory);
    // A get before the set, so any value kept from it must not win later.
    factory.getApplication();
    var newApplication = new IvyApplication(null);

    factory.setApplication(newApplication);

    // The wrapper must give back exactly the newly set application.
    assertSame(newApplication, factory.getApplication());
  }
}
