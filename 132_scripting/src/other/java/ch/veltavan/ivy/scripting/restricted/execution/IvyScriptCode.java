package ch.veltavan.ivy.scripting.restricted.execution;

import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a reusable and thread-safe data object for SMD expressions and scripts.<br>
 * The script will be parsed lazily by the script engine once needed and be cached on success for later reuse.
 */
public class IvyScriptCode
{

  /**
   * Shared blank instance. isEmpty is true for it, so the executor never parses it.
   */
  public static final IvyScriptCode EMPTY = new IvyScriptCode("");

  /**
   * Parsed lazily; volatile for the double-checked locking in
   * {@link #getOrParseInstruction(IIvyScriptEngine, IIvyScriptContext)}.
   */
  private volatile IIvyScriptInstruction instruction;
  private String script;

  public IvyScriptCode(String rawScript)
  {
    script = rawScript;
  }

  IIvyScriptInstruction getOrParseInstruction(IIvyScriptEngine engine, IIvyScriptContext context) throws IvyScriptParserException
  {
    // Double-checked locking. The volatile field is read once into a local so the fast path avoids
    // the lock.
    IIvyScriptInstruction result = instruction;
    if (result == null)
    {
      synchronized (this)
      {
        result = instruction;
        if (result == null)
        {
          // Parsed once, in a context created from the first caller's context. Later callers reuse
          // this instruction with their own contexts. If parsing throws, nothing is cached and the
          // next call tries again.
          result = engine.parse(script, IvyScriptContextFactory.createIvyScriptContext(context));
          instruction = result;
        }
      }
    }
    return result;
  }

  public String getScript()
  {
    return script;
  }

  public boolean isEmpty()
  {
    return StringUtils.isBlank(script);
  }

  public boolean isNotEmpty()
  {
    return !isEmpty();
  }

  @Override
  public boolean equals(Object object)
  {
    if (this == object)
    {
      return true;
    }
    if (object == null)
    {
      return false;
    }
    if (object.getClass() != getClass())
    {
      return false;
    }
    IvyScriptCode other = (IvyScriptCode) object;
    // Equality and hash use only the script text, not the parse state. The script must not be null
    // for these methods.
    return script.equals(other.script);
  }

  @Override
  public int hashCode()
  {
    return script.hashCode();
  }

  @Override
  public String toString()
  {
    return "IvyScriptCode [script='" + script + "', instruction=" + instruction + "]";
  }

}
