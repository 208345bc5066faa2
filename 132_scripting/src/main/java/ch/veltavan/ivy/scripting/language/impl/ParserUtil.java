/*
 * Turns parsed dotted paths (lists of PathElement, each holding a name and a source offset) into
 * interpreter instructions and display strings. createGetter and pathString share
 * extractClassName. It walks a ListIterator over the path, resolves leading elements to a class
 * name through the import manager and class repository, and leaves the iterator just after the
 * last element it consumed. The remaining elements become field accesses. Names starting with "#"
 * are never read as classes.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.imprt.ImportManagerException;
import ch.veltavan.ivy.scripting.imprt.ScriptImportManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

class ParserUtil
{
  private ParserUtil()
  {
    // do not instantiate
  }
  
  /**
   * Requires a non-empty path. If the first element is a declared variable, class lookup is
   * skipped. Each following element wraps the result in a field get whose range starts at the
   * first element: for a.b, with a at 0 and b at 2, the result is GetField(GetVariable(a, 0..1),
   * b, 0..3).
   */
  static Instruction createGetter(ArrayList<PathElement> path, IIvyScriptContext declaredVariables, ScriptImportManager importManager)
  {
    Instruction result = null;
    ListIterator<PathElement> pathIter = null;
    PathElement first = path.get(0);
    int start = first.position;
    if (declaredVariables == null || declaredVariables.hasVariable(first.name) == false)
    {
      pathIter = path.listIterator();
      String className = extractClassName(pathIter, importManager);
      if (className != null)
      {
        // Steps back to read the last element extractClassName consumed, for the end offset, then
        // steps forward again so field accesses resume after it.
        PathElement last = pathIter.previous();
        int end = last.position + last.name.length();
        pathIter.next();
        result = new InstructionStaticAccess(className, start, end);
      }
    }
    if (result == null)
    {
      // Needs a fresh iterator from index 1, because a failed class lookup may already have moved
      // the old one past elements that must now become fields.
      pathIter = path.listIterator(1);
      result = new InstructionGetVariable(first.name, start, start+first.name.length());
    }
    while (pathIter != null && pathIter.hasNext())
    {
      PathElement next = pathIter.next();
      result = new InstructionGetField(result, next.name, start, next.position + next.name.length());
    }
    return result;
  }

  /**
   * Returns the resolved class name only when the whole path names a class, so a lone imported Foo
   * yields its qualified name. A path with trailing members, or with no class, is joined from its
   * raw names.
   */
  static String pathString(ArrayList<PathElement> path, ScriptImportManager importManager)
  {
    ListIterator<PathElement> pathIter = path.listIterator();
    String className = extractClassName(pathIter, importManager);
    if (className != null && pathIter.hasNext() == false)
    {
      return className;
    }
    return pathStringSimple(path);
  }

  /**
   * Joins names with dots; an empty path throws NoSuchElementException from the first next().
   */
  static String pathStringSimple(ArrayList<PathElement> path)
  {
    StringBuilder sb = new StringBuilder();
    Iterator<PathElement> pathIter = path.iterator();
    sb.append(pathIter.next().name);
    while (pathIter.hasNext())
    {
      sb.append('.');
      sb.append(pathIter.next().name);
    }
    return sb.toString();
  }

  private static String extractClassName(ListIterator<PathElement> path, ScriptImportManager importManager)
  {
    // First, we try to expand class names, this will work for classes where a type import is defined at the beginning of a script (e.g import org.acme.MyClass)
    // Second, we append the following path elements until we reach a known class (e.g. some.very.deep.path.Class)
    // Inner classes following the found class are consumed as well.
    // If no class could be found, null is returned -> then the caller adds an InstructionGetVariable
    String className = path.next().name;
    // A "#" name ends lookup at once, so the caller treats the path as a variable.
    if (className.startsWith("#"))
    {
      return null;
    }
    IIvyScriptClassRepository classRepository = importManager.getClassRepository().getThreadLocalClassRepository();
    try
    {
      // Imported simple names resolve in one step; an ImportManagerException means the name is not
      // a class.
      String expandedClassName = importManager.qualifiedClassNameOrNull(className);
      if (expandedClassName != null)
      {
        return fetchInnerClassName(expandedClassName, path, classRepository);
      }
    }
    catch (ImportManagerException ex)
    {
      return null; // not a real class, but a variable
    }
    // ClassName found?
    StringBuilder classNameBuilder = new StringBuilder(className);
    // Otherwise grows the dotted name one element at a time until the repository knows it, e.g.
    // some, some.deep, some.deep.Class, and gives up at the path's end or at a "#" element.
    while (true)
    {
      String currentClassName = classNameBuilder.toString();
      // Each candidate here is passed as its own outermost class.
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

  /** a class was found, maybe there is some inner class to get. fetch it, it will also consume the `path` */
  private static String fetchInnerClassName(String className, ListIterator<PathElement> path, IIvyScriptClassRepository classRepository)
  {
    // mostOuterClassName stays fixed as the lookup base for every nested candidate.
    String mostOuterClassName = className;
    while (path.hasNext())
    {
      String next = path.next().name;
      if (next.startsWith("#"))
      {
        // Stepping back leaves the rejected element unread so the caller turns it into a field
        // access. For Outer.Inner.x, where only Outer.Inner is a known class, Inner is consumed
        // and x is left.
        path.previous();
        break;
      }

      String innerClassName = className + "." + next;
      if (!classRepository.hasIvyClass(innerClassName, mostOuterClassName))
      {
        path.previous();
        break;
      }
      className = innerClassName;
    }
    return className;
  }
  
  /**
   * Requires a non-empty path. A single element increments a variable. Otherwise, all elements but
   * the last form a getter chain and the last names the field to increment, e.g. a.b.c gives
   * IncrementField(GetField(GetVariable(a), b), c).
   */
  static Instruction createVariableIncr(ArrayList<PathElement> path, int incr, boolean prefix)
  {
    Iterator<PathElement> iter = path.iterator();
    PathElement ident = iter.next();
    int start = ident.position;
    if (!iter.hasNext())
    {
      return new InstructionIncrementVariable(ident.name, incr, prefix, start, start + ident.name.length());
    }
    
    Instruction getter = new InstructionGetVariable(ident.name, start, start + ident.name.length());
    ident = iter.next();
    while (iter.hasNext())
    {
      getter = new InstructionGetField(getter, ident.name, start, ident.position + ident.name.length());
      ident = iter.next();
    }
    return new InstructionIncrementField(getter, ident.name, incr, prefix, start, ident.position + ident.name.length());
  }
}
