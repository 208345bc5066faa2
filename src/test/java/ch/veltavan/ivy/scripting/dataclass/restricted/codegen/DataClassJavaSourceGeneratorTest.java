/*
 * Generates Java source for a data class whose field description contains a comment terminator,
 * then feeds that text to the system Java compiler. The test passes when parsing reports no
 * diagnostic.
 */
package ch.veltavan.ivy.scripting.dataclass.restricted.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;

import com.sun.source.util.JavacTask;

import java.net.URI;
import java.util.List;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

/** The Java source generated for a data class. */
class DataClassJavaSourceGeneratorTest
{
  @Test
  void fieldDescriptionWithCommentEndGivesValidJava() throws Exception
  {
    var classInfo = new IvyScriptClassInfo("shop.Order");
    classInfo.addField(new IvyScriptFieldInfo("price", "java.lang.Number", "Net price */ gross price is computed"));

    String source = DataClassJavaSourceGenerator.generate(classInfo);

    // An in-memory source file whose URI path matches package shop and class Order. The compiler
    // reads the generated text through getCharContent.
    JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///shop/Order.java"), JavaFileObject.Kind.SOURCE)
    {
      @Override
      public CharSequence getCharContent(boolean ignoreEncodingErrors)
      {
        return source;
      }
    };
    var diagnostics = new DiagnosticCollector<JavaFileObject>();
    // Null writer, file manager, options and annotation classes select the compiler defaults. The
    // cast to JavacTask gives access to parse(), which checks syntax only, so types that cannot be
    // resolved raise no error.
    var task = (JavacTask) ToolProvider.getSystemJavaCompiler().getTask(null, null, diagnostics, null, null, List.of(file));
    task.parse();
    // The generated source is the failure message, so a failing run shows the code that did not
    // parse.
    assertEquals(List.of(), diagnostics.getDiagnostics(), source);
  }
}
