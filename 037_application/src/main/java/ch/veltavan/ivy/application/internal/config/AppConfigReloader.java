/*
 * Reloads one application's configuration when a ReloadAppConfigEvent arrives: it finds the app by
 * name, then calls reloadDontNotifyCluster for events flagged fromCluster and reloadConfig for all
 * others, and finally validates app.yaml in the app's config folder to the log.
 */
package ch.veltavan.ivy.application.internal.config;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.config.schema.AppYamlValidator;
import ch.veltavan.ivy.application.internal.AppPaths;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.configuration.watcher.ReloadAppConfigEvent;

import net.engio.mbassy.listener.Handler;

public class AppConfigReloader
{
  /**
   * Reloads the configuration of the specific app
   */
  @Handler
  public void changed(ReloadAppConfigEvent event)
  {
    IApplication app =
            IApplicationRepository.instance()
                    .findByName(event.appName())
                    .orElse(null);
    // An event naming an unknown app is ignored: there is no reload and no validation.
    if (app == null)
    {
      return;
    }
    var application = IApplicationInternal.of(app);
    if (event.fromCluster())
    {
      application.reloadDontNotifyCluster();
    }
    else
    {
      application.reloadConfig();
    }    
    // The app YAML file is validated to the log after either kind of reload.
    new AppYamlValidator().validateToLog(AppPaths.of(application).config().resolve("app.yaml"));
  }
}
