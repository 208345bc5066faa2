/*
 * Resolves the application a deployment goes into. It first finds the security context named by
 * the target, or creates it when it is missing. It then chooses the application according to the
 * target's version mode: "new" always creates one, "released" reuses the released application or
 * creates one, and "specific" requires an existing version. The result tells whether the
 * application was just created.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.DeployTarget;
import ch.veltavan.ivy.security.ISecurityContextRepository;

public class AppCreator
{
  /**
   * isNew is true only when newApp() created the application.
   */
  public record AppCreatorResult(Application app, boolean isNew) {}

  private final DeployLog log;
  private final DeployTarget target;

  public AppCreator(DeployLog log, DeployTarget target)
  {
    this.log = log;
    this.target = target;
  }

  public AppCreatorResult findOrCreate()
  {
    var securityContexts = ISecurityContextRepository.instance();
    var securityContext = securityContexts.get(target.securityContextName());
    // A missing security context is created instead of failing the deployment.
    if (securityContext == null)
    {
      securityContext = securityContexts.create(target.securityContextName());
      log.info("Create security context '"+securityContext.getName()+"'");
    }
    else
    {
      log.info("Found security context '"+securityContext.getName()+"'");
    }
    var apps = ApplicationRepository.of(securityContext);
    return new Creator(apps).findOrCreate();
  }

  /**
   * Inner class, so it reads the outer target and log directly and only carries the repository of
   * the resolved security context.
   */
  private class Creator
  {
    private final ApplicationRepository apps;

    private Creator(ApplicationRepository apps)
    {
      this.apps = apps;
    }

    private AppCreatorResult findOrCreate()
    {
      return switch (target.appVersion())
      {
        case DeployTarget.DeployAppVersionNew _ -> newApp();
        case DeployTarget.DeployAppVersionReleased _ -> releasedApp();
        case DeployTarget.DeployAppVersionSpecifc v -> specificApp(v);
      };
    }

    private AppCreatorResult newApp()
    {
      var app = this.apps.create(target.appName());
      log.info("Create new application '" + app.key() + "'");
      return new AppCreatorResult(app, true);
    }

    private AppCreatorResult releasedApp()
    {
      var app = apps.findReleasedByName(target.appName());
      if (app != null)
      {
        log.info("Found released application '" + app.key() + "'");
        return new AppCreatorResult(app, false);
      }
      // When no released application exists, a new one is created, so the result reports isNew
      // true.
      return newApp();
    }

    private AppCreatorResult specificApp(DeployTarget.DeployAppVersionSpecifc appVersion)
    {
      // The Optional is unwrapped to null so that an absent version fails with the full
      // context/name/version path.
      var app = apps.findByNameAndVersion(target.appName(), appVersion.version()).orElse(null);
      if (app == null)
      {
        throw new RuntimeException("Could not find application "+target.securityContextName()+"/"+target.appName()+"/"+appVersion.version());
      }
      log.info("Found specific application '" + app.key() + "'");
      return new AppCreatorResult(app, false);
    }
  }

}
