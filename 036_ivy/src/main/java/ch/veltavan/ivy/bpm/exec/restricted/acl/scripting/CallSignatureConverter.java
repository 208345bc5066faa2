/*
 * Turns a call signature's input or output parameters into IvyScript that declares the param or
 * result variable with an anonymous tuple type. The two package-level entry points choose the
 * parameter list and the variable, then pass them to one private helper. That helper builds the
 * statement from the tuple type text, a space, the variable name and a semicolon.
 */
package ch.veltavan.ivy.bpm.exec.restricted.acl.scripting;

import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import java.util.List;

class CallSignatureConverter
{

  static IvyScriptCode toParamVariableDeclarationScript(CallSignature signature)
  {
    return toVariableDeclarationScript(IvyScriptProcessVariables.PARAM, signature.getInputParameters());
  }
  
  static IvyScriptCode toResultVariableDeclarationScript(CallSignature signature)
  {
    return toVariableDeclarationScript(IvyScriptProcessVariables.RESULT, signature.getOutputParameters());
  }
  
  private static IvyScriptCode toVariableDeclarationScript(IvyScriptProcessVariables variable, 
          List<VariableDesc> tupleFields)
  {
    StringBuilder builder = new StringBuilder();
    // The tuple type comes first, so the statement reads "<fields> name;" with the name taken from
    // the given process variable.
    builder.append(CallSignatureConverter.toTupleTypeDeclaration(tupleFields).getScript());
    builder.append(' ');
    builder.append(variable.getVariableName());
    builder.append(";");
    return new IvyScriptCode(builder.toString());
  }
  
  /**
   * Fields (String a, Number b) give "<String a,Number b>". An empty list gives "<>".
   */
  public static IvyScriptCode toTupleTypeDeclaration(List<VariableDesc> tupleFields)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("<");
    boolean isFirst = true;
    for(VariableDesc tupleField : tupleFields)
    {
      // The comma goes before every field except the first, so there is never a trailing
      // separator.
      if(!isFirst)
      {
        builder.append(",");
      }
      isFirst = false;
      builder.append(tupleField.getType());
      builder.append(" ");
      builder.append(tupleField.getName());
    }
    builder.append(">");
    return new IvyScriptCode(builder.toString());
  }

}
