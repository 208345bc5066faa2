package ch.veltavan.ivy.richdialog.config.internal.descriptor;

import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.InterfaceMethod;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.MethodParameter;

import java.util.ArrayList;
import java.util.List;

/** Read/Write description of the method in the rich dialog interface. */
public class RdMethodDesc extends RdInterfacePart implements IRdMethodDesc
{

  /** Data of this method description. */
  private InterfaceMethod fData;
  /** If this is a start method descriptor. */
  private boolean fIsStartMethod;

  /**
   * Creates a method description for the specified method.
   * @param _descrChanger Descriptor to acess and to change the descriptor (shared by all interface parts), can be null if only a read only descriptor is requested.
   * @param _method Method to create descriptor for, must not be null.
   * @param _isStartMethod If this is a start method descriptor.
   * @return the method descriptor
   */
  public static IRdMethodDesc create(IRichDialogDescriptorChanger _descrChanger, InterfaceMethod _method, boolean _isStartMethod)
  {
    // The changer alone decides mutability: with null the descriptor is read-only and every setter
    // fails in assertWritable.
    return (_descrChanger==null) ? new RdMethodDesc(_method, _isStartMethod) : new RdMethodDesc(_descrChanger, _method, _isStartMethod);
  }

  /**
   * Constructor for a read only descriptor.
   * @param _method Method to create descriptor for, must not be null.
   * @param _isStartMethod If this is a start method descriptor.
   */
  private RdMethodDesc(InterfaceMethod _method, boolean _isStartMethod)
  {
    super(null);
    assert (_method!=null) : "Parameter method must not be null";
    fData = _method;
    fIsStartMethod = _isStartMethod;
  }

  /**
   * Constructor for a read/write descriptor.
   * @param _descrChanger Descriptor to acess and to change the descriptor (shared by all interface parts), must not be null.
   * @param _method Method to create descriptor for, must not be null.
   * @param _isStartMethod If this is a start method descriptor.
   */
  private RdMethodDesc(IRichDialogDescriptorChanger _descrChanger, InterfaceMethod _method, boolean _isStartMethod)
  {
    super(_descrChanger);
    assert (_descrChanger!=null) : "Parameter descrChanger must not be null for read/write instance";
    assert (_method!=null) : "Parameter method must not be null";
    fData = _method;
    fIsStartMethod = _isStartMethod;
  }

  @Override
  public String getDescription()
  {
    return fData.getDescription();
  }

  @Override
  public void setDescription(String _description)
  {
    this.assertWritable();
    assert (_description!=null) : "Parameter description must not be null";
    fData.setDescription(_description);
    this.setChanged(this);
  }

  @Override
  public String getName()
  {
    return fData.getName();
  }

  @Override
  public void setName(String _name)
  {
    this.assertWritable();
    assert (_name!=null) : "Parameter name must not be null";
    fData.setName(_name);
    this.setChanged(this);
  }

  @Override
  public IRdMethodParameterDesc addInputParameter(String _paramName, String _paramType, String _paramDescription, int _pos)
  {
    this.assertWritable();
    assert (_paramName!=null) : "Parameter paramName must not be null";
    assert (_paramType!=null) : "Parameter paramType must not be null";
    // A null description is stored as an empty string, so parameters added here never carry a null
    // description.
    _paramDescription = (_paramDescription!=null) ? _paramDescription : "";
    // The changer is non-null here because assertWritable has already passed.
    MethodParameter param = this.getDescriptorChanger().getObjectFactory().createMethodParameter();
    param.setName(_paramName);
    param.setParameterType(_paramType);
    param.setDescription(_paramDescription);
    // The position is clamped into [0, size]; with 2 parameters, -3 becomes 0 and 7 becomes 2,
    // which appends at the end.
    if (_pos<0)
    {
      _pos = 0;
    }
    if (_pos>=this.fData.getInputParameters().size())
    {
      _pos = this.fData.getInputParameters().size();
    }
    this.fData.getInputParameters().add(_pos,param);
    this.setChanged(this);
    return RdMethodParameterDesc.create(this.getDescriptorChanger(), param);
  }

  @Override
  public IRdMethodParameterDesc addOutputParameter(String _paramName, String _paramType, String _paramDescription, int _pos)
  {
    this.assertWritable();
    assert (_paramName!=null) : "Parameter paramName must not be null";
    assert (_paramType!=null) : "Parameter paramType must not be null";
    // For non-start methods at most one output parameter at position 0 is allowed; start methods
    // may have several. These are assertions only, so with assertions disabled a further output is
    // still appended.
    assert (isStartMethod() || _pos==0) : "Only one output parameter can be set so far";
    assert (isStartMethod()||(fData.getOutputParameters()==null)||(fData.getOutputParameters().size()==0)) : "There is already a output paramter defined";
    _paramDescription = (_paramDescription!=null) ? _paramDescription : "";
    MethodParameter param = this.getDescriptorChanger().getObjectFactory().createMethodParameter();
    param.setName(_paramName);
    param.setParameterType(_paramType);
    param.setDescription(_paramDescription);
    // Outputs are always appended, so _pos has no effect on where the parameter ends up.
    this.fData.getOutputParameters().add(param);
    this.setChanged(this);
    return RdMethodParameterDesc.create(this.getDescriptorChanger(), param);
  }

  @Override
  public IRdMethodParameterDesc getInputParameterDescriptor(String _paramName)
  {
    // Returns a new wrapper around the first parameter whose name matches exactly and
    // case-sensitively, or null if none matches.
    return findMethodParameter(fData.getInputParameters(), _paramName);
  }

  /**
   * Finds the method parameter with the specified name in the list of method parameters.
   * @param parameterList list of method parameters, must not be null.
   * @param _paramName name of the method parameter to lookup, must not be null.
   * @return the found parameter description or null if no parameter with the name can be found.
   */
  private IRdMethodParameterDesc findMethodParameter(List<MethodParameter> parameterList, String _paramName)
  {
    assert (_paramName!=null) : "Parameter paramName must not be null";
    for (MethodParameter param : parameterList)
    {
      // Calling equals on the argument keeps a parameter with a null name from throwing.
      if (_paramName.equals(param.getName()))
      {
        return RdMethodParameterDesc.create(this.getDescriptorChanger(), param);
      }
    }
    return null;
  }

  @Override
  public List<IRdMethodParameterDesc> getInputParameterDescriptions()
  {
    // A fresh list on each call: changing the list leaves the model alone, but setters on the
    // wrappers write through to the parameter data.
    List<IRdMethodParameterDesc> params = new ArrayList<IRdMethodParameterDesc>();
    for (MethodParameter parameter : fData.getInputParameters())
    {
      IRdMethodParameterDesc paramDesc = RdMethodParameterDesc.create(this.getDescriptorChanger(), parameter);
      params.add(paramDesc);
    }
    return params;
  }

  @Override
  public List<IRdMethodParameterDesc> getOutputParameterDescriptions()
  {
    List<IRdMethodParameterDesc> params = new ArrayList<IRdMethodParameterDesc>();
    // A missing output list is reported as an empty list.
    if (fData.getOutputParameters()!=null)
    {
      for (MethodParameter outParam : fData.getOutputParameters())
      {
        IRdMethodParameterDesc paramDesc = RdMethodParameterDesc.create(this.getDescriptorChanger(), outParam);
        params.add(paramDesc);
      }

    }
    return params;
  }

  @Override
  public IRdMethodParameterDesc getOutputParameterDescriptor(String _paramName)
  {
    return findMethodParameter(fData.getOutputParameters(), _paramName);
  }

  @Override
  public void moveInputParameter(IRdMethodParameterDesc _param, int _pos)
  {
    this.assertWritable();
    // Matching is by identity of the wrapped model object, so a descriptor of another method with
    // the same name and type is not found. _param must be an RdMethodParameterDesc or the cast
    // throws. If nothing matches, nothing changes and nothing is notified.
    for (MethodParameter parameter : this.fData.getInputParameters())
    {
      if (parameter==((RdMethodParameterDesc)_param).getData())
      {
        this.fData.getInputParameters().remove(parameter);
        if (_pos<0)
        {
          _pos = 0;
        }
        // Clamping happens after removal, against the shorter list; moving the first of 3
        // parameters to 5 puts it at index 2, the end.
        if (_pos>=this.fData.getInputParameters().size())
        {
          _pos = this.fData.getInputParameters().size();
        }
        this.fData.getInputParameters().add(_pos, parameter);
        this.setChanged(this);
        // Leaving right after changing the list keeps the for-each from going on and throwing
        // ConcurrentModificationException.
        return;
      }
    }
  }

  @Override
  public void moveOutputParameter(IRdMethodParameterDesc _param, int _pos)
  {
    this.assertWritable();
    // Writability is checked first, so a read-only descriptor reports that rather than the missing
    // operation.
    throw new UnsupportedOperationException("Not yet implemented");
  }

  @Override
  public boolean removeInputParameter(IRdMethodParameterDesc _param)
  {
    return removeMethodParameter(fData.getInputParameters(), _param);
  }

  /**
   * Removes the specified method parameter from the list of method parameters.
   * @param parameterList list of method parameters, must not be null.
   * @param _param method parameter to remove, must not be null.
   * @return true if the specified parameter was removed.
   */
  public boolean removeMethodParameter(List<MethodParameter> parameterList, IRdMethodParameterDesc _param) 
  {
    // Removal is by identity of the model object; if the parameter is absent it returns false and
    // sends no change notification.
    this.assertWritable();
    for (MethodParameter parameter : parameterList)
    {
      if (parameter==((RdMethodParameterDesc)_param).getData())
      {
        parameterList.remove(parameter);
        this.setChanged(this);
        // Returning at once after removal keeps the iteration from continuing over the changed
        // list.
        return true;
      }
    }
    return false;
  }
  
  @Override
  public boolean removeOutputParameter(IRdMethodParameterDesc _param)
  {
    return removeMethodParameter(fData.getOutputParameters(), _param);
  }

  @Override
  public String getDisplayString()
  {
    return new MethodSignatureBuilder(this).toMethodSignature().getSignatureSimpleWithReturn();
  }

  @Override
  public MethodSignature getMethodSignature()
  {
    return new MethodSignatureBuilder(this).toMethodSignature();
  }

  @Override
  public String toString()
  {
    return getDisplayString();
  }

  @Override
  public boolean equals(Object _obj)
  {
    // Equality rests only on the method signature, not on the wrapped object, the start flag or
    // the description. This is what lets ensureNoDuplicates collapse duplicates in a set.
    if (_obj==this)
    {
      return true;
    }
    else if (_obj instanceof IRdMethodDesc)
    {
      return getMethodSignature().equals( ((IRdMethodDesc)_obj).getMethodSignature() );
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    // The hash comes from the same signature, so it stays consistent with equals. Renaming or
    // changing the parameters changes the hash, so a descriptor should not be changed while it
    // sits in a hash set.
    return getMethodSignature().hashCode();
  }

  @Override
  public IRdMethodParameterDesc addInputParameter(IRdMethodParameterDesc _parameter)
  {
    this.assertWritable();
    // Integer.MAX_VALUE is clamped to the list size and so appends. The null-permitted flag is
    // copied separately because the four-argument add does not take it.
    IRdMethodParameterDesc param = this.addInputParameter(_parameter.getName(), _parameter.getType(), _parameter.getDescription(), Integer.MAX_VALUE);
    param.setNullPermitted(_parameter.isNullPermitted());
    return param;
  }

  @Override
  public IRdMethodParameterDesc addOutputParameter(IRdMethodParameterDesc _parameter)
  {
    this.assertWritable();
    // Position 0 keeps the single-output assertion satisfied for non-start methods.
    IRdMethodParameterDesc param = this.addOutputParameter(_parameter.getName(), _parameter.getType(), _parameter.getDescription(), 0);
    param.setNullPermitted(_parameter.isNullPermitted());
    return param;
  }

  @Override
  public boolean isStartMethod()
  {
    return fIsStartMethod;
  }

  @Override
  public int compareTo(IRdMethodDesc _methodDesc)
  {
    // Methods sort by name ignoring case, then by input parameter count, then by the full display
    // string ignoring case; "Run()" sorts before "run(a)" because 0 parameters come before 1.
    int compare = String.CASE_INSENSITIVE_ORDER.compare(this.getName(), _methodDesc.getName());
    if (compare!=0)
    {
      return compare;
    }
    // Both sizes are non-negative, so the subtraction cannot overflow.
    compare = this.getInputParameterDescriptions().size()-_methodDesc.getInputParameterDescriptions().size();
    if (compare!=0)
    {
      return compare;
    }
    return String.CASE_INSENSITIVE_ORDER.compare(this.getDisplayString(), _methodDesc.getDisplayString());
  }
  
  @Override
  public CallSignature getCallSignature()
  {
    // The call signature carries only names and types; descriptions and null-permitted flags are
    // dropped.
    return new CallSignature(this.getName())
    .setInputParameters(toVariableDescriptions(this.getInputParameterDescriptions()))
    .setOutputParameters(toVariableDescriptions(this.getOutputParameterDescriptions()));
  }

  /**
   * Transforms method parameter descriptions into data objects that describe the variables.
   * @param params the method parameter descriptions to transform, must not be null.
   * @return the variable descriptions
   */
  private List<VariableDesc> toVariableDescriptions(List<IRdMethodParameterDesc> params)
  {
    List<VariableDesc> variables = new ArrayList<VariableDesc>();
    for (IRdMethodParameterDesc param : params)
    {
      variables.add(toVariableDesc(param));
    }
    return variables;
  }
  /**
   * Transforms a single method parameter description into a data object that describes a variable.
   * @param param the method parameter description to transform, must not be null.
   * @return the variable description
   */
  private VariableDesc toVariableDesc(IRdMethodParameterDesc param)
  {
    return new VariableDesc(param.getName(), param.getType());
  }
  
  /** @return data object of this description. */
  InterfaceMethod getData()
  {
    return fData;
  }
  
}
