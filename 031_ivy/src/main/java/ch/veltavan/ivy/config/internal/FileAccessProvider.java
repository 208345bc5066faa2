/*
 * Picks the implementation behind the @ProvidedBy on IFileAccess: EngineFileAccess when EngineMode
 * reports a raw engine, DesignerFileAccess otherwise.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.server.restricted.EngineMode;

import jakarta.inject.Singleton;

@Singleton
public class FileAccessProvider extends AbstractDiBasedSingletonProvider<IFileAccess>
{
  @Override
  public Class<? extends IFileAccess> getImplementedBy()
  {
    if (EngineMode.isRawEngine())
    {
      return EngineFileAccess.class;
    }
    return DesignerFileAccess.class;
  }
}
