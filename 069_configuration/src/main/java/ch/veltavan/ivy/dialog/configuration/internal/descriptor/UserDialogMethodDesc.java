/*
 * Wraps an InterfaceMethod as an IUdMethodDesc, turning its plain name and parameter lists into
 * the legacy descriptor API. Each mutator first calls assertWritable, so an instance created
 * without a descriptor changer rejects edits. After a successful change it calls setChanged to
 * notify the changer. Parameters are handed out through UserDialogMethodParameterDesc.create
 * around the same MethodParameter objects, and move and remove find them again by that identity.
 * Display text, equality and the call signature are rebuilt from the current data on each call.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.api.API;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class UserDialogMethodDesc extends UserDialogInterfacePart implements IUdMethodDesc {

  /**
   * Edited in place and returned by getData, so changes are visible to anyone else holding the
   * same InterfaceMethod.
   */
  private final InterfaceMethod fData;
  private final boolean fIsStartMethod;

  /**
   * Factory method for this instance.
   *
   * @param descrChanger instance of {@link IDialogDescriptorChanger} or null if this {@link IUdMethodDesc} is used
   *        standalone and should be unlinked to a resource descriptor
   * @param isStartMethod if the method is a UD start method
   * @return the created instance
   */
  public static IUdMethodDesc create(IDialogDescriptorChanger descrChanger, InterfaceMethod method,
          boolean isStartMethod) {
    // A null changer selects the unlinked constructor, and that instance is read-only because
    // isReadOnly depends only on the changer being null.
    return (descrChanger == null) ? new UserDialogMethodDesc(method, isStartMethod)
            : new UserDialogMethodDesc(descrChanger, method, isStartMethod);
  }

  /**
   * Constructor for an unlinked instance of {@link IUdMethodDesc}.
   */
  private UserDialogMethodDesc(InterfaceMethod method, boolean isStartMethod) {
    super(null);
    fData = method;
    fIsStartMethod = isStartMethod;
  }

  /**
   * Constructor for an {@link IUdMethodDesc} which is linked with a resource descriptor.
   */
  private UserDialogMethodDesc(IDialogDescriptorChanger descrChanger, InterfaceMethod method, boolean isStartMethod) {
    super(descrChanger);
    fData = method;
    fIsStartMethod = isStartMethod;
  }

  @Override
  public String getName() {
    return fData.getName();
  }

  @Override
  public void setName(String name) {
    // The writability check runs before the null check, so a read-only instance throws
    // UnsupportedOperationException even for a null name.
    assertWritable();
    API.checkNotNull(name, "name");
    fData.setName(name);
    setChanged(this);
  }

  @Override
  public IUdMethodParameterDesc addInputParameter(String paramName, String paramType, String paramDesc, int pos) {
    assertWritable();

    API.checkNotNull(paramName, "paramName");
    API.checkNotNull(paramType, "paramType");

    MethodParameter param = new MethodParameter();
    param.setName(paramName);
    param.setParameterType(paramType);
    param.setDescription(paramDesc);

    // The position is clamped into 0..size. With two parameters, pos -3 inserts first, and pos 10
    // or Integer.MAX_VALUE appends at index 2.
    if (pos < 0) {
      pos = 0;
    }
    if (pos >= fData.getInputParameters().size()) {
      pos = fData.getInputParameters().size();
    }

    fData.getInputParameters().add(pos, param);
    setChanged(this);
    // The returned wrapper is created with the same changer as this method.
    return UserDialogMethodParameterDesc.create(getDescriptorChanger(), param);
  }

  @Override
  public IUdMethodParameterDesc addOutputParameter(String paramName, String paramType, String paramDesc, int pos) {
    assertWritable();

    API.checkNotNull(paramName, "paramName");
    API.checkNotNull(paramType, "paramType");
    // A non-start method accepts one output, at position 0, only while none exists yet. A start
    // method skips both checks and always appends, ignoring pos.
    API.checkTrue(isStartMethod() || pos == 0, "Only one output parameter can be set so far");
    API.checkTrue(isStartMethod() || fData.getOutputParameters() == null || fData.getOutputParameters().isEmpty(),
            "There is already a output paramter defined");

    MethodParameter param = new MethodParameter();
    param.setName(paramName);
    param.setParameterType(paramType);
    param.setDescription(paramDesc);

    fData.getOutputParameters().add(param);
    setChanged(this);

    return UserDialogMethodParameterDesc.create(getDescriptorChanger(), param);
  }

  @Override
  public IUdMethodParameterDesc getInputParameterDescriptor(String paramName) {
    return findMethodParameter(fData.getInputParameters(), paramName);
  }

  /**
   * Returns a wrapper for the first parameter whose name equals paramName exactly, or null when
   * none matches. A null paramName throws NullPointerException as soon as the list has an entry.
   */
  private IUdMethodParameterDesc findMethodParameter(List<MethodParameter> parameterList, String paramName) {
    for (MethodParameter param : parameterList) {
      if (paramName.equals(param.getName())) {
        return UserDialogMethodParameterDesc.create(getDescriptorChanger(), param);
      }
    }

    return null;
  }

  @Override
  public void setInputParameterDescriptions(List<IUdMethodParameterDesc> params) {
    final List<MethodParameter> dataParams = fData.getInputParameters();
    setParams(params, dataParams);
  }

  @Override
  public List<IUdMethodParameterDesc> getInputParameterDescriptions() {
    // Each call builds a new list of wrappers, so adding to or removing from the returned list
    // does not touch the backing data.
    List<IUdMethodParameterDesc> params = new ArrayList<>();

    for (MethodParameter param : fData.getInputParameters()) {
      IUdMethodParameterDesc paramDesc = UserDialogMethodParameterDesc.create(getDescriptorChanger(), param);
      params.add(paramDesc);
    }

    return params;
  }
  
  @Override
  public void setOutputParameterDescriptions(List<IUdMethodParameterDesc> params) {
    final List<MethodParameter> dataParams = fData.getOutputParameters();
    setParams(params, dataParams);
  }

  private void setParams(List<IUdMethodParameterDesc> params, List<MethodParameter> dataParams) {
    // Clearing first still works when params came from a getter on this method, because that list
    // holds separate wrappers rather than the live list. Name, type and description are copied.
    assertWritable();
    dataParams.clear();

    for (IUdMethodParameterDesc param : params) {
      MethodParameter newParam = new MethodParameter();
      newParam.setName(param.getName());
      newParam.setParameterType(param.getType());
      newParam.setDescription(param.getDescription());
      dataParams.add(newParam);
    }
    setChanged(this);
  }

  @Override
  public List<IUdMethodParameterDesc> getOutputParameterDescriptions() {
    List<IUdMethodParameterDesc> params = new ArrayList<>();

    if (fData.getOutputParameters() != null) {
      for (MethodParameter outParam : fData.getOutputParameters()) {
        IUdMethodParameterDesc paramDesc = UserDialogMethodParameterDesc.create(getDescriptorChanger(), outParam);
        params.add(paramDesc);
      }

      return params;
    }

    return params;
  }

  @Override
  public IUdMethodParameterDesc getOutputParameterDescriptor(String paramName) {
    return findMethodParameter(fData.getOutputParameters(), paramName);
  }

  @Override
  public void moveInputParameter(IUdMethodParameterDesc paramDesc, int pos) {
    assertWritable();
    // The descriptor must be a UserDialogMethodParameterDesc, and its backing object is matched by
    // identity, not by name. A descriptor that matches nothing leaves the list unchanged and sends
    // no notification.
    for (MethodParameter param : fData.getInputParameters()) {
      if (param == ((UserDialogMethodParameterDesc) paramDesc).getData()) {
        fData.getInputParameters().remove(param);
        // Clamping happens after removal, so pos counts only the remaining parameters. Moving a in
        // [a, b, c] to 2 first leaves [b, c], then appends at index 2, giving [b, c, a].
        if (pos < 0) {
          pos = 0;
        }
        if (pos >= fData.getInputParameters().size()) {
          pos = fData.getInputParameters().size();
        }
        fData.getInputParameters().add(pos, param);
        setChanged(this);
        // Stopping here is required because the list was changed inside its own for-each loop; a
        // further iteration step would throw ConcurrentModificationException.
        break;
      }
    }
  }

  @Override
  public void moveOutputParameter(IUdMethodParameterDesc param, int pos) {
    assertWritable();
    throw new UnsupportedOperationException("Not yet implemented");
  }

  @Override
  public boolean removeInputParameter(IUdMethodParameterDesc paramDesc) {
    return removeMethodParameter(fData.getInputParameters(), paramDesc);
  }

  /**
   * Matches the backing object by identity, as moveInputParameter does, and returns true only when
   * one entry was removed.
   */
  public boolean removeMethodParameter(List<MethodParameter> parameterList, IUdMethodParameterDesc paramDesc) {
    assertWritable();
    MethodParameter param;

    for (Iterator<MethodParameter> iterator = parameterList.iterator(); iterator
            .hasNext();) {
      param = iterator.next();
      if (param == ((UserDialogMethodParameterDesc) paramDesc).getData()) {
        // Returning right after removing through the list rather than the iterator means the
        // iterator is never advanced over the changed list.
        parameterList.remove(param);
        setChanged(this);
        return true;
      }
    }

    return false;
  }

  @Override
  public boolean removeOutputParameter(IUdMethodParameterDesc paramDesc) {
    return removeMethodParameter(fData.getOutputParameters(), paramDesc);
  }

  @Override
  public String getDisplayString() {
    // Rebuilt from the current data on every call via MethodSignatureBuilder; toString returns the
    // same text.
    return new MethodSignatureBuilder(this)
            .toMethodSignature()
            .getSignatureSimpleWithReturn();
  }

  @Override
  public MethodSignature getMethodSignature() {
    return new MethodSignatureBuilder(this).toMethodSignature();
  }

  @Override
  public String toString() {
    return getDisplayString();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Any IUdMethodDesc with an equal MethodSignature counts as equal, including other
    // implementations. hashCode uses the same signature, so the two stay consistent.
    if (obj instanceof IUdMethodDesc) {
      return getMethodSignature().equals(((IUdMethodDesc) obj).getMethodSignature());
    }

    return false;
  }

  @Override
  public int hashCode() {
    return getMethodSignature().hashCode();
  }

  @Override
  public IUdMethodParameterDesc addInputParameter(IUdMethodParameterDesc desc) {
    assertWritable();
    // Only the name, type and description of desc are copied, and the new input goes to the end of
    // the list.
    return addInputParameter(desc.getName(), desc.getType(), desc.getDescription(), Integer.MAX_VALUE);
  }

  @Override
  public IUdMethodParameterDesc addOutputParameter(IUdMethodParameterDesc desc) {
    assertWritable();
    // Uses position 0, so for a non-start method it succeeds only while no output exists.
    return addOutputParameter(desc.getName(), desc.getType(), desc.getDescription(), 0);
  }

  @Override
  public boolean isStartMethod() {
    return fIsStartMethod;
  }

  @Override
  public int compareTo(IUdMethodDesc methodDesc) {
    // Orders by name ignoring case, then by input count, then by display string ignoring case. For
    // example, save(String) sorts before Save(String, Integer), because the names tie and 1 - 2 is
    // negative.
    int compare = String.CASE_INSENSITIVE_ORDER.compare(getName(), methodDesc.getName());
    if (compare != 0) {
      return compare;
    }
    // first compare the number of parameters rather than the type
    compare = getInputParameterDescriptions().size() - methodDesc.getInputParameterDescriptions().size();
    if (compare != 0) {
      return compare;
    }

    return String.CASE_INSENSITIVE_ORDER.compare(getDisplayString(), methodDesc.getDisplayString());
  }

  @Override
  public CallSignature getCallSignature() {
    // Parameter types pass through qualify, so an unqualified name may be replaced by the
    // repository's full type name.
    return new CallSignature(getName())
            .setInputParameters(toVariableDescriptions(getInputParameterDescriptions()))
            .setOutputParameters(toVariableDescriptions(getOutputParameterDescriptions()));
  }

  private IIvyScriptClassRepository getScriptingRepo() {
    var descriptorChanger = getDescriptorChanger();
    // Only a changer that is also an IResourceDataModel gives access to the project's script class
    // repository; without a changer, or with any other changer, the result is null.
    if (descriptorChanger instanceof IResourceDataModel) {
      Project project = ((IResourceDataModel) descriptorChanger).project();
      return IProjectDataClassManager.of(project).getIvyScriptClassRepository();
    }
    return null;
  }

  private List<VariableDesc> toVariableDescriptions(List<IUdMethodParameterDesc> params) {
    List<VariableDesc> variables = new ArrayList<>();
    for (var param : params) {
      variables.add(toVariableDesc(param));
    }
    return variables;
  }

  private VariableDesc toVariableDesc(IUdMethodParameterDesc param) {
    return new VariableDesc(param.getName(), qualify(param.getType()));
  }

  private QualifiedType qualify(String rawType) {
    QualifiedType type = new QualifiedType(rawType);
    // A lookup happens only for a name whose simple and full forms coincide. If no repository or
    // class is found, the raw type is kept.
    if (type.getSimpleName().equals(type.getName())) {
      var repo = getScriptingRepo();
      if (repo != null) {
        IIvyClass<?> ivyClass = repo.getIvyClassForName(rawType);
        if (ivyClass != null) {
          type = new QualifiedType(ivyClass.getMetaType().getName());
        }
      }
    }
    return type;
  }

  /**
   * @return the interface method
   */
  InterfaceMethod getData() {
    return fData;
  }
}
