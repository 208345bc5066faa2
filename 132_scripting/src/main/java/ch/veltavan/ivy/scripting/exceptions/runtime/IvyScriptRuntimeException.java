package ch.veltavan.ivy.scripting.exceptions.runtime;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptCodeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

/**
 * An exception thrown while executing a script.
 */
@SuppressWarnings("nls")
public class IvyScriptRuntimeException extends IvyScriptCodeException
{
  
  private static final long serialVersionUID = 5169238970739053192L;

  private IIvyScriptInstruction fInstruction;

  private IIvyScriptInstruction fBlockInstruction;

  public IvyScriptRuntimeException(Throwable cause, IIvyScriptInstruction instruction)
  {
    super("IvyScript Runtime Exception in", cause);
    this.fInstruction = instruction;

  }

  public IIvyScriptInstruction getInstruction()
  {
    return fInstruction;
  }
  
  /**
   * Sets the instruction which was responsible for this runtime error if no instruction
   * was set so far.
   */
  public void setInstruction(IIvyScriptInstruction instruction)
  {
     // The first value wins: later calls leave a set instruction untouched, so the earliest
     // recorded instruction is the one reported.
     if (fInstruction == null)
     {
        fInstruction = instruction;
     }
  }
  
  /**
   * Sets the instruction of a block in which the instruction is executed
   * if the block wasn't set so far.
   */
  public void setBlockInstruction(IIvyScriptInstruction blockInstruction)
  {
    
    // The first value wins here too; later blocks do not replace it.
    if (fBlockInstruction == null)
    {
      fBlockInstruction = blockInstruction;
    }
  }

  @Override
  public String getMessage()
  {
    StringBuilder result = new StringBuilder();
    result.append(super.getMessage());
    dumpInstruction(result);
    return result.toString();
  }


  /**
   * Prefers the cause's message over the fixed base text. If the cause's message is null,
   * StringBuilder appends the text "null".
   */
  public String getSemanticErrorMessage()
  {
    StringBuilder result = new StringBuilder();
    if (getCause() != null)
    {
      result.append(getCause().getMessage());
    }
    else
    {
      result.append(super.getMessage());
    }
    dumpInstruction(result);
    return result.toString();
  }

  private void dumpInstruction(StringBuilder result)
  {
    if (fInstruction != null)
    {
      result.append("\n\tInstruction:\n\t\t");
      // Indents every line of a multi-line instruction under its heading, e.g. "a\nb" becomes
      // "a\n\t\tb".
      result.append(fInstruction.toString().replace("\n", "\n\t\t"));
    }
    
    if (fBlockInstruction != null)
    {
      result.append("\n\tBlock:\n\t\t");
      result.append(fBlockInstruction.toString().replace("\n", "\n\t\t"));
    }
  }

}
