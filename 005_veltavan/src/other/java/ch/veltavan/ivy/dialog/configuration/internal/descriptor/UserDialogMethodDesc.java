/*
 * Exposes one interface method's data as an editable method descriptor for a user dialog. A static
 * factory attaches a descriptor changer, or none. Every mutating method calls assertWritable first
 * and setChanged after editing the underlying parameter lists. Getters wrap each stored parameter
 * in a new descriptor on every call. Display string, equality, hashing and call signature are
 * rebuilt from the current data each time, and parameter types without a package are qualified
 * through the project's script class repository when the changer is a resource data model.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.api.API;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.ArrayList;
import java.util.List;

public final class UserDialogMethodDesc extends UserDialogInterfacePart implements IUdMethodDesc
{
  /**
   * The parameter lists of this object are edited in place, so every descriptor over it sees the
   * changes.
   */
  private final InterfaceMethod fData;
  /**
   * Start methods may have several output parameters; other methods may have at most one.
   */
  private final boolean fIsStartMethod;
  
  public static IUdMethodDesc create(IDialogDescriptorChanger descrChanger, InterfaceMethod method, boolean isStartMethod)
  {
    IUdMethodDesc desc;
    if (descrChanger == null)
    {
      desc = new UserDialogMethodDesc(method, isStartMethod);  
    }
    else
    {
      desc = new UserDialogMethodDesc(descrChanger, method, isStartMethod);
    }
    return desc;
  }
  
  private UserDialogMethodDesc(InterfaceMethod method, boolean isStartMethod)
  {
    super(null);
    fData = method;
    fIsStartMethod = isStartMethod;
  }

  private UserDialogMethodDesc(IDialogDescriptorChanger descrChanger, InterfaceMethod method, boolean isStartMethod)
  {
    super(descrChanger);
    fData = method;
    fIsStartMethod = isStartMethod;
  }

  @Override
  public String getName()
  {
    return fData.getName();
  }

  @Override
  public void setName(String name)
  {
    assertWritable();
    API.checkNotNull(name, "name");
    fData.setName(name);
    setChanged(this);
  }

  @Override
  public IUdMethodParameterDesc addInputParameter(String paramName, String paramType, String paramDesc, int pos)
  {
    assertWritable();
    API.checkNotNull(paramName, "paramName");
    API.checkNotNull(paramType, "paramType");

    final MethodParameter param = new MethodParameter();
    param.setName(paramName);
    param.setParameterType(paramType);
    param.setDescription(paramDesc);

    // The position is clamped into [0, size]: with two parameters, pos -3 inserts first and pos 7
    // appends as the third.
    if (pos < 0)
    {
      pos = 0;
    }

    if (pos >= fData.getInputParameters().size())
    {
      pos = fData.getInputParameters().size();
    }

    fData.getInputParameters().add(pos, param);
    setChanged(this);
    
    return UserDialogMethodParameterDesc.create(getDescriptorChanger(), param);
  }

  @Override
  public IUdMethodParameterDesc addOutputParameter(String paramName, String paramType, String paramDesc, int pos)
  {
    assertWritable();
    API.checkNotNull(paramName, "paramName");
    API.checkNotNull(paramType, "paramType");
    // Non-start methods accept only position 0, and only while no output exists yet; start methods
    // skip both checks.
    API.checkTrue(isStartMethod() || pos == 0, "Only one output parameter can be set so far");
    API.checkTrue(isStartMethod() || fData.getOutputParameters() == null
            || fData.getOutputParameters().isEmpty(), "There is already a output paramter defined");
    
    final MethodParameter param = new MethodParameter();
    param.setName(paramName);
    param.setParameterType(paramType);
    param.setDescription(paramDesc);
    
    // The parameter is always appended; pos is used only by the check above.
    fData.getOutputParameters().add(param);
    setChanged(this);
    
    return UserDialogMethodParameterDesc.create(getDescriptorChanger(), param);
  }

  @Override
  public IUdMethodParameterDesc getInputParameterDescriptor(String paramName)
  {
    return findMethodParameter(fData.getInputParameters(), paramName);
  }

  private IUdMethodParameterDesc findMethodParameter(List<MethodParameter> parameterList, String paramName)
  {
    for (MethodParameter param : parameterList)
    {
      // The match is exact and case-sensitive, and the first parameter with that name wins; null
      // is returned when none matches.
      if (paramName.equals(param.getName()))
      {
        return UserDialogMethodParameterDesc.create(getDescriptorChanger(), param);
      }
    }
    
    return null;
  }
  
  @Override
  public void setInputParameterDescriptions(List<IUdMethodParameterDesc> params)
  {
    final List<MethodParameter> dataParams = fData.getInputParameters();
    setParams(params, dataParams);
  }

  @Override
  public List<IUdMethodParameterDesc> getInputParameterDescriptions()
  {
    final List<IUdMethodParameterDesc> params = new ArrayList<>();
    for (MethodParameter param : fData.getInputParameters())
    {
      final IUdMethodParameterDesc paramDesc = UserDialogMethodParameterDesc.create(getDescriptorChanger(), param);
      params.add(paramDesc);
    }
    return params;
  }
    
  @Override
  public void setOutputParameterDescriptions(List<IUdMethodParameterDesc> params)
  {
    final List<MethodParameter> dataParams = fData.getOutputParameters();
    setParams(params, dataParams);
  }

  /**
   * Replaces the whole list, copying name, type and description from each descriptor.
   */
  private void setParams(List<IUdMethodParameterDesc> params, List<MethodParameter> dataParams)
  {
    assertWritable();
    // Clearing first and adding new objects means descriptors handed out earlier still wrap the
    // old, now detached parameters.
    dataParams.clear();
    for (IUdMethodParameterDesc param : params)
    {
      MethodParameter newParam = new MethodParameter();
      newParam.setName(param.getName());
      newParam.setParameterType(param.getType());
      newParam.setDescription(param.getDescription());
      dataParams.add(newParam);
    }
    setChanged(this);
  }

  @Override
  public List<IUdMethodParameterDesc> getOutputParameterDescriptions()
  {
    final List<IUdMethodParameterDesc> params = new ArrayList<>();
    // A null output list is treated as empty.
    if (fData.getOutputParameters()!=null)
    {
      for (MethodParameter outParam : fData.getOutputParameters())
      {
        final IUdMethodParameterDesc paramDesc = UserDialogMethodParameterDesc.create(getDescriptorChanger(), outParam);

        params.add(paramDesc);
      }

    }
    return params;
  }

  @Override
  public IUdMethodParameterDesc getOutputParameterDescriptor(String paramName)
  {
    return findMethodParameter(fData.getOutputParameters(), paramName);
  }

  @Override
  public void moveInputParameter(IUdMethodParameterDesc paramDesc, int pos)
  {
    assertWritable();

    for (MethodParameter param : fData.getInputParameters())
    {
      // The cast requires a UserDialogMethodParameterDesc, and matching is by identity with its
      // wrapped data, so a descriptor from another list moves nothing and signals no change.
      if (param == ((UserDialogMethodParameterDesc) paramDesc).getData())
      {
        fData.getInputParameters().remove(param);
        if (pos < 0)
        {
          pos = 0;
        }
        // Clamping happens after removal, against the shorter list: moving the first of three
        // parameters to pos 5 leaves size 2, so it lands last at index 2.
        if (pos >= fData.getInputParameters().size())
        {
          pos = fData.getInputParameters().size();
        }
        fData.getInputParameters().add(pos, param);
        setChanged(this);
        // Leaving right after changing the list stops the for-each from going on over a modified
        // list, which would throw ConcurrentModificationException.
        break;
      }
    }
  }

  @Override
  public void moveOutputParameter(IUdMethodParameterDesc param, int pos)
  {
    assertWritable();
    //TODO just one output param so far 
    throw new UnsupportedOperationException("Not yet implemented");
  }

  @Override
  public boolean removeInputParameter(IUdMethodParameterDesc paramDesc)
  {
    return removeMethodParameter(fData.getInputParameters(), paramDesc);
  }

  public boolean removeMethodParameter(List<MethodParameter> parameterList,
          IUdMethodParameterDesc paramDesc)
  {
    assertWritable();

    for (MethodParameter param : parameterList)
    {
      // Identity match as in moveInputParameter; returning right after the removal likewise avoids
      // iterating the modified list.
      if (param == ((UserDialogMethodParameterDesc) paramDesc).getData())
      {
        parameterList.remove(param);
        setChanged(this);
        return true;
      }
    }

    return false;
  }
  
  @Override
  public boolean removeOutputParameter(IUdMethodParameterDesc paramDesc)
  {
    return removeMethodParameter(fData.getOutputParameters(), paramDesc);
  }
  
  @Override
  public String getDisplayString()
  {
    // Built from the current state on each call, not cached.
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
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    else
    if (obj instanceof IUdMethodDesc)
    {
      // Equal to any method descriptor of any class whose method signature is equal; hashCode uses
      // the same signature, so the two stay consistent.
      return getMethodSignature().equals(((IUdMethodDesc)obj).getMethodSignature());
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return getMethodSignature().hashCode(); 
  }

  @Override
  public IUdMethodParameterDesc addInputParameter(IUdMethodParameterDesc desc)
  {
    assertWritable();
    // Integer.MAX_VALUE is clamped to the list size, so the copy is appended.
    return addInputParameter(desc.getName(), desc.getType(), desc.getDescription(), Integer.MAX_VALUE);
  }

  @Override
  public IUdMethodParameterDesc addOutputParameter(IUdMethodParameterDesc desc)
  {
    assertWritable();
    // Position 0 satisfies the single-output rule for non-start methods.
    return addOutputParameter(desc.getName(), desc.getType(), desc.getDescription(), 0);
  }
  
  @Override
  public boolean isStartMethod()
  {
    return fIsStartMethod;
  }

  @Override
  public int compareTo(IUdMethodDesc methodDesc)
  {
    // Orders by name ignoring case, then by number of inputs, then by display string ignoring
    // case: run(a) sorts before Run(a, b) because the names tie and 1 − 2 is negative.
    int compare = String.CASE_INSENSITIVE_ORDER.compare(getName(), methodDesc.getName());
    if (compare != 0)
    {
      return compare;
    }
      
    compare = getInputParameterDescriptions().size() - methodDesc.getInputParameterDescriptions().size();
    if (compare != 0)
    {
      return compare;
    }
      
    compare = String.CASE_INSENSITIVE_ORDER.compare(getDisplayString(), methodDesc.getDisplayString());
    return compare;
  }
  

  @Override
  public CallSignature getCallSignature()
  {
    // Built from the current parameter descriptors, with each type passed through qualify.
    return new CallSignature(getName())
      .setInputParameters(toVariableDescriptions(getInputParameterDescriptions()))
      .setOutputParameters(toVariableDescriptions(getOutputParameterDescriptions()));
  }

  private IIvyScriptClassRepository getScriptingRepo()
  {
    var descriptorChanger = this.getDescriptorChanger();
    // Only a changer that is a resource data model yields a project to look types up in; otherwise
    // the result is null and types stay unqualified.
    if (descriptorChanger instanceof IResourceDataModel changer)
    {
      var project = changer.project();
      return IvyScriptEngineProvider.of(project).getClassRepository();
    }
    return null;
  }
  
  private List<VariableDesc> toVariableDescriptions(List<IUdMethodParameterDesc> params)
  {
    List<VariableDesc> variables = new ArrayList<>();
    for (IUdMethodParameterDesc param : params)
    {
      variables.add(toVariableDesc(param));
    }
    return variables;
  }
  
  private VariableDesc toVariableDesc(IUdMethodParameterDesc param)
  {
    return new VariableDesc(param.getName(), qualify(param.getType()));
  }
  
  private QualifiedType qualify(String rawType)
  {
    var type = new QualifiedType(rawType);
    // A type with no package has equal simple and full names, and only then is the repository
    // asked. A found class replaces the type with its meta type name. With no repository or no
    // class found, the raw type is kept.
    if (type.getSimpleName().equals(type.getName()))
    {
      // simple name == name ==> search types in repository to find FQN
      var repo = getScriptingRepo();
      if (repo != null)
      {
        var ivyClass = repo.getIvyClassForName(rawType);
        if (ivyClass != null)
        {
          type = new QualifiedType(ivyClass.getMetaType().getName());
        }
      }
    }
    return type;
  }

  /**
   * Package access to the wrapped data object itself, not a copy.
   */
  InterfaceMethod getData()
  {
    return fData;
  }
}
