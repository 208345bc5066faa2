/*
 * Abstract URLClassLoader base for project class loaders that registers itself as parallel
 * capable; each constructor only passes its arguments on to URLClassLoader.
 */
package ch.veltavan.ivy.scripting;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;

public abstract class IvyScriptProjectClassLoader extends URLClassLoader
{

  static
  {
    // Registering in the static initializer lets loading lock per class name; each subclass must
    // register too, or it stays serial.
    registerAsParallelCapable();
  }

  protected IvyScriptProjectClassLoader(URL[] urls)
  {
    super(urls);
  }

  protected IvyScriptProjectClassLoader(URL[] urls, ClassLoader parent)
  {
    super(urls, parent);
  }

  protected IvyScriptProjectClassLoader(URL[] urls, ClassLoader parent,
          URLStreamHandlerFactory factory)
  {
    super(urls, parent, factory);
  }

  protected IvyScriptProjectClassLoader(String name, URL[] urls, ClassLoader parent)
  {
    super(name, urls, parent);
  }

}
