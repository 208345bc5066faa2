/*
 * Holds a tree of InOutMappingNode objects built from a process data class and derives from it
 * caller and callee mapping lists, parameter lists, a call signature and a validation result.
 * createModelFrom uses the private Initializer to walk the class's non-static fields recursively,
 * ordering them as the project's data class declares them when it can, and wraps the root node in
 * a model. Each query method starts at the root and lets the nodes fill a fresh list or builder.
 * Registered listeners are called by fireNodeChanged.
 */
package ch.veltavan.ivy.scripting.dataclass.inoutmapping;

import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.log.Logger;
import ch.veltavan.validation.ValidationResult;

import java.beans.Introspector;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

/**
 * Model of the inOut mapping. A InOutMappingModel consists of at least one InOutMappingNode, which
 * is the rootNode.
 */
public class InOutMappingModel {

  private static final Logger LOGGER = Logger.getPackageLogger(InOutMappingModel.class);
  private final InOutMappingNode rootNode;

  private final List<IInOutMappingListener> listeners = new ArrayList<>();

  /**
   * Defaults to false; the model itself only stores and returns this flag.
   */
  private boolean useFullAttributePathForCalleeMapping = false;

  /**
   * Creates a new model with a rootNode that has been created previously
   *
   * @param rootNode
   */
  public InOutMappingModel(InOutMappingNode rootNode) {
    this.rootNode = rootNode;
    // Links the root back to this model before the model is handed out.
    rootNode.setModel(this);
  }

  /**
   * Creates the initial model with correctly analyzed data types from the
   * supplied businessDataClass.
   *
   * @param businessProcessDataClass as root node of the model
   * @param project
   * @return the newly generated model ready to use
   */
  public static InOutMappingModel createModelFrom(IIvyClass<?> businessProcessDataClass, Project project) {
    return new Initializer(businessProcessDataClass, project).createInOutMappingModel();
  }

  /**
   * One-shot builder: it holds the source class, the project's data class manager, the class
   * repository and the recursion guard for a single createInOutMappingModel call.
   */
  private static class Initializer {

    private final IIvyClass<?> businessProcessDataClass;
    private final IProjectDataClassManager dataClassManager;
    private final IIvyScriptClassRepository ivyScriptClassRepository;
    /**
     * Holds only the classes on the current recursion path: each entry is removed once its fields
     * are done. So a type used by two sibling fields is expanded under both, while a field of
     * class A typed A gets a node but no children.
     */
    private final Set<IIvyClass<?>> analyzedDataClasses;

    public Initializer(IIvyClass<?> businessProcessDataClass, Project project) {
      analyzedDataClasses = new HashSet<>();
      this.businessProcessDataClass = businessProcessDataClass;
      this.dataClassManager = IProjectDataClassManager.of(project);
      // The class repository of the project's IvyScript engine, used to map each field type to its
      // Ivy class before recursing.
      this.ivyScriptClassRepository = dataClassManager.getIvyScriptEngine().getClassRepository();
    }

    /**
     * Creates an InOutModel with Node objects for all the attributes of businessProcessDataClass.
     *
     * @return InOutMappingModel initially filled with defaults
     */
    public InOutMappingModel createInOutMappingModel() {
      // Root name example: "OrderData" becomes "orderData", then "order". The root's type is the
      // full class name, and it has no parent.
      String rootAttributeName = resolveAttributeName(businessProcessDataClass.getSimpleName());
      InOutMappingNode rootNode = new InOutMappingNode(rootAttributeName, businessProcessDataClass.getName(), null);
      createNodesForFields(rootNode, businessProcessDataClass);
      return new InOutMappingModel(rootNode);
    }

    /**
     * Null or empty names are returned unchanged.
     */
    private static String resolveAttributeName(String name) {
      if (name == null || name.length() == 0) {
        return name;
      }
      // Introspector.decapitalize keeps names that start with two capitals, so "URLData" becomes
      // "URL", not "uRL".
      name = Introspector.decapitalize(name);
      if (name.endsWith("Data") && name.length() > "Data".length()) {
        name = name.substring(0, name.length() - "Data".length());
      }
      return name;
    }

    /**
     * Creates Child-nodes in the InOutModel in the parentNode for each field of the dataClass.
     * Recursively the fields of the children are analyzed
     *
     */
    private void createNodesForFields(InOutMappingNode parentNode, IIvyClass<?> dataClass) {
      if (analyzedDataClasses.contains(dataClass)) {
        return;// don't run in endless recursion
      }
      analyzedDataClasses.add(dataClass);
      List<IIvyField> orderedFields = getOrderedFields(dataClass);
      for (IIvyField field : orderedFields) {
        if (isVisible(field)) {
          // Children come from the field type mapped by the adapter rules, while the node's type
          // name is the simplified meta type name of the unmapped field type.
          IIvyClass<?> mappedFieldType = IvyAdapterRuleRepository.getInstance().mapClassToIvy(field.getType(),
                  ivyScriptClassRepository);
          InOutMappingNode node = new InOutMappingNode(field.getName(), TypeConverter.simplify(field.getType().getMetaType().getName()), parentNode);
          createNodesForFields(node, mappedFieldType);
        }
      }
      // Removing here is what limits the guard to the current path rather than to every class
      // seen.
      analyzedDataClasses.remove(dataClass);
    }

    /**
     * When the manager returns a data class for the Ivy class name, the fields follow that data
     * class's declared order and are looked up by name in the Ivy class. Otherwise, or after a
     * ResourceDataModelException logged at info, the Ivy class's own field list is used.
     */
    private List<IIvyField> getOrderedFields(IIvyClass<?> dataIvyClass) {
      if (dataClassManager != null) {
        try {
          var dataClass = dataClassManager.getDataClass(dataIvyClass.getName());
          if (dataClass != null) {
            List<IIvyField> orderedFields = new ArrayList<>();
            for (var dataClassField : dataClass.getFields()) {
              orderedFields.add(dataIvyClass.getField(dataClassField.getName()));
          }
          return orderedFields;
          }
        } catch (ResourceDataModelException ex) {
          LOGGER.info("Process Attributes may not be ordered properly.", ex);
        }
      }
      return dataIvyClass.getFields();
    }

    /**
     * Only static fields are left out of the tree.
     */
    private static boolean isVisible(IIvyField field) {
      return !field.isStatic();
    }
  }

  public void setUseFullAttributePathForCalleeMapping(boolean useFullAttributePathForCalleeMapping) {
    this.useFullAttributePathForCalleeMapping = useFullAttributePathForCalleeMapping;
  }

  public boolean useFullAttributePathForCalleeMapping() {
    return useFullAttributePathForCalleeMapping;
  }

  /**
   * Adds a listener to the inOutMappingModel, which will be notified when the tree changes.
   */
  public void addInOutMappingListener(IInOutMappingListener listener) {
    // Listeners are kept in a plain list: one added twice is called twice, and each remove drops
    // one occurrence.
    listeners.add(listener);
  }

  /**
   * Removes a InOutMappingListener of the inOutMappingModel
   */
  public void removeInOutMappingListener(IInOutMappingListener listener) {
    listeners.remove(listener);
  }

  public InOutMappingNode getRootNode() {
    return rootNode;
  }

  /**
   * Returns the caller input mappings of the mapping model.
   */
  public List<Mapping> getCallerInMappings(String inObjectName, String paramObjectName) {
    // Each mapping getter builds a new list per call and passes its two object names on to the
    // root node.
    List<Mapping> inMappings = new ArrayList<>();
    rootNode.addCallerInMappings(inMappings, inObjectName, paramObjectName);
    return inMappings;
  }

  /**
   * Returns the callee parameter mappings of the mapping model.
   */
  public List<Mapping> getCalleeParamMappings(String paramObjectName, String outObjectName) {
    List<Mapping> paramMappings = new ArrayList<>();
    rootNode.addCalleeParamMappings(paramMappings, paramObjectName, outObjectName);
    return paramMappings;
  }

  /**
   * Returns the caller output mappings of the mapping model.
   */
  public List<Mapping> getCallerOutMappings(String outObjectName, String resultObjectName) {
    List<Mapping> outMappings = new ArrayList<>();
    rootNode.addCallerOutMappings(outMappings, outObjectName, resultObjectName);
    return outMappings;
  }

  /**
   * Returns the callee result mappings of the mapping model.
   */
  public List<Mapping> getCalleeResultMappings(String inObjectName, String resultObjectName) {
    List<Mapping> resultMappings = new ArrayList<>();
    rootNode.addCalleeResultMappings(resultMappings, inObjectName, resultObjectName);
    return resultMappings;
  }

  public List<VariableDesc> getInternalDataClassFields() {
    List<VariableDesc> fields = new ArrayList<>();
    rootNode.addInternalDataClassFields(fields);
    return fields;
  }

  public List<VariableDesc> getInParameters() {
    List<VariableDesc> fields = new ArrayList<>();
    rootNode.addInParameters(fields);
    return fields;
  }

  public List<VariableDesc> getOutParameters() {
    List<VariableDesc> fields = new ArrayList<>();
    rootNode.addOutParameters(fields);
    return fields;
  }

  /**
   * qualifyInParams qualifies the output parameters as well as the inputs against the given
   * repository.
   */
  public CallSignature getSignature(String methodName, IIvyScriptClassRepository repo) {
    List<VariableDesc> inParams = getInParameters();
    var signature = new CallSignature(methodName)
            .setInputParameters(inParams)
            .setOutputParameters(getOutParameters());
    return qualifyInParams(signature, repo);
  }

  private static CallSignature qualifyInParams(CallSignature start, IIvyScriptClassRepository repo) {
    UnaryOperator<VariableDesc> qualifyType = var -> qualify(var, repo);
    List<VariableDesc> ins = qualify(qualifyType, start.getInputParameters());
    List<VariableDesc> outs = qualify(qualifyType, start.getOutputParameters());
    return start.setInputParameters(ins).setOutputParameters(outs);
  }

  private static List<VariableDesc> qualify(UnaryOperator<VariableDesc> qualify, List<VariableDesc> vars) {
    return vars.stream()
            .map(qualify)
            .collect(Collectors.toList());
  }

  /**
   * Swaps in the qualified type through setType and returns whatever setType returns.
   */
  public static VariableDesc qualify(VariableDesc var, IIvyScriptClassRepository repo) {
    var qualified = qualify(var.getType(), repo);
    return var.setType(qualified);
  }

  /**
   * A raw type unknown to the repository is returned as is. A non-generic known type becomes its
   * meta type name. For a generic type each parameter is qualified recursively, so nested generics
   * are handled at every level.
   */
  private static QualifiedType qualify(QualifiedType mayQualified, IIvyScriptClassRepository repo) {
    IIvyClass<?> ivyClass = repo.getIvyClassForName(mayQualified.getRawType());
    if (ivyClass == null) {
      return mayQualified;
    }
    String typeName = ivyClass.getMetaType().getName();
    if (!mayQualified.isGeneric()) {
      return new QualifiedType(typeName);
    }

    List<QualifiedType> qualifiedParams = new ArrayList<>();
    for (var param : mayQualified.getParameters()) {
      qualifiedParams.add(qualify(param, repo));
    }

    // Parsing the meta type name keeps only its raw part; the freshly qualified parameters replace
    // any parameters it carried.
    String name = new QualifiedType(ivyClass.getMetaType().getName()).getRawType();
    // Only the simple name List is expanded to the full IvyScript List class name; other short raw
    // names stay as they are.
    if (ch.veltavan.ivy.scripting.objects.List.class.getSimpleName().equals(name)) {
      name = ch.veltavan.ivy.scripting.objects.List.class.getName();
    }

    return new QualifiedType(name, qualifiedParams);
  }

  public List<VariableDesc> getUiFields() {
    List<VariableDesc> editableFields = new ArrayList<>();
    rootNode.addUiFields(editableFields);
    return editableFields;
  }

  /**
   * The root node adds its messages to one builder, which becomes a single result.
   */
  public ValidationResult getValidationResult() {
    var builder = ValidationResult.build();
    rootNode.addValidationMessages(builder);
    return builder.toResult();
  }

  /**
   * Listeners are called in the order they were added. One must not add or remove listeners while
   * being notified, because the for-each over the ArrayList would then throw
   * ConcurrentModificationException.
   */
  public void fireNodeChanged(InOutMappingNode changedNode) {
    for (IInOutMappingListener listener : listeners) {
      listener.nodeChanged(changedNode); // fire event nodeChanged
    }
  }
}
