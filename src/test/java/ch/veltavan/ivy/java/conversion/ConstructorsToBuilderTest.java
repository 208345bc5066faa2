/*
 * Builds a refactoring that maps the one-argument constructor of p.Foo to a builder call with a
 * value method. It applies this to a source where one constructor call is nested in another, and
 * both calls must be rewritten. The convert helper parses with bindings, lets each search-and-edit
 * record into one ASTRewrite, then applies it to a text document.
 */
package ch.veltavan.ivy.java.conversion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jface.text.Document;
import org.junit.jupiter.api.Test;

class ConstructorsToBuilderTest
{
  @Test
  void nestedConstructorCallIsConvertedToo() throws Exception
  {
    var refactorings = JavaRefactorings.builder()
            .constructorsToBuilders("p.Foo", mapper -> mapper.constructor(Object.class).to(mapper.builderMethod("value")))
            .toJavaRefactorings();

    var converted = convert(refactorings, "package p;\nclass Foo {\n  Foo(Object o) {}\n  Object x = new Foo(new Foo(\"a\"));\n}\n");

    assertEquals("package p;\nclass Foo {\n  Foo(Object o) {}\n  Object x = Foo.builder().value(Foo.builder().value(\"a\").build()).build();\n}\n", converted);
  }

  private static String convert(JavaRefactorings refactorings, String source) throws Exception
  {
    var document = new Document(source);
    var parser = ASTParser.newParser(AST.JLS11);
    parser.setResolveBindings(true);
    // No classpath or source path; true adds the running JVM's system classes, so Object and
    // String resolve.
    parser.setEnvironment(new String[0], new String[0], null, true);
    // A unit name is required when resolving bindings from a char array; the path matches package
    // p and class Foo.
    parser.setUnitName("/p/Foo.java");
    parser.setSource(source.toCharArray());
    var unit = (CompilationUnit) parser.createAST(null);
    var astRewrite = ASTRewrite.create(unit.getAST());
    var rewrite = new SearchAndEdit.Rewrite(document, astRewrite, unit);
    for (var searchAndEdit : refactorings.searchAndEdits())
    {
      searchAndEdit.edit(rewrite);
    }
    // All recorded edits become one text edit, applied to the document once after every
    // search-and-edit has run.
    astRewrite.rewriteAST(document, Map.of()).apply(document);
    return document.get();
  }
}
