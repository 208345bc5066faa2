/*
 * Checks that ParameterConverter.toCallee maps an enum constant from another class loader to the
 * same constant of the target loader, also when that constant has a body. A second loader loads
 * Shape again from the test classes, and proxies give the converter a project class loader holder
 * for the target loader.
 */
package ch.veltavan.ivy.process.call.impl;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParameterConverterTest
{
  /**
   * ROUND has a body, so it is an instance of an anonymous subclass of Shape, and its getClass()
   * is not Shape itself.
   */
  enum Shape
  {
    ROUND
    {
      @Override
      int corners()
      {
        return 0;
      }
    };

    abstract int corners();
  }

  @Test
  void enumConstantWithBodyIsConvertedToTargetLoader() throws Exception
  {
    URL classes = Shape.class.getProtectionDomain().getCodeSource().getLocation();
    // The platform class loader as parent doesn't see the test classes, so this loader defines its
    // own Shape, distinct from the test's.
    try (var foreign = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader()))
    {
      @SuppressWarnings({"unchecked", "rawtypes"})
      Object foreignRound = Enum.valueOf((Class) foreign.loadClass(Shape.class.getName()), "ROUND");
      // The two ROUND constants belong to different classes.
      assertNotSame(Shape.ROUND, foreignRound);

      var target = holder(Shape.class.getClassLoader());
      // The same holder serves both arguments of the converter.
      Object converted = new ParameterConverter(target, target).toCallee(foreignRound);

      assertSame(Shape.ROUND, converted);
    }
  }

  private static IIvyScriptProjectClassLoaderHolder holder(ClassLoader loader)
  {
    // The array lets the handler return the proxy itself as its own parent.
    IIvyScriptClassLoaderHolder[] parent = new IIvyScriptClassLoaderHolder[1];
    parent[0] = (IIvyScriptClassLoaderHolder) Proxy.newProxyInstance(loader,
            new Class<?>[] {IIvyScriptClassLoaderHolder.class},
            (proxy, method, args) -> switch (method.getName())
            {
              case "getParent" -> parent[0];
              // The parent holder claims no loader.
              case "isMyClassLoader" -> false;
              default -> null;
            });
    return (IIvyScriptProjectClassLoaderHolder) Proxy.newProxyInstance(loader,
            new Class<?>[] {IIvyScriptProjectClassLoaderHolder.class},
            (proxy, method, args) -> switch (method.getName())
            {
              case "getClassLoader" -> loader;
              // The project holder claims only the loader it was built for.
              case "isMyClassLoader" -> args[0] == loader;
              case "getParent" -> parent[0];
              case "getRequiredClassLoaderHolders" -> List.of();
              default -> null;
            });
  }
}
