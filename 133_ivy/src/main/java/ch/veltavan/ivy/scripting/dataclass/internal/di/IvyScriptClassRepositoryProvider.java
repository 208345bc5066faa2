/*
 * Resolves the IvyScript class repository lazily: each get asks the injected provider for the
 * current project data class manager and returns its repository, so this singleton holds no
 * repository itself.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.di;

import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class IvyScriptClassRepositoryProvider implements Provider<IIvyScriptClassRepository>
{
  @Inject
  private Provider<IProjectDataClassManager> dataClassManagerProvider;

  @Override
  public IIvyScriptClassRepository get()
  {
    return dataClassManagerProvider.get()
            .getIvyScriptClassRepository();
  }
}
