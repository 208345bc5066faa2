/*
 * Holds the template, the engine and one script context created from the base context, for a
 * single expansion or validation pass.
 */
package ch.veltavan.ivy.scripting.expander.impl;

import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;

class MacroContext {
	
	public final IIvyScriptContext context;
	public final IIvyScriptEngine engine;
	public final String template;

	public MacroContext(String template, IIvyScriptContext baseContext, IIvyScriptEngine engine) {
		this.context = IvyScriptContextFactory.createIvyScriptContext(baseContext);
		this.engine = engine;
		this.template = template;
	}
	
	/**
	 * Parses against a new context created from the shared one but executes against the shared
	 * context itself, so variables a script sets stay visible to later scripts of the same pass.
	 */
	public final Object executeScript(String rawScript) throws IvyScriptRuntimeException, IvyScriptParserException {
		IIvyScriptInstruction instruction = engine.parse(rawScript, IvyScriptContextFactory.createIvyScriptContext(context));
		return engine.execute(instruction, context);
	}
}
