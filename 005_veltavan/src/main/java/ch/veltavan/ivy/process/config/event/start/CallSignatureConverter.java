/*
 * Builds the typed param and result variables that scripts of a callable start see, by turning a
 * call signature's input or output parameter list into a tuple class from the script class
 * repository. Both public methods share toTupleType and differ only in the parameter list they
 * read and the process variable name they use. Both attach the same help context. Parameters that
 * are incomplete or whose type the repository cannot resolve are dropped, so the tuple can have
 * fewer fields than the signature.
 */
package ch.veltavan.ivy.process.config.event.start;

import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CallSignatureConverter
{
  private final CallSignature signature;
  private final IIvyScriptClassRepository repo;
  private final IvyScriptProcessVariableHelp.HelpContext helpContext;

  public CallSignatureConverter(CallSignature signature, IIvyScriptClassRepository repo, IvyScriptProcessVariableHelp.HelpContext helpContext)
  {
    this.signature = signature;
    this.repo = repo;
    this.helpContext = helpContext;
  }

  public Variable toParamVariable()
  {
    var paramType = toTupleType(signature.getInputParameters());
    return Variable.create(IvyScriptProcessVariables.PARAM.getVariableName(), paramType)
            .withHelpContext(helpContext)
            .toVariable();
  }

  public Variable toResultVariable()
  {
    var paramType = toTupleType(signature.getOutputParameters());
    return Variable.create(IvyScriptProcessVariables.RESULT.getVariableName(), paramType)
            .withHelpContext(helpContext)
            .toVariable();
  }

  private IIvyClass<Tuple> toTupleType(List<VariableDesc> variables)
  {
    List<MetaType<?>> types = new LinkedList<>();
    List<String> names = new LinkedList<>();
    List<String> descriptions = new LinkedList<>();
    // Fills three parallel lists that must stay index-aligned: each parameter is added to all
    // three or to none, so tuple field i gets type i, name i and description i.
    for (var var : variables)
    {
      if (var.isComplete())
      {
        var type = repo.getIvyClassForName(var.getType().getName());
        if (type != null)
        {
          types.add(type.getMetaType());
          names.add(var.getName());
          var info = var.getInfo();
          var description = info.getDescription();
          // A blank description falls back to the parameter name, e.g. a parameter orderId with no
          // description gets the description orderId.
          if (StringUtils.isBlank(description))
          {
            description = var.getName();
          }
          descriptions.add(description);
        }
      }
    }
    // With no usable parameters, the three arrays are empty and still go to tupleOf.
    MetaType.MetaTypeTuple meta = MetaType.tupleOf(
            types.toArray(i -> new MetaType<?>[i]),
            names.toArray(i -> new String[i]),
            descriptions.toArray(i -> new String[i]));
    return repo.getIvyClassForMetaType(meta);
  }

}
