/*
 * Immutable record holding a project's application, name and path, with a factory returning it as
 * the interface type.
 */
package ch.veltavan.ivy.project.desc.impl;

import ch.veltavan.ivy.application.desc.ApplicationDesc;
import ch.veltavan.ivy.project.desc.ProjectModelDesc;

public record ProjectDescImpl(ApplicationDesc app, String name, String path) implements ProjectModelDesc {

  public static ProjectModelDesc of(ApplicationDesc app, String name, String path) {
    return new ProjectDescImpl(app, name, path);
  }
}
