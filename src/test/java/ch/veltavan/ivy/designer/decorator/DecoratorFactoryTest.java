package ch.veltavan.ivy.designer.decorator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.Test;

/**
 * The decorator URI of an image file whose name holds a space: the space is quoted, and the path reads back as the
 * file's project path.
 */
class DecoratorFactoryTest
{
  @Test
  void createQuotesSpaceInFileName()
  {
    IPath path = IPath.fromPortableString("webContent/my icon.png");
    IFile file = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] {IFile.class},
            (proxy, method, args) -> {
              if (method.getName().equals("getProjectRelativePath"))
              {
                return path;
              }
              throw new UnsupportedOperationException(method.getName());
            });
    var uri = DecoratorFactory.create(file);
    assertEquals("res:/webContent/my%20icon.png", uri.toString());
    assertEquals("/webContent/my icon.png", uri.getPath());
  }
}
