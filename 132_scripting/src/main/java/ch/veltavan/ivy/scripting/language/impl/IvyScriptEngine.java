/*
 * Front door of the script engine: it turns source text into an instruction tree with the scanner
 * and parser, type-checks that tree against the thread-local class repository and the engine's own
 * function repository, and runs it with a fresh performer per call. String execution parses
 * against a context built by the context factory from the caller's context, then runs with the
 * caller's context. Overloads without a context create a new Context, and execute overloads
 * without an aborter pass null. The breakpoint manager is created lazily by its getter; until
 * then, performers receive null.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.ScriptEngineConfiguration;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointManager;
import ch.veltavan.ivy.scripting.breakpoint.impl.IvyScriptBreakpointManager;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.function.IIvyScriptFunctionRepository;
import ch.veltavan.ivy.scripting.function.impl.IvyFunctionRepository;
import ch.veltavan.ivy.scripting.imprt.ImportManager;
import ch.veltavan.ivy.scripting.imprt.ScriptImportManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptAborter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IIvyScriptSearchService;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.TypeAnalyzer;
import ch.veltavan.ivy.scripting.language.check.impl.IvyScriptSearchService;
import ch.veltavan.ivy.scripting.language.check.impl.TypeChecker;
import ch.veltavan.ivy.scripting.restricted.resume.IvyScriptResumeData;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.log.Logger;

import java.io.Reader;
import java.io.StringReader;

import java_cup.runtime.Symbol;

public class IvyScriptEngine implements IIvyScriptEngine
{
  private static final Logger LOGGER = Logger.getPackageLogger(IvyScriptEngine.class);

  private final ScriptEngineConfiguration engineConfig;
  private final IvyFunctionRepository functionRepository;
  private final IIvyScriptClassRepository classRepository;
  private final ImportManager importManager;
  /**
   * Not final: it stays null until getBreakpointManager is first called, and performers created
   * before that receive null.
   */
  private IvyScriptBreakpointManager breakpointManager;

  public IvyScriptEngine(
          ScriptEngineConfiguration engineConfig, 
          IvyFunctionRepository globalFunctionRepository,
          IIvyScriptClassRepository classRepository,
          ImportManager importManager)
  {
    this.engineConfig = engineConfig;
    this.importManager = importManager;
    // Each engine builds its own function repository over the given global one;
    // getFunctionRepository, the type checker and the performer all use this instance.
    functionRepository = new IvyFunctionRepository(globalFunctionRepository);
    this.classRepository = classRepository;
  }

  @Override
  public Object execute(IIvyScriptInstruction instruction) throws IvyScriptRuntimeException
  {
    return execute(instruction, new Context(), null);
  }

  @Override
  public Object execute(IIvyScriptInstruction instruction, IIvyScriptContext context) 
          throws IvyScriptRuntimeException
  {
    return execute(instruction, context, null);
  }

  @Override
  public Object execute(String instruction, IIvyScriptContext context) 
          throws IvyScriptParserException, IvyScriptRuntimeException
  {
    return execute(instruction, context, null);
  }

  public IIvyScriptInstruction parseBasic(String instruction, IIvyScriptContext context) 
          throws IvyScriptParserException
  {
    // The public entry point takes a fresh per-script import manager from the engine's import
    // manager; no type check happens here.
    return parseBasic(instruction, context, importManager.createForScript());
  }
  
  IIvyScriptInstruction parseBasic(
          String instruction, IIvyScriptContext context, 
          ScriptImportManager imprtManager) throws IvyScriptParserException
  {
    try
    {
      Reader reader = new StringReader(instruction);
      // The scanner reads the whole string through a StringReader; the parser receives the import
      // manager and the context's declared variables before parse, so names declared there are
      // known while parsing.
      Scanner scanner = new Scanner(reader);
      Parser parser = new Parser(scanner);
      parser.setParserConfig(imprtManager);
      parser.setDeclaredVariables(context);
      Symbol symbol = parser.parse();
      // The root instruction is the value of the symbol returned by parse.
      return (IIvyScriptInstruction) symbol.value;
    }
    catch (Exception ex)
    {
      // Exceptions are sorted into three cases: parser exceptions pass through unchanged, other
      // script exceptions are rewrapped with their message, and anything else is logged as a setup
      // failure and wrapped with a generic message.
      if (ex instanceof IvyScriptParserException)
      {
        throw (IvyScriptParserException)ex;
      }
      if (ex instanceof IvyScriptException)
      {
        // and other Parser exceptions
        throw IvyScriptParserException.createForOther(ex.getMessage(), ex);
      }
      LOGGER.error("IvyScript parser setup failed: ", ex);
      throw IvyScriptParserException.createForOther("Parse failed (parser/environment setup problem)", ex);  
    }
  }

  @Override
  public IIvyScriptInstruction parse(String instruction) throws IvyScriptParserException
  {
    return parse(instruction, new Context());
  }

  @Override
  public IIvyScriptInstruction parse(String instruction, IIvyScriptContext context) 
          throws IvyScriptParserException
  {
    return parse(instruction, context, null);
  }

  @Override
  public IIvyScriptInstruction parse(String instruction, IIvyScriptContext context, IIvyClass<?> returnType) 
          throws IvyScriptParserException
  {
    return parse(instruction, context, returnType, null);
  }
  
    @Override
    public IIvyScriptInstruction parse(String instruction,
            IIvyScriptContext context, IIvyClass<?> returnType,
            ScriptImportManager imprtManager)
            throws IvyScriptParserException
    {
        IIvyScriptInstruction parsedInstr;
        // A null import manager falls back to one created per script by parseBasic.
        if (imprtManager == null)
        {
            parsedInstr = parseBasic(instruction, context);
        }
        else
        {
            parsedInstr = parseBasic(instruction, context, imprtManager);
        }
        // The checker's errors are dropped here, so parse returns the tree even when semantic
        // errors were found; use check to fail on them.
        checkAndTypeInferenceInternal(instruction, parsedInstr, context, returnType);
        return parsedInstr;
    }

  @Override
  public IIvyScriptInstruction check(String instruction, IIvyScriptContext context, 
          IIvyClass<?> returnType) throws IvyScriptParserException
  {
    IIvyScriptInstruction parsedInstr = parseBasic(instruction, context);
    TypeChecker checker  = checkAndTypeInferenceInternal(instruction, parsedInstr, context, returnType);
    // The error count goes into the message, e.g. two errors give "Detected 2 semantic errors in
    // script", and the list itself travels with the exception.
    if (checker.getErrors().isEmpty())
    {
      return parsedInstr;
    }
    throw IvyScriptParserException.createForSemanticErrors("Detected " + checker.getErrors().size() + " semantic errors in script", checker.getErrors());
  }
  
  @Override
  public IIvyScriptEngine.AnalizationResult analyze(String instruction, IIvyScriptContext context, IIvyClass<?> returnType, TypeAnalyzer ... analysers) 
          throws IvyScriptParserException
  {
    IIvyScriptInstruction parsedInstr = parseBasic(instruction, context);
    // Unlike check, this returns the errors together with the tree rather than throwing; the
    // analysers are handed to the type checker.
    TypeChecker checker  = checkAndTypeInferenceInternal(instruction, parsedInstr, context, returnType, analysers);
    return new IIvyScriptEngine.AnalizationResult(parsedInstr, checker.getErrors());
  }
  
  private TypeChecker checkAndTypeInferenceInternal(String sourceCode,
          IIvyScriptInstruction instruction,
          IIvyScriptContext context,
          IIvyClass<?> returnType, TypeAnalyzer ... analysers
    )
  {
    // The context must be a Context instance, otherwise the cast throws ClassCastException; the
    // source text is given to the checker along with the repositories.
    TypeChecker checker = new TypeChecker(
            getClassRepository().getThreadLocalClassRepository(),
            functionRepository, 
            (Context)context, sourceCode, analysers);
    checker.check((Instruction)instruction, returnType);
    return checker;
  }

  @Override
  public IIvyClass<?> determineType(IIvyScriptInstruction instruction, IIvyScriptContext context)
  {
    // Checks with an empty source text and no expected return type, and returns the type the
    // checker infers for the instruction; any errors the checker collects are not reported.
    TypeChecker checker = new TypeChecker(
            getClassRepository().getThreadLocalClassRepository(),
            functionRepository, 
            (Context)context, "" /*no error handling by context*/);
    return checker.check((Instruction)instruction, null /*no return type context*/);
  }

  @Override
  public Object execute(String instruction) 
          throws IvyScriptParserException, IvyScriptRuntimeException
  {
    return execute(instruction, (IIvyScriptAborter)null);
  }

  @Override
  public IIvyScriptClassRepository getClassRepository()
  {
    return classRepository;
  }

  @Override
  public IIvyScriptFunctionRepository getFunctionRepository()
  {
    return functionRepository;
  }
  
  @Override
  public ImportManager getImportManager()
  {
    return importManager;
  }
  
  @Override
  public Object execute(IIvyScriptInstruction instruction, IIvyScriptContext context, IIvyScriptAborter aborter)
          throws IvyScriptRuntimeException
  {
    return executeInternal(instruction, context, aborter);
  }
  
  private Object executeInternal(
          IIvyScriptInstruction instruction, 
          IIvyScriptContext context, 
          IIvyScriptAborter aborter
          ) throws IvyScriptRuntimeException
  {
    // A new performer for each run takes the thread-local class repository, the aborter and the
    // current breakpoint manager, which may still be null.
    IvyScriptEnginePerformer performer = 
            new IvyScriptEnginePerformer(
              getClassRepository().getThreadLocalClassRepository(),
              functionRepository, aborter, breakpointManager);
    Object result = performer.execute(instruction, context);
    // A NullWrapper result, which is a null carrying a type, is turned back into plain null for
    // the caller.
    return (result instanceof NullWrapper) ? null : result;
  }

  /**
   * Goes on with the run that the resume data was kept for; the given result stands for the call
   * the run stopped at. Without an interpreter state no run is left, and the result is returned as
   * it is.
   */
  public Object resumeExecution(IvyScriptResumeData resumeData, Object result) throws IvyScriptRuntimeException
  {
    IvyScriptEnginePerformer.InterpreterState state = resumeData.getInterpreterState();
    if (state == null)
    {
      return result;
    }
    // Resumed runs are built with a null aborter and the same repositories as execute.
    IvyScriptEnginePerformer performer = 
            new IvyScriptEnginePerformer(
              getClassRepository().getThreadLocalClassRepository(),
              functionRepository, null, breakpointManager);
    Object value = performer.resume(state, result);
    return (value instanceof NullWrapper) ? null : value;
  }

  @Override
  public Object execute(String instruction, IIvyScriptContext context, IIvyScriptAborter aborter) 
          throws IvyScriptParserException, IvyScriptRuntimeException
  {
    // Parsing runs against a context produced by the context factory from the caller's context,
    // while execution uses the caller's context itself.
    IIvyScriptInstruction parsedInstruction = parse(instruction, IvyScriptContextFactory.createIvyScriptContext(context));
    return execute(parsedInstruction, context, aborter);
  }

  @Override
  public Object execute(String instruction, IIvyScriptAborter aborter) 
          throws IvyScriptParserException, IvyScriptRuntimeException
  {
    return execute(instruction, new Context(), aborter);
  }

  @Override
  public ScriptEngineConfiguration getConfiguration()
  {
    return engineConfig;
  }

  @Override
  public IIvyScriptBreakpointManager getBreakpointManager()
  {
    // Created on the first call and kept, so later performers share this one manager.
    if (breakpointManager == null)
    {
      breakpointManager = new IvyScriptBreakpointManager();
    }
    return breakpointManager;
  }

    @Override
    public IIvyScriptSearchService getSearchService()
    {
        // Returns a new search service bound to this engine on each call.
        return new IvyScriptSearchService(this);
    }

 

 
}
