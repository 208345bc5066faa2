/*
 * Static helpers the parser uses to turn a dotted name path into access instructions. A path is
 * first tested against the declared variables, then against imports and the class repository. The
 * longest leading run of names that resolves to a class, including nested classes, becomes a
 * static access, and the remaining names become a chain of field reads. extractClassName and
 * fetchInnerClassName share one ListIterator and leave it just after the last name that belongs to
 * the class.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.ImportManager;
import ch.veltavan.ivy.scripting.util.ImportManagerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

class ParserUtil
{
	private ParserUtil()
	{
	}
	
	/**
	 * Creates an instruction to access a (field of a) local variable or a static field.
	 * This function checks if the path is a local variable or static field
	 * and build the most specific instruction to do the access.
	 *
	 * @param path the path to the local variable or static field
	 * @return the instruction to access a (field of a) local variable or a static field
	 */
	static Instruction createGetter(ArrayList<PathElement> path, IIvyScriptContext declaredVariables, ImportManager importManager)
	{
		Instruction result;
		ListIterator<PathElement> pathIter;
		PathElement first = path.get(0);
		int start = first.position;
		// A declared variable wins over any class with the same name, so no static lookup is done.
		if (declaredVariables != null && declaredVariables.hasVariable(first.name)) {
			pathIter = null;
			result = null;
		} else {
			// check for static
			pathIter = path.listIterator();
			String className = extractClassName(pathIter, importManager);
			if (className != null) {
				// Step back to read the last class element for the end offset, then step forward
				// again so the loop below starts at the first field name. Example: if
				// java.lang.Integer resolves but java.lang.Integer.MAX_VALUE is not an inner
				// class, the static access covers java.lang.Integer and MAX_VALUE becomes one
				// field read.
				PathElement last = pathIter.previous();
				int end = last.position + last.name.length();
				pathIter.next();
	
				result = new InstructionStaticAccess(className, start, end);
			}
			else
			{
				result = null;
			}
		}
		if (result == null)
		{
			// extractClassName may have consumed elements, so iteration restarts at index 1, just
			// after the variable name.
			pathIter = path.listIterator(1);
			result = new InstructionGetVariable(first.name, start, start + first.name.length());
		}
		while (pathIter != null && pathIter.hasNext())
		{
			PathElement next = pathIter.next();
			// Every field instruction starts at the path's first position and ends after its own
			// name, so each node spans the whole prefix it reads.
			result = new InstructionGetField(result, next.name, start, next.position + next.name.length());
		}

		return result;
	}
	
	static String pathString(ArrayList<PathElement> path, ImportManager importManager)
	{
		ListIterator<PathElement> pathIter = path.listIterator();
		String className = extractClassName(pathIter, importManager);
		// The class name is returned only if it uses up the whole path; otherwise the names are
		// joined with dots as written.
		if (className != null && !pathIter.hasNext())
		{
			return className;
		}
		else
		{
			return pathStringSimple(path);
		}
	}
	
	static String pathStringSimple(ArrayList<PathElement> path)
	{
		StringBuilder sb = new StringBuilder();
		Iterator<PathElement> pathIter = path.iterator();
		// Requires a non-empty path; an empty one makes next() throw NoSuchElementException.
		sb.append(pathIter.next().name);
		while (pathIter.hasNext())
		{
			sb.append('.');
			sb.append(pathIter.next().name);
		}
		return sb.toString();
	}

	private static String extractClassName(ListIterator<PathElement> path, ImportManager importManager)
	{
		String className = path.next().name;
		// Names starting with # are never treated as class names.
		if (className.startsWith("#"))
		{
			return null;
		}
		
		IIvyScriptClassRepository classRepository = importManager.getClassRepository().getThreadLocalClassRepository();
		try
		{
			// A name found through the imports is taken as the class directly; an
			// ImportManagerException ends the search with no class.
			String expandedClassName = importManager.qualifiedClassNameOrNull(className);
			if (expandedClassName != null)
			{
				return fetchInnerClassName(expandedClassName, path, classRepository);
			}
		}
		catch (ImportManagerException ex)
		{
			/* ignore */ 
			return null;
		}
		
		// qualified class name?
		StringBuilder classNameBuilder = new StringBuilder(className);
		// Otherwise a qualified name is grown one element at a time, as in a, a.b, a.b.c, until
		// the repository knows it, the path runs out or a name starting with # appears.
		for (;;)
		{
			String currentClassName = classNameBuilder.toString();
			if (classRepository.hasIvyClass(currentClassName, currentClassName))
			{
				return fetchInnerClassName(currentClassName, path, classRepository);
			}
			if (!path.hasNext())
			{
				return null;
			}
			String next = path.next().name;
			if (next.startsWith("#"))
			{
				return null;
			}
			classNameBuilder.append('.');
			classNameBuilder.append(next);
		}
	}

	private static String fetchInnerClassName(String className, ListIterator<PathElement> path, IIvyScriptClassRepository classRepository)
	{
		String mostOuterClassName = className;
		while (path.hasNext())
		{
			String next = path.next().name;
			if (next.startsWith("#"))
			{
				// Stepping back leaves the iterator before the name that is not part of the class,
				// so the caller reads it next.
				path.previous();
				break;
			}
			String innerClassName = className + '.' + next;
			// Inner class lookups pass the outermost class name as the second argument.
			if (!classRepository.hasIvyClass(innerClassName, mostOuterClassName))
			{
				path.previous();
				break;
			}
			className = innerClassName;
		}
		return className;
	}

	static Instruction createVariableIncr(ArrayList<PathElement> path, int incr, boolean prefix)
	{
		Iterator<PathElement> iter = path.iterator();
		PathElement ident = iter.next();
		int start = ident.position;
		// A single name increments a local variable directly.
		if (!iter.hasNext())
		{
			return new InstructionIncrementVariable(ident.name, incr, prefix, start, start + ident.name.length());
		}
		Instruction getter = new InstructionGetVariable(ident.name, start, start + ident.name.length());
		ident = iter.next();
		// All names except the last become nested field reads, and the last is the field to
		// increment; for a.b.c this increments field c on the read of field b of variable a.
		while (iter.hasNext())
		{
			getter = new InstructionGetField(getter, ident.name, start, ident.position + ident.name.length());
			ident = iter.next();
		}
		return new InstructionIncrementField(getter, ident.name, incr, prefix, start, ident.position + ident.name.length());
	}
}
