/*
 * Eclipse executable extension factory that gets the objects it creates from the global dependency
 * injector; each subclass only names the class to obtain through getExtensionClass.
 */
package ch.veltavan.ivy.designer.di;

import ch.veltavan.di.restricted.DiCore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExecutableExtensionFactory;

public abstract class AbstractDiExecutableExtensionFactory implements IExecutableExtensionFactory
{
  @Override
  public Object create() throws CoreException
  {
    return DiCore.getGlobalInjector().getInstance(getExtensionClass());
  }

  protected abstract Class<?> getExtensionClass();

}
