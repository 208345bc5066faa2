/*
 * Ties parsing, type checking and execution of IvyScript together behind the engine interface.
 * Text goes through parseBasic, which runs the scanner and parser with an import manager and the
 * context's declared variables, and then through a TypeChecker that checks the tree and infers its
 * types. Execution hands a parsed instruction to a new IvyScriptEnginePerformer. Each checker and
 * performer is built per call from the thread-local view of the class repository and the engine's
 * own function repository. The many execute and parse overloads only fill in defaults (a new
 * Context, no return type, no aborter, the script import manager) and funnel into a few core
 * methods.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.ScriptEngineConfiguration;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointManager;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.function.IIvyScriptFunctionRepository;
import ch.veltavan.ivy.scripting.internal.breakpoint.IvyScriptBreakpointManager;
import ch.veltavan.ivy.scripting.internal.function.IvyFunctionRepository;
import ch.veltavan.ivy.scripting.internal.language.check.IvyScriptSearchService;
import ch.veltavan.ivy.scripting.internal.language.check.TypeChecker;
import ch.veltavan.ivy.scripting.language.IIvyScriptAborter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IIvyScriptSearchService;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.TypeAnalyzer;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.ImportManager;
import ch.veltavan.log.Logger;

import java.io.Reader;
import java.io.StringReader;

import java_cup.runtime.Symbol;

public class IvyScriptEngine implements IIvyScriptEngine
{
	private static final Logger LOGGER = Logger.getPackageLogger(IvyScriptEngine.class);
	private final ScriptEngineConfiguration fEngineConfig;
	private final IvyFunctionRepository functionRepository;
	private final IIvyScriptClassRepository classRepository;
	private final ImportManager importManager;
	/**
	 * Created lazily by getBreakpointManager; until that is called it stays null, and
	 * executeInternal passes null to the performer.
	 */
	private IvyScriptBreakpointManager breakpointManager;

	/**
	 * Constructs a new engine using a {@link ImportManager import manager}.
	 *
	 * @param globalFunctionRepository the global function repository. The engine internally will create a local function repository on top of it.
	 * @param classRepository the class repository to be used by the engine
	 * @param importManager the {@link ImportManager import manager} to be used by the engine 
	 */
	public IvyScriptEngine(ScriptEngineConfiguration engineConfig, IvyFunctionRepository globalFunctionRepository, IIvyScriptClassRepository classRepository, ImportManager importManager)
	{
		fEngineConfig = engineConfig;
		this.importManager = importManager;
		// The engine keeps its own IvyFunctionRepository built on top of the global one;
		// getFunctionRepository, every checker and every performer use this local one.
		this.functionRepository = new IvyFunctionRepository(globalFunctionRepository);
		this.classRepository = classRepository;
	}

	@Override
	public Object execute(IIvyScriptInstruction instruction) throws IvyScriptRuntimeException
	{
		// A fresh Context gives the instruction no caller variables, and no aborter is passed.
		return execute(instruction, new Context(), null);
	}

	@Override
	public Object execute(IIvyScriptInstruction instruction, IIvyScriptContext context) throws IvyScriptRuntimeException
	{
		return execute(instruction, context, null);
	}

	@Override
	public Object execute(String instruction, IIvyScriptContext context) throws IvyScriptParserException, IvyScriptRuntimeException
	{
		return execute(instruction, context, null);
	}
	
	public IIvyScriptInstruction parseBasic(String instruction, IIvyScriptContext context)throws IvyScriptParserException {
		// Each call derives a new ImportManager from the engine's one through createForScript and
		// hands it to the parser.
		return parseBasic(instruction, context, ImportManager.createForScript(importManager));
	}


	IIvyScriptInstruction parseBasic(String instruction, IIvyScriptContext context, ImportManager imprtManager) throws IvyScriptParserException {
		try
		{
			Reader reader = new StringReader(instruction);
			Scanner scanner = new Scanner(reader);
			Parser parser = new Parser(scanner);
			parser.setParserConfig(imprtManager);
			// Both setters must run before parse(), which reads the whole input and returns the
			// root symbol.
			parser.setDeclaredVariables(context);
			Symbol symbol = parser.parse();            
			// The root symbol's value is the parsed instruction; if it is anything else, the cast
			// throws ClassCastException, which the catch below logs and wraps.
			return (IIvyScriptInstruction)symbol.value;
		}
		catch (Exception ex)
		{
			// Parser exceptions pass through unchanged, other script exceptions are rewrapped as
			// parser exceptions keeping their message, and anything else, such as setup faults or
			// the cast above, is logged and rewrapped with a generic message.
			if (ex instanceof IvyScriptParserException)
				throw (IvyScriptParserException)ex;
			if (ex instanceof IvyScriptException)
				throw IvyScriptParserException.createForOther(ex.getMessage(),ex);
			LOGGER.error("IvyScript parser setup failed: ", ex);
			throw IvyScriptParserException.createForOther("Parse failed (parser/environment setup problem)", ex);//$NON-NLS-1$ 
		}
	}


	@Override
	public IIvyScriptInstruction parse(String instruction) throws IvyScriptParserException
	{
		return parse(instruction, new Context());
	}

	@Override
	public IIvyScriptInstruction parse(String instruction, IIvyScriptContext context) throws IvyScriptParserException
	{
		return parse(instruction, context, null);
	}
	
	@Override
	public IIvyScriptInstruction parse(String instruction, IIvyScriptContext context, IIvyClass<?> returnType) throws IvyScriptParserException
	{
		return parse(instruction, context, returnType, null);
	}	

	@Override
	public IIvyScriptInstruction parse(String instruction, IIvyScriptContext context, IIvyClass<?> returnType, ImportManager imprtManager) throws IvyScriptParserException
	{
		IIvyScriptInstruction parsedInstr;
		// Null selects the default, a script import manager derived from the engine's one.
		if (imprtManager == null) {
			parsedInstr = parseBasic(instruction, context);
		} else {
			parsedInstr = parseBasic(instruction, context, imprtManager);
		}
		// parse ignores the errors the checker collected and returns the instruction anyway;
		// check, by contrast, throws when any were found.
		checkAndTypeInferenceInternal(instruction, parsedInstr, context, returnType);
		return parsedInstr;
	}
	
	@Override
	public IIvyScriptInstruction check(String instruction, IIvyScriptContext context, IIvyClass<?> returnType) throws IvyScriptParserException
	{
		IIvyScriptInstruction parsedInstr = parseBasic(instruction, context);
		TypeChecker checker = checkAndTypeInferenceInternal(instruction, parsedInstr, context, returnType);
		// For example, two recorded errors produce a parser exception with the message "Detected 2
		// semantic errors in script" and the error list attached.
		if (checker.getErrors().isEmpty())
			return parsedInstr;
		throw IvyScriptParserException.createForSemanticErrors("Detected " + checker.getErrors().size() + " semantic errors in script", checker.getErrors()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public AnalizationResult analyze(String instruction, IIvyScriptContext context, IIvyClass<?> returnType, TypeAnalyzer... analysers) throws IvyScriptParserException
	{
		IIvyScriptInstruction parsedInstr = parseBasic(instruction, context);
		TypeChecker checker = checkAndTypeInferenceInternal(instruction, parsedInstr, context, returnType, analysers);
		// Unlike check, errors are returned together with the instruction instead of thrown, and
		// the extra analysers are passed into the checker.
		return new AnalizationResult(parsedInstr, checker.getErrors());
	}	
	
	private TypeChecker checkAndTypeInferenceInternal(String sourceCode, IIvyScriptInstruction instruction, IIvyScriptContext context, IIvyClass<?> returnType, TypeAnalyzer... analysers)
	{
		// The casts require the context to be a Context and the instruction an Instruction; any
		// other implementation of these interfaces fails with ClassCastException. The source text
		// is passed to the checker alongside the tree.
		TypeChecker checker = new TypeChecker(getClassRepository().getThreadLocalClassRepository(), this.functionRepository, (Context)context, sourceCode, analysers);
		checker.check((Instruction)instruction, returnType);
		return checker;
	}

	@Override
	public IIvyClass<?> determineType(IIvyScriptInstruction instruction, IIvyScriptContext context) {
		// No source text is available here, so an empty string is passed; the result is the type
		// the checker computes for the instruction with no expected return type.
		TypeChecker checker = new TypeChecker(getClassRepository().getThreadLocalClassRepository(), this.functionRepository, (Context)context, "");
		return checker.check((Instruction)instruction, null);
	}

	@Override
	public Object execute(String instruction) throws IvyScriptParserException, IvyScriptRuntimeException
	{
		return execute(instruction, (IIvyScriptAborter)null);
	}

	@Override
	public IIvyScriptClassRepository getClassRepository() {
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
	public Object execute(IIvyScriptInstruction instruction, IIvyScriptContext context, IIvyScriptAborter aborter) throws IvyScriptRuntimeException
	{
		return executeInternal(instruction, context, aborter);
	}

	private Object executeInternal(IIvyScriptInstruction instruction, IIvyScriptContext context, IIvyScriptAborter aborter) throws IvyScriptRuntimeException
	{
		// A new performer is built for each execution from the thread-local class repository, the
		// local function repository, the aborter (which may be null) and the current value of the
		// breakpoint manager field.
		IvyScriptEnginePerformer performer = new IvyScriptEnginePerformer(getClassRepository().getThreadLocalClassRepository(), this.functionRepository, aborter, this.breakpointManager);
		Object result = performer.execute(instruction, context);
		// A NullWrapper result stands for a null value and is turned into a plain null for
		// callers.
		return (result instanceof NullWrapper) ? null : result;
	}

	@Override
	public Object execute(String instruction, IIvyScriptContext context, IIvyScriptAborter aborter) throws IvyScriptParserException, IvyScriptRuntimeException
	{
		// parse and execute instruction with supplied context and aborter
		IIvyScriptInstruction parsedInstruction = parse(instruction, IvyScriptContextFactory.createIvyScriptContext(context));
		return execute(parsedInstruction, context, aborter);
	}

	@Override
	public Object execute(String instruction, IIvyScriptAborter aborter) throws IvyScriptParserException, IvyScriptRuntimeException
	{
		return execute(instruction, new Context(), aborter);
	}

	@Override
	public ScriptEngineConfiguration getConfiguration() {
		return fEngineConfig;
	}

	@Override
	public IIvyScriptBreakpointManager getBreakpointManager()
	{
		// Once created, the same manager is returned on every later call and is the one handed to
		// each performer.
		if (this.breakpointManager == null)
		{
			this.breakpointManager = new IvyScriptBreakpointManager();
		}
		return this.breakpointManager;
	}

	@Override
	public IIvyScriptSearchService getSearchService()
	{
		// A new search service bound to this engine is created on every call.
		return new IvyScriptSearchService(this);
	}
}
