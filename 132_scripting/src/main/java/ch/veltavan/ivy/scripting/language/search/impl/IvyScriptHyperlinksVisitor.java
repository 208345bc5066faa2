/*
 * Collects hyperlinks for a cursor position in a script. check stores the script and offset,
 * parses with a fresh import manager, and adds a link for the import under the cursor when the
 * cursor is before a block's first instruction. It then visits the tree. The hooks add class,
 * method, constructor or variable links to one list when the cursor is inside their instruction.
 * Declarations and for-each loops record declaration offsets, and some branches declare types in
 * the visitor's context. As a result, a variable read links back only to declarations visited
 * before it.
 */
package ch.veltavan.ivy.scripting.language.search.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.imprt.ScriptImportManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.hyperlink.IIvyScriptHyperlink;
import ch.veltavan.ivy.scripting.language.hyperlink.IvyClassHyperlink;
import ch.veltavan.ivy.scripting.language.hyperlink.IvyScriptVariableHyperlink;
import ch.veltavan.ivy.scripting.language.impl.Instruction;
import ch.veltavan.ivy.scripting.language.impl.InstructionBlock;
import ch.veltavan.ivy.scripting.language.impl.InstructionConstant;
import ch.veltavan.ivy.scripting.language.impl.InstructionDeclareVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionForEach;
import ch.veltavan.ivy.scripting.language.impl.InstructionGetField;
import ch.veltavan.ivy.scripting.language.impl.InstructionGetVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeConstructor;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeMethod;
import ch.veltavan.ivy.scripting.language.impl.InstructionStaticAccess;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class IvyScriptHyperlinksVisitor extends InstructionVisitorAdapter
{
  private static final String GENERIC_START = "<";

  private static final String GENERIC_END = ">";

  /**
   * Output list shared by all hooks; it is never cleared, so repeated check calls append to
   * earlier results.
   */
  private final List<IIvyScriptHyperlink> ivyClassHyperlinks;

  private final IIvyScriptClassRepository classRepo;

  private final IIvyScriptEngine engine;

  /**
   * Set by check before visiting; every position test compares script offsets against it.
   */
  private int cursorOffset;

  /**
   * Script text of the last check call; getScript slices each instruction's text from it by start
   * and end position.
   */
  private String script;

  /**
   * Built by the factory from the caller's context; used for parsing, extended by
   * declareVariableInContext and read for variable types.
   */
  private final IIvyScriptContext context;

  /**
   * Maps a variable name to the script offset of its declaration; a later declaration with the
   * same name overwrites the entry, and entries persist across check calls.
   */
  private final Map<String, Integer> declaredVariablesMap;

  public IvyScriptHyperlinksVisitor(IIvyScriptClassRepository classRepo, IIvyScriptEngine engine,
          IIvyScriptContext context)
  {
    this.classRepo = classRepo;
    this.engine = engine;
    this.context = IvyScriptContextFactory.createIvyScriptContext(context);
    this.ivyClassHyperlinks = new ArrayList<>();
    this.declaredVariablesMap = new HashMap<>();
  }

  public void check(String script, int offset) throws IvyScriptException
  {
    cursorOffset = offset;
    this.script = script;
    // A new import manager is passed to parse and then queried by offset for the import under the
    // cursor.
    ScriptImportManager importManager = engine.getImportManager().createForScript();
    IIvyScriptInstruction instruction = engine.parse(script, context, null, importManager);
    // Import links are sought only for a block that is empty or whose first instruction starts
    // after the cursor, so the cursor can only be in the import section.
    if (instruction instanceof InstructionBlock)
    {
      if (isBeforeFirstInstruction(instruction))
      {
        visitInstructionImports(importManager);
      }
    }
    // The tree is visited in every case, so an import link and instruction links can both be
    // added.
    visit(instruction);
  }

  /**
   * Precondition: the instruction is an InstructionBlock, as the cast requires.
   */
  private boolean isBeforeFirstInstruction(IIvyScriptInstruction instruction)
  {
    Instruction[] instructions = ((InstructionBlock) instruction).elements;

    if (instructions.length == 0)
    {
      return true;
    }

    // Strictly greater: with the first instruction at 40, cursor 39 gives true and cursor 40 gives
    // false.
    return instructions[0].getStartPosition() > cursorOffset;
  }

  private void visitInstructionImports(ScriptImportManager importManager)
  {
    // An empty script or negative cursor means there is nothing to look up.
    if (script.isEmpty() || cursorOffset < 0)
    {
      return;
    }

    String className = importManager.getImportClassNameAtOffset(cursorOffset);
    int startOffset = importManager.getImportStartPosAtOffset(cursorOffset);

    IIvyClass<?> ivyClass = classRepo.getIvyClassForName(className);
    // A name that resolves to no class adds no link.
    if (ivyClass == null)
    {
      return;
    }

    // The link covers the class name from the import's start; a 17-character name starting at 7
    // spans 7 to 24.
    IvyClassHyperlink ivyClassHyperlink =
            new IvyClassHyperlink(ivyClass,
                    startOffset,
                    className.length());

    ivyClassHyperlinks.add(ivyClassHyperlink);
  }

  @Override
  public Void visitInstructionDeclareVariable(InstructionDeclareVariable instruction)
          throws IvyScriptRuntimeException
  {
    // The declaration offset is recorded even when the cursor is elsewhere, so later reads of the
    // variable can link to it. For "int count = counter" at 100, indexOfName finds "count" at 4,
    // not inside "counter", so 104 is stored.
    String scriptedInstruction = getScript(instruction);
    int startOffset = instruction.getStartPosition() + indexOfName(scriptedInstruction, instruction.varName);
    declaredVariablesMap.put(instruction.varName, startOffset);
    if (isInOffset(instruction))
    {
      // From here startOffset is reused for the type, which begins at the instruction's start.
      startOffset = instruction.getStartPosition();
      int length = getLength(instruction.typeName, scriptedInstruction);
      // With "String" (length 6) at 100, cursors 100 to 106 count as over the type, since
      // isInOffset already ensures the cursor is not before 100.
      boolean isOverType = instruction.getStartPosition() + length >= cursorOffset;

      // A cursor between the angle brackets takes precedence: the link then points at the argument
      // class instead of the outer type.
      if (isOverGenericType(scriptedInstruction, startOffset))
      {
        length = getLengthForGeneric(scriptedInstruction);
        // Moves just past '<': "List<String> l" at 100 gives start 105 and length 6.
        startOffset = startOffset + scriptedInstruction.indexOf(GENERIC_START) + 1;

        IIvyClass<?> ivyClass = classRepo.getIvyClassForName(getGenericClass(scriptedInstruction));

        IvyClassHyperlink ivyClassHyperlink = new IvyClassHyperlink(ivyClass, startOffset, length);
        ivyClassHyperlinks.add(ivyClassHyperlink);
        // Only this branch declares the variable in the context.
        declareVariableInContext(instruction.varName, ivyClass);
      }
      else if (isOverType)
      {
        IIvyClass<?> type = instruction.getType(classRepo);
        IvyClassHyperlink ivyClassHyperlink = new IvyClassHyperlink(type, startOffset, length);
        ivyClassHyperlinks.add(ivyClassHyperlink);
      }
    }
    // Delegates so nested instructions such as the initializer are visited too.
    return super.visitInstructionDeclareVariable(instruction);
  }

  @Override
  public Void visitInstructionStaticAccess(InstructionStaticAccess instruction)
  {
    // Any cursor inside the instruction adds the link; unlike method calls, no test narrows it to
    // the class name itself.
    if (isInOffset(instruction))
    {
      int startOffset = instruction.getStartPosition();
      String scriptedInstruction = getScript(instruction);
      // Length comes from matching the full or simple class name at the start of the instruction
      // text.
      int length = getLength(instruction.className, scriptedInstruction);

      IvyClassHyperlink ivyClassHyperlink =
              new IvyClassHyperlink(classRepo.getIvyClassForName(instruction.className), startOffset,
                      length);
      ivyClassHyperlinks.add(ivyClassHyperlink);
    }
    return super.visitInstructionStaticAccess(instruction);
  }

  @Override
  public Void visitInstructionForEach(InstructionForEach instruction) throws IvyScriptRuntimeException
  {
    // The stored offset points at the loop's type name, found by its first occurrence in the
    // instruction text: "for (String s : list)" at 50 gives 55.
    int startOffset = getScript(instruction).indexOf(instruction.varTypeName) + instruction.getStartPosition();
    declaredVariablesMap.put(instruction.varName, startOffset);
    if (isInOffset(instruction))
    {
      // Declared whenever the cursor is anywhere in the loop, body included, so reads inside the
      // body can resolve the variable's type.
      declareVariableInContext(instruction.varName, classRepo.getIvyClassForName(instruction.varTypeName));
      if (isInForLoopParameters(instruction))
      {
        // Here the type position comes from the instruction's toString text rather than from the
        // script slice.
        startOffset = instruction.toString().indexOf(instruction.varTypeName) + instruction.getStartPosition();
        // The slice runs from the type start to the loop end, so getLength sees text beginning
        // with the type name.
        String scriptedInstruction =
                StringUtils.substring(script, startOffset, instruction.getEndPosition());
        int length = getLength(instruction.varTypeName, scriptedInstruction);

        IvyClassHyperlink ivyClassHyperlink =
                new IvyClassHyperlink(instruction.getVarType(classRepo), startOffset, length);
        ivyClassHyperlinks.add(ivyClassHyperlink);
      }
    }
    return super.visitInstructionForEach(instruction);
  }

  /**
   * while traversing the AST for the hyperlinks, we have to check also the evaluation context to make
   * sure that the variable types are well defined..
   */
  public void declareVariableInContext(String varName, IIvyClass<?> ivyClass)
  {
    try
    {
      // Existing variables are left alone, so the first declared type wins; this check also keeps
      // declareVariable from throwing.
      if (!context.hasVariable(varName))
      {
        context.declareVariable(varName, ivyClass);
      }
    }
    catch (IvyScriptVariableAlreadyDeclaredException ex)
    {
      // should not happen as the variable is checked before declaring it
      throw new RuntimeException("Failed to declare variable " + varName, ex);
    }
  }

  @Override
  public Void visitInstructionInvokeMethod(InstructionInvokeMethod instruction) throws IvyScriptRuntimeException
  {
    if (isInOffset(instruction))
    {
      String scriptedInstruction = getScript(instruction);
      // The length is the method name's length if that name occurs anywhere in the instruction
      // text; otherwise it is -1.
      int length = getLengthForMethod(instruction.methodName, scriptedInstruction);
      int startOffset;
      // The start is just past the text before the first "." plus method name: "list.add(x)" at
      // 200 gives "list" (4), plus 1, so 205.
      startOffset = instruction.getStartPosition() + StringUtils.substringBefore(scriptedInstruction, "."
              + instruction.methodName).length() + 1;
      // Only a cursor on the name itself, 205 to 208 here, adds a link.
      if (startsInOffset(length, startOffset))
      {
        IIvyClass<?> ivyClass = getClassFromMethod(instruction);
        // The argument types are resolved as far as they can be known without evaluation.
        List<IIvyClass<?>> methodParameters =
                getInstructionParameters(instruction.elements);
        IvyClassHyperlink ivyClassHyperlink =
                new IvyClassHyperlink(ivyClass, startOffset, length, instruction.methodName, methodParameters);
        ivyClassHyperlinks.add(ivyClassHyperlink);
      }
    }
    return super.visitInstructionInvokeMethod(instruction);
  }

  @Override
  public Void visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction)
          throws IvyScriptRuntimeException
  {
    if (isInOffset(instruction))
    {
      // The length is the text between "new " and the next "(": "new ArrayList<String>()" gives
      // "ArrayList<String>", 17 characters, generic part included.
      int length = getLengthFromConstructor(getScript(instruction));
      // The start comes from the class name's position in the toString text.
      int startOffset = instruction.getStartPosition() + instruction.toString().indexOf(instruction.className);
      if (startsInOffset(length, startOffset))
      {
        IIvyClass<?> ivyClass = classRepo.getIvyClassForName(instruction.className);
        // An unresolved class name adds no link.
        if (ivyClass != null)
        {
          // The simple class name is passed where method links pass the method name.
          IvyClassHyperlink ivyClassHyperlink =
                  new IvyClassHyperlink(ivyClass, startOffset, length,
                          ivyClass.getSimpleName(),
                          getInstructionParameters(instruction.elements));
          ivyClassHyperlinks.add(ivyClassHyperlink);
        }
      }
    }
    return super.visitInstructionInvokeConstructor(instruction);
  }

  @Override
  public Void visitInstructionGetVariable(InstructionGetVariable instruction)
  {
    addVariableHyperlink(instruction);
    return super.visitInstructionGetVariable(instruction);
  }

  private void addVariableHyperlink(InstructionGetVariable instruction)
  {
    if (!isInOffset(instruction))
    {
      return;
    }
    int length = instruction.variableName.length();
    // The start comes from the name's position in the toString text; the link covers exactly the
    // name.
    int startOffset = instruction.getStartPosition() + instruction.toString().indexOf(instruction.variableName);
    // The cursor must be on the name, not just inside the instruction.
    if (!startsInOffset(length, startOffset))
    {
      return;
    }
    IIvyClass<?> ivyClass = getVariableType(instruction);
    // Without a recorded declaration offset no link of either kind is added, as for variables
    // declared only in the caller's context.
    Integer declarationStartOffset = declaredVariablesMap.get(instruction.variableName);
    if (declarationStartOffset == null)
    {
      return;
    }
    // Two links over the same span: one to the declaration, one to the variable's class.
    IvyScriptVariableHyperlink variableHyperlink =
            new IvyScriptVariableHyperlink(instruction.variableName,
                    declarationStartOffset,
                    startOffset,
                    length);
    ivyClassHyperlinks.add(variableHyperlink);
    IvyClassHyperlink ivyClassHyperlink = new IvyClassHyperlink(ivyClass, startOffset, length);
    ivyClassHyperlinks.add(ivyClassHyperlink);
  }

  private IIvyClass<?> getVariableType(InstructionGetVariable instruction)
  {
    try
    {
      return context.getVariableType(instruction.variableName);
    }
    catch (IvyScriptVariableNotFoundException ex)
    {
      // An unknown variable yields null instead of an exception.
      return null;
    }
  }

  private boolean isInOffset(Instruction instruction)
  {
    // Inclusive at both ends: with start 10 and end 20, cursors 10 and 20 both count.
    if (instruction.getEndPosition() >= cursorOffset && instruction.getStartPosition() <= cursorOffset)
    {
      return true;
    }
    return false;
  }

  private String getScript(Instruction instruction)
  {
    // StringUtils.substring cuts an end beyond the text to its length instead of throwing.
    return StringUtils.substring(script, instruction.getStartPosition(), instruction.getEndPosition());
  }

  private boolean startsInOffset(int length, int startOffset)
  {
    // Inclusive, so the position right after the name counts: length 4 at 205 accepts 205 to 209.
    // A length of -1 makes the range empty, so no link is added.
    if (startOffset <= cursorOffset && startOffset + length >= cursorOffset)
    {
      return true;
    }
    return false;
  }

  private boolean isOverGenericType(String scriptedInstruction, int startOffset)
  {
    // Without '>' the upper bound becomes startOffset - 1, below any cursor inside the
    // instruction, so the result is false.
    if (scriptedInstruction.indexOf(GENERIC_START) + startOffset <= cursorOffset
            && scriptedInstruction.indexOf(GENERIC_END) + startOffset >= cursorOffset)
    {
      return true;
    }
    return false;
  }

  private static int getLength(String typeName, String scriptedInstruction)
  {
    // Generic arguments are cut off so only the outer type is matched.
    if (typeName.contains(GENERIC_START) && typeName.contains(GENERIC_END))
    {
      typeName = StringUtils.substringBefore(typeName, GENERIC_START);
    }
    if (scriptedInstruction.startsWith(typeName))
    {
      return typeName.length();
    }

    // "java.util.List" against "List<String> l" fails in full but matches "List", giving 4. A name
    // without a dot gives an empty simple name, which every text starts with, so the result is 0
    // rather than -1.
    String unqualifiedTypeName = StringUtils.substringAfterLast(typeName, ".");
    if (scriptedInstruction.startsWith(unqualifiedTypeName))
    {
      return unqualifiedTypeName.length();
    }
    return -1;
  }

  private static int indexOfName(String text, String name)
  {
    // Matches the name only where no word character, '$' or '.' touches it on either side;
    // Pattern.quote keeps any special characters literal. If there is no such match, plain indexOf
    // is used, which may return -1.
    Matcher matcher = Pattern.compile("(?<![\\w$.])" + Pattern.quote(name) + "(?![\\w$.])").matcher(text);
    return matcher.find() ? matcher.start() : text.indexOf(name);
  }

  private static int getLengthForGeneric(String scriptedInstruction)
  {
    return getGenericClass(scriptedInstruction).length();
  }

  private static int getLengthForMethod(String methodName, String scriptedInstruction)
  {
    // contains matches anywhere in the text, including inside the receiver.
    if (scriptedInstruction.contains(methodName))
    {
      return methodName.length();
    }
    return -1;
  }

  private static int getLengthFromConstructor(String scriptedInstruction)
  {
    String constructorLength = StringUtils.substringAfter(scriptedInstruction, "new ");
    constructorLength = StringUtils.substringBefore(constructorLength, "(");
    return constructorLength.length();
  }

  private boolean isInForLoopParameters(InstructionForEach instruction)
  {
    // True from the loop's start up to and including the start of its body.
    if (instruction.block.getStartPosition() >= cursorOffset && instruction.getStartPosition() <= cursorOffset)
    {
      return true;
    }
    return false;
  }

  private List<IIvyClass<?>> getInstructionParameters(Instruction[] instructionParameters)
  {
    // Arguments whose class cannot be resolved are dropped, so the list can be shorter than the
    // argument count.
    return Arrays.stream(instructionParameters)
            .map(param -> getClassFromInstructionParam(param))
            .filter(x -> x != null)
            .collect(Collectors.toList());
  }

  /**
   * Three argument kinds resolve: a variable known to the context, a constant by its value's
   * runtime class, and a constructor call by its class name; all other expressions give null.
   */
  private IIvyClass<?> getClassFromInstructionParam(Instruction instructionParameter)
  {
    if (instructionParameter instanceof InstructionGetVariable)
    {
      try
      {
        // An unknown variable falls through to the checks below, which never match an
        // InstructionGetVariable, so the result is null.
        return context.getVariableType(((InstructionGetVariable) instructionParameter).variableName);
      }
      catch (IvyScriptVariableNotFoundException e)
      {
        // type of the variable is unknown, fall through to the other checks
      }
    }

    if (instructionParameter instanceof InstructionConstant)
    {
      return classRepo.getIvyClassForType(((InstructionConstant) instructionParameter).value.getClass());
    }

    if (instructionParameter instanceof InstructionInvokeConstructor)
    {
      return classRepo.getIvyClassForName(((InstructionInvokeConstructor) instructionParameter).className);
    }
    return null;
  }

  /**
   * returns the ivyClass of the instruction receiver
   */
  private IIvyClass<?> getClassFromMethod(InstructionInvokeMethod instruction)
  {
    return getClassFromInstruction(instruction.receiver);
  }

  /**
   * Recursive method to get the ivyClass from an instruction:
   */
  private IIvyClass<?> getClassFromInstruction(Instruction target)
  {
    // Static access resolves the class by name, a variable by its type in the context, and a field
    // access recursively through its target.
    if (target instanceof InstructionStaticAccess)
    {
      return classRepo.getIvyClassForName(((InstructionStaticAccess) target).className);
    }
    if (target instanceof InstructionGetVariable)
    {
      try
      {
        return context.getVariableType(((InstructionGetVariable) target).variableName);
      }
      catch (IvyScriptVariableNotFoundException ex)
      {
        // can't determine the class without the type of the variable
        return null;
      }
    }
    if (target instanceof InstructionGetField)
    {
      // For "a.b.c" the type of a is resolved first, then field b on it, then field c.
      IIvyClass<?> targetClass = getClassFromInstruction(((InstructionGetField) target).target);
      if (targetClass == null)
      {
        return null;
      }
      return targetClass.getField(((InstructionGetField) target).fieldName).getType();
    }
    return null;
  }

  private static String getGenericClass(String scriptedInstruction)
  {
    // substringBetween returns null when either bracket is missing.
    return StringUtils.substringBetween(scriptedInstruction, GENERIC_START, GENERIC_END);
  }

  public List<IIvyScriptHyperlink> getIvyClassHyperlinks()
  {
    // Returns the visitor's own list, so later check calls also change what the caller holds.
    return ivyClassHyperlinks;
  }
}
