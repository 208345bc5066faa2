/*
 * Moves type references from one package to another by rewriting the package prefix in import
 * statements and wherever the script spells a type out in full. The visitor inspects variable
 * declarations, constructor calls, static accesses and type operations. When the type's name lies
 * in the old package, it parses the instruction's source snippet to locate the written name. If
 * that name is qualified, it records a replacement of the package part. Imports are rewritten
 * after the visit, and only when some import begins with the old package.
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

final class RenamePackage extends IvyScriptRefactorer {

  private final String fromPackage;
  private final String toPackage;

  RenamePackage(IIvyScriptEngine engine, String fromPackage, String toPackage, MissingTypeStrategy missingTypes) {
    super(engine, missingTypes);
    this.fromPackage = fromPackage;
    this.toPackage = toPackage;
  }

  @Override
  protected String refactor(String script, Instruction instruction, Set<String> imports, TypeResolver typeResolver)
          throws IvyScriptException {
    // A plain string-prefix test on each import; it only decides whether the import pass runs at
    // all.
    var hasImports = imports.stream().anyMatch(imprt -> imprt.startsWith(fromPackage));
    var visitor = new Visitor(script, hasImports);
    instruction.acceptInstructionVisitor(visitor);
    return visitor.refactor();
  }

  private class Visitor extends InstructionVisitorAdapter {
    private final ScriptRewrite rewrite;
    /**
     * Decided once per script, before the visit starts.
     */
    private final boolean imports;

    public Visitor(String script, boolean imports) {
      rewrite = new ScriptRewrite(script);
      this.imports = imports;
    }

    String refactor() {
      if (imports) {
        replaceImports();
      }
      return rewrite.rewrite();
    }

    /**
     * Each import whose leading segments match the old package has just that package part swapped.
     * For fromPackage a.b and toPackage x.y, import a.b.C; becomes import x.y.C;. The regex
     * requires a dot after the package, and matching runs on the original text, so offsets agree
     * with the other edits.
     */
    private void replaceImports() {
      var packagePattern = new Type(fromPackage).pattern();
      Pattern pattern = Pattern.compile(Pattern.quote("import") + "\\s+(" + packagePattern + ")\\s*\\.[^;]*;");
      Matcher matcher = rewrite.matcher(pattern);
      while (matcher.find()) {
        rewrite.replaceFromTo(matcher.start(1), matcher.end(1), toPackage);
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
      var resolvedType = new Type(typeName);
      // The decision uses the instruction's type name, while positions come from the source text
      // parsed below.
      if (resolvedType.startsWithPackage(fromPackage)) {
        var snipped = rewrite.originalCodeSnipped(instruction);
        TypeNameParser.ParsedTypeName parsedType = parser.apply(new TypeNameParser(snipped));
        replaceType(instruction, parsedType);
      }
    }

    private void replaceType(Instruction instruction, TypeNameParser.ParsedTypeName type) {
      // A simple name in the source carries no package, so it is left unchanged.
      if (Type.isQualifiedType(type.name())) {
        var endPos = endPosOfFromPackage(type.name());
        // The returned position serves as a length, which holds because it is counted from the
        // start of the written name.
        rewrite.replaceFromLength(instruction.getStartPosition() + type.start(), endPos, toPackage);
      }
    }

    /**
     * Returns the index of the dot that ends the package part of name, counting one more dot than
     * fromPackage has. For a.b (2 dots needed) and name a.b.C, the dots are at 1 and 3, so 3 is
     * returned, which is exactly the length of a.b.
     */
    private int endPosOfFromPackage(String name) {
      var dots = fromPackage.chars().filter(ch -> ch == '.').count() + 1;
      for (int pos = 0; pos < name.length(); pos++) {
        if (name.charAt(pos) == '.') {
          dots--;
          if (dots == 0) {
            return pos;
          }
        }
      }
      // Reached when name has fewer dots than needed, for example name a.C with fromPackage a.b.
      throw new IllegalArgumentException("Name " + name + " does not contain package " + fromPackage);
    }

  }
}
