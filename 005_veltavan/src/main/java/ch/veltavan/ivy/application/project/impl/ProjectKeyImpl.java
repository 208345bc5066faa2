/*
 * Identifies a project by security context, application name, version and project name; appKey
 * drops the project part, and toString joins all four with slashes, as in ctx/app/3/proj.
 */
package ch.veltavan.ivy.application.project.impl;

import ch.veltavan.ivy.application.app.AppKey;
import ch.veltavan.ivy.application.app.impl.AppKeyImpl;
import ch.veltavan.ivy.application.project.ProjectKey;

public record ProjectKeyImpl(String context, String app, int version, String project) implements ProjectKey {

  @Override
  public AppKey appKey() {
    return new AppKeyImpl(context, app, version);
  }

  @Override
  public String toString() {
    return context + "/" + app + "/" + version + "/" + project;
  }

}
