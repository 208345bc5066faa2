/*
 * Declares the injectable entry point for override configuration. It hands out per-project
 * override managers backed by override definitions, names the definitions file, and fetches the
 * global instance from the injector.
 */
package ch.veltavan.ivy.override.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.override.internal.OverrideManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ImplementedBy;

/**
 * If there is no explicit binding, Guice supplies OverrideManager.
 */
@ImplementedBy(OverrideManager.class)
public interface IOverrideConfigManager extends IResourceDataModelProvider<IProjectOverrideManager, IOverrideDefinitions> {
  String FILE_NAME = "overrides";
  String FILE_EXT = ".any";
  String FILE = FILE_NAME + FILE_EXT;

  static IOverrideConfigManager instance() {
    return DiCore.getGlobalInjector().getInstance(IOverrideConfigManager.class);
  }
}
