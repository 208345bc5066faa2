/*
 * Lets the dependency-injection singleton provider build IFileAccess as the implementation class
 * that matches the current execution environment.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.ivy.config.IFileAccess;

import javax.inject.Singleton;

@Singleton
public class FileAccessProvider extends AbstractDiBasedSingletonProvider<IFileAccess>
{
  @Override
  public Class<? extends IFileAccess> getImplementedBy()
  {
    switch (ExecutionEnvironment.getCurrent())
    {
      case SERVER_STANDALONE:
        return StandaloneServerFileAccess.class;
      case SERVER_DEVELOPMENT:
        return DevelopmentServerFileAccess.class;
      case DESIGNER:
        return DesignerFileAccess.class;
    }
    // The switch has no default, so a method exit is still needed after it.
    throw new IllegalStateException("Unkown execution environment");    
  }
}
