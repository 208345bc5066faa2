package ch.veltavan.ivy.config;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.config.internal.FileAccessProvider;

import com.google.inject.ProvidedBy;

import java.nio.file.Path;

/**
 * An explicit binding, as in TstFileAccessModule, takes precedence over this provider.
 */
@ProvidedBy(FileAccessProvider.class)
public interface IFileAccess
{
  Path root();

  Path config();

  Path work();

  public static IFileAccess instance()
  {
    // Resolved from the global injector on every call.
    return DiCore.getGlobalInjector().getInstance(IFileAccess.class);
  }
}
