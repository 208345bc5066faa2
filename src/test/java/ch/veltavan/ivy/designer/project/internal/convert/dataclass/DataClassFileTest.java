/*
 * Runs the data class file converter on an in-memory file and checks that renaming a type to a
 * nested type keeps the dollar sign in the written text. convert backs the file with a proxy:
 * reading gives the input, writing stores the result, and path calls give a data class path.
 */
package ch.veltavan.ivy.designer.project.internal.convert.dataclass;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings;
import ch.veltavan.ivy.designer.project.restricted.convert.NullIvyProjectConverterLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.Test;

class DataClassFileTest
{
  @Test
  void renameToNestedTypeKeepsDollarSign() throws Exception
  {
    var refactorings = JavaRefactorings.builder()
            .renameType("a.Old", "b.Outer$Inner")
            .toJavaRefactorings();

    // Only the type name between item and #field is expected to change.
    String converted = convert("Data\nitem a.Old #field\n", refactorings);

    assertEquals("Data\nitem b.Outer$Inner #field\n", converted);
  }

  private static String convert(String content, JavaRefactorings refactorings) throws Exception
  {
    // Starting with the input means a converter that writes nothing yields the text unchanged.
    var saved = new AtomicReference<String>(content);
    IFile file = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] {IFile.class},
            (proxy, method, args) -> {
              switch (method.getName())
              {
                case "getContents":
                  // A new stream on each call, so every read sees the whole text.
                  return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
                case "setContents":
                  // The written stream is read in full and decoded as UTF-8, the same charset used
                  // to encode the input.
                  saved.set(new String(((InputStream) args[0]).readAllBytes(), StandardCharsets.UTF_8));
                  return null;
                case "getProjectRelativePath":
                case "getFullPath":
                  return IPath.fromPortableString("dataclasses/a/Data.d.json");
                default:
                  // Any other file call fails with the method's name, showing which call the
                  // converter needs.
                  throw new UnsupportedOperationException(method.getName());
              }
            });
    new DataClassFile(file, new NullIvyProjectConverterLog(), refactorings).convert();
    return saved.get();
  }
}
