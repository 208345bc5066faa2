/*
 * Renames one type in a script and may also move it to another package. The visitor looks at
 * variable declarations, constructor calls, static accesses and type operations whose type is the
 * old type, and reads the written name from the instruction's source. A qualified name is replaced
 * by the new qualified name; a matching simple name is replaced by the new simple name. Import
 * handling waits until the visit is over. An explicit import of the old type is rewritten;
 * otherwise an import of the new type is added when a simple-name use now needs one.
 */
package ch.veltavan.ivy.scripting.language.refactor;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.impl.Instruction;
import ch.veltavan.ivy.scripting.language.impl.InstructionDeclareVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeConstructor;
import ch.veltavan.ivy.scripting.language.impl.InstructionStaticAccess;
import ch.veltavan.ivy.scripting.language.impl.InstructionTypeOperation;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitorAdapter;

import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RenameType extends IvyScriptRefactorer {

  private final Type fromType;
  private final Type toType;

  RenameType(IIvyScriptEngine engine, String fromType, String toType, MissingTypeStrategy missingTypes) {
    super(engine, missingTypes);
    this.fromType = new Type(fromType);
    this.toType = new Type(toType);
  }

  @Override
  protected String refactor(String script, Instruction instruction, Set<String> imports, TypeResolver typeResolver)
          throws IvyScriptException {
    // Needs an exact match on the full name, so an import that names only the package does not
    // count.
    var qualifiedImport = imports.contains(fromType.qualifiedName());
    var visitor = new Visitor(script, qualifiedImport);
    instruction.acceptInstructionVisitor(visitor);
    return visitor.refactor();
  }

  private class Visitor extends InstructionVisitorAdapter {
    private final ScriptRewrite rewrite;
    private final boolean qualifiedImport;
    /**
     * Set while visiting and read by refactor(), so refactor() must run after the visit.
     */
    private boolean generateQualifiedImport;

    public Visitor(String script, boolean qualifiedImport) {
      rewrite = new ScriptRewrite(script);
      this.qualifiedImport = qualifiedImport;
    }

    String refactor() {
      if (qualifiedImport) {
        replaceQualifiedImport();
      } else if (generateQualifiedImport) {
        // Inserted as a zero-length edit at offset 0, so the import goes in front of the whole
        // script.
        rewrite.replaceFromTo(0, 0, "import " + toType.qualifiedName() + ";\n");
      }
      return rewrite.rewrite();
    }

    private void replaceQualifiedImport() {
      // Only the first matching import is rewritten. Group 1 holds just the type name, so the
      // keyword and semicolon stay as written.
      Pattern pattern = Pattern.compile(Pattern.quote("import") + "\\s+(" + fromType.pattern() + ")\\s*;");
      Matcher matcher = rewrite.matcher(pattern);
      if (matcher.find()) {
        rewrite.replaceFromTo(matcher.start(1), matcher.end(1), toType.qualifiedName());
      }
    }

    @Override
    public Void visitInstructionDeclareVariable(InstructionDeclareVariable instruction) throws IvyScriptRuntimeException {
      replaceType(instruction, instruction.typeName, TypeNameParser::parseVariableDeclaration);
      return super.visitInstructionDeclareVariable(instruction);
    }

    @Override
    public Void visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction) throws IvyScriptRuntimeException {
      replaceType(instruction, instruction.className, TypeNameParser::parseConstructor);
      return super.visitInstructionInvokeConstructor(instruction);
    }

    @Override
    public Void visitInstructionStaticAccess(InstructionStaticAccess instruction) {
      replaceType(instruction, instruction.className, TypeNameParser::parseStaticAccess);
      return super.visitInstructionStaticAccess(instruction);
    }

    @Override
    public Void visitInstructionTypeOperation(InstructionTypeOperation instruction) throws IvyScriptRuntimeException {
      replaceType(instruction, instruction.typeName, TypeNameParser::parseTypeOperation);
      return super.visitInstructionTypeOperation(instruction);
    }

    private void replaceType(Instruction instruction, String typeName, Function<TypeNameParser, TypeNameParser.ParsedTypeName> parser) {
      // The decision uses the instruction's type name, while the written spelling is taken from
      // the source snippet below.
      if (fromType.hasQualifiedName(typeName)) {
        var snipped = rewrite.originalCodeSnipped(instruction);
        TypeNameParser.ParsedTypeName type = parser.apply(new TypeNameParser(snipped));
        replaceType(instruction, type);
      }
    }

    private void replaceType(Instruction instruction, TypeNameParser.ParsedTypeName type) {
      if (Type.isQualifiedType(type.name())) {
        // For example, new a.Old() with toType b.New has a.Old replaced by b.New, and the rest of
        // the call is kept.
        rewrite.replaceFromLength(instruction.getStartPosition() + type.start(), type.name().length(), toType.qualifiedName());
      }
      if (fromType.hasSimpleName(type.name())) {
        // When the packages differ and there is no explicit import to rewrite, the simple name
        // needs an import of the new type, which refactor() adds.
        if (!fromType.hasPackageName(toType) && !qualifiedImport) {
          generateQualifiedImport = true;
        }
        // For a.Old to b.New, Old x becomes New x, and the flag above adds import b.New; at the
        // top. If only the package changes, the simple name is kept and only the import is added.
        if (!fromType.hasSimpleName(toType)) {
          rewrite.replaceFromLength(instruction.getStartPosition() + type.start(), type.name().length(), toType.simpleName());
        }
      }
    }
  }
}
