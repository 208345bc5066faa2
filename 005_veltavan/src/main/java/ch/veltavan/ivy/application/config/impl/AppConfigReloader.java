/*
 * Handles ReloadAppConfigEvent from the mbassy event bus. Each application with the event's name
 * is reloaded, then its app.yaml is validated and any problems are reported to the log.
 */
package ch.veltavan.ivy.application.config.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.app.impl.ApplicationImpl;
import ch.veltavan.ivy.application.config.schema.impl.AppYamlValidator;
import ch.veltavan.ivy.configuration.watcher.ReloadAppConfigEvent;

import java.util.List;

import net.engio.mbassy.listener.Handler;

public class AppConfigReloader {

  @Handler
  public void changed(ReloadAppConfigEvent event) {
    List<Application> apps = ApplicationRepository.instance().findByName(event.appName()).toList();
    for (var app : apps) {
      var appImpl = (ApplicationImpl)app;
      // Events marked as coming from the cluster take the reload variant that skips cluster
      // notification.
      if (event.fromCluster()) {
        appImpl.config().reloadDontNotifyCluster();
      } else {
        appImpl.config().reload();
      }
      new AppYamlValidator().validateToLog(appImpl.paths().config().resolve("app.yaml"));
    }
  }
}
