package ch.veltavan.ivy.scripting.exceptions.compiler;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;

import java.util.Collections;
import java.util.List;

public class IvyScriptParserException extends IvyScriptException {

private static final long serialVersionUID = -30586287946931674L;

/**
 * List of syntax errors
 */
private List<SyntaxError> syntaxErrors;

/**
 * List of errors which have not been caught
 * during syntax parsing
 */
private List<IvyScriptRuntimeException> semanticErrors;

/**
 * Creates new parser exception with user message
 * @param message
 */
private IvyScriptParserException(String message) {	
	// Constructors are private, so instances come only from the factories below. Each factory sets
	// the list it does not use to an empty list.
	super(message);
}

/**
 * Creates new parser exception with user message
 * and another cause
 * @param message
 * @param cause
 */
private IvyScriptParserException(String message, Throwable cause) {
	super(message, cause);
}

/**
 * Creates parser exception for a user message 
 * and an array of syntax errors
 * @param message
 * @param syntaxErrors
 */
static public IvyScriptParserException createForSyntaxErrors(String message, List<SyntaxError> syntaxErrors) {
	IvyScriptParserException exception = new IvyScriptParserException(message);
	exception.semanticErrors = Collections.emptyList();
	// The list is kept as given. It must not be null, because hasSyntaxErrors and getMessage call
	// size() on it.
	exception.syntaxErrors = syntaxErrors;
	return exception;
}

/**
 * Creates parser exception for a user message 
 * and an array of semantic errors
 * @param message
 * @param runtimeErrors
 */
static public IvyScriptParserException createForSemanticErrors(String message, List<IvyScriptRuntimeException> runtimeErrors) {
	IvyScriptParserException exception = new IvyScriptParserException(message);
	// The list must not be null, because hasSemanticErrors and getMessage call size() on it.
	exception.semanticErrors = runtimeErrors;
	exception.syntaxErrors = Collections.emptyList();
	return exception;
}

/**
 * Creates parser exception for a user message 
 * and another cause
 * @param message
 * @param cause
 */

static public IvyScriptParserException createForOther(String message, Throwable cause) {
	// Only this factory passes a cause to the superclass; both error lists stay empty.
	IvyScriptParserException exception = new IvyScriptParserException(message, cause);
	exception.semanticErrors = Collections.emptyList();
	exception.syntaxErrors = Collections.emptyList();
	return exception;
}


/**
 * Has parser exception syntax errors?
 * @return true if syntax errors exist
 */
public boolean hasSyntaxErrors() {
	if ( syntaxErrors.size() > 0 ) return true;
	return false;
}

/**
 * Gets array of syntax errors
 * @return error array
 */
public SyntaxError [] getSyntaxErrors() {
	// A new array is built on each call, so changing it leaves the stored list untouched.
	return syntaxErrors.toArray( new SyntaxError[syntaxErrors.size()] );
}

/**
* Has parser exception semantic errors?
* @return true if semantic errors exist
*/
public boolean hasSemanticErrors() {
	if ( semanticErrors.size() > 0 ) return true;
	return false;
}

/**
 * Gets array of semantic errors
 * @return error array
 */
public IvyScriptRuntimeException[] getSemanticErrors() {
	return semanticErrors.toArray( new IvyScriptRuntimeException[semanticErrors.size()] );
}

/**
* Has parser another error as cause?
* @return true if another cause exists
*/
public boolean hasOtherCause() {
	// Through the constructors, only createForOther sets a cause, so instances from the other
	// factories report false.
	if ( getCause() != null ) return true;
	return false;	
}

/**
 * Override getMessage() to print an accurate error list
 */
@Override
public String getMessage() {
	// Adds one line per error after the base message. Example: base "Parse failed" and a syntax
	// error with positions 3 and 7 and text "x" give "Parse failed\nLine 3 Column 7 x". A null
	// base message is appended as "null".
	StringBuilder builder = new StringBuilder(1000);
	builder.append(super.getMessage());
	if (hasSyntaxErrors()) {
		for ( SyntaxError error : syntaxErrors ) {
			builder.append('\n');
			builder.append("Line ");
			builder.append(error.getStartPosition());
			builder.append(" Column ");
			builder.append(error.getEndPosition());
			builder.append(' ');
			builder.append(error.getMessage());
		}
	}
	if (hasSemanticErrors()) {
		for ( IvyScriptRuntimeException error : semanticErrors ) {
			builder.append('\n');
			builder.append("Line ");
			// Each semantic error must carry an instruction, because getInstruction() is used here
			// without a null check.
			builder.append(error.getInstruction().getStartPosition());
			builder.append(" Column ");
			builder.append(error.getInstruction().getEndPosition());
			builder.append(' ');
			builder.append(error.getSemanticErrorMessage());
		}
	}
	return builder.toString();
}

}
