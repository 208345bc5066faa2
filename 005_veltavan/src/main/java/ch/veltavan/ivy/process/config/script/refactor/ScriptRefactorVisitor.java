/*
 * Rewrites the types and IvyScript code held in process element values by passing each part
 * through a ScriptRefactoring. Most public methods are overloads that pick a getter, a refactor
 * step and a setter for one kind of value, then hand off to refactorValue or refactorElement.
 * refactorValue returns a possibly new owner, while refactorElement updates the owner in place.
 * Both skip the setter when the refactored value equals the old one, so unchanged parts keep their
 * original instances. Macros are handled by splitting out their embedded scriptlets and
 * refactoring each one as a script.
 */
package ch.veltavan.ivy.process.config.script.refactor;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.scripting.expander.EmbeddedScriptExpanderFactory;
import ch.veltavan.ivy.scripting.expander.IEmbeddedScriptExpander;

import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

public class ScriptRefactorVisitor
{
  private final ScriptRefactoring refactoring;
  /**
   * Splits macro text into scriptlets and puts them back together; one expander is created per
   * visitor.
   */
  private final IEmbeddedScriptExpander macroExpander = EmbeddedScriptExpanderFactory.createExpander();
  
  ScriptRefactorVisitor(ScriptRefactoring refactoring)
  {
    this.refactoring = refactoring;
  }
  
  /**
   * Maps each type through the refactoring, keeping list order.
   */
  private List<QualifiedType> refactorTypes(List<QualifiedType> types)
  {
    return types.stream().map(this::refactorType).collect(Collectors.toList());
  }
  
  private QualifiedType refactorType(QualifiedType type)
  {
    return this.refactoring.refactorType(type);
  }
  
  private String refactorScript(String code, IvyScriptInscriptionModel scriptModel)
  {
    return this.refactoring.refactorScript(code, scriptModel);
  }

  /**
   * Returns the same instance when the text is unchanged, so the equals check in refactorValue
   * sees no change and the owner is not rebuilt.
   */
  public IvyScriptExpression refactorScript(IvyScriptExpression script, IvyScriptInscriptionModel scriptModel)
  {
    String oldScript = script.getRawExpression();
    String newScript = refactorScript(oldScript, scriptModel);
    if (Objects.equals(oldScript, newScript))
    {
      return script;
    }
    return new IvyScriptExpression(newScript);
  }

  private String refactorLeftSideOfMapping(String leftSide, IvyScriptInscriptionModel scriptModel)
  {
    return this.refactoring.refactorLeftSideOfMapping(leftSide, scriptModel);
  }

  /**
   * Scriptlets are refactored one by one and handed to replaceScriptlets in the same order that
   * getScriptlets produced them.
   */
  private String refactorMacro(String macro, IvyScriptInscriptionModel scriptModel)
  {
    List<String> scriptlets = this.macroExpander.getScriptlets(macro);
    scriptlets = scriptlets.stream()
        .map(scriptlet -> refactorScript(scriptlet, scriptModel))
        .collect(Collectors.toList());
    return this.macroExpander.replaceScriptlets(macro, scriptlets);
  }

  /**
   * Compares the raw macro text, so an unchanged macro is returned as the same object.
   */
  public MacroExpression refactorMacro(MacroExpression macro, IvyScriptInscriptionModel scriptModel)
  {
    String oldMacro = macro.getRawMacro();
    String newMacro =  refactorMacro(oldMacro, scriptModel);
    if (Objects.equals(oldMacro, newMacro))
    {
      return macro;
    }
    return new MacroExpression(newMacro);
  }

  /**
   * Refactors the single QualifiedType reached through getter; setter returns the updated owner.
   */
  public <T> T refactorType(T old, Getter<T, QualifiedType> getter, Setter<T, QualifiedType> setter)
  {
    return refactorValue(old, getter, setter, this::refactorType);
  }

  /**
   * VariableDesc::setType is used as a Setter, so it yields the VariableDesc that carries the new
   * type.
   */
  private VariableDesc refactorVariable(VariableDesc variable)
  {
    return refactorType(variable, VariableDesc::getType, VariableDesc::setType);
  }
  
  private List<VariableDesc> refactorVariables(List<VariableDesc> variables)
  {
    return variables.stream().map(this::refactorVariable).collect(Collectors.toList());
  }
  
  /**
   * Keeps the process name and builds a new ProcessCallSignature only when the signature's input
   * types changed.
   */
  public ProcessCallSignature refactorSignature(ProcessCallSignature callTarget)
  {
    return refactorValue(callTarget, ProcessCallSignature::getSignature, 
        (oldCallTarget, newSignature) -> new ProcessCallSignature(oldCallTarget.getProcessName(), newSignature),
        this::refactorSignatureRef);
  }

  /**
   * Only the input types of the reference are refactored.
   */
  public CallSignatureRef refactorSignatureRef(CallSignatureRef signature)
  {
    return refactorValue(signature, CallSignatureRef::getInputTypes, CallSignatureRef::setInputTypes,
        this::refactorTypes);
  }

  /**
   * Inputs are refactored first, then outputs. The second step works on the object the first one
   * returned, so a change to the inputs is kept when the outputs also change.
   */
  public CallSignature refactorSignature(CallSignature signature)
  {
    signature = refactorValue(signature, CallSignature::getInputParameters, 
        CallSignature::setInputParameters, this::refactorVariables);
    return refactorValue(signature, CallSignature::getOutputParameters, 
        CallSignature::setOutputParameters, this::refactorVariables);
  }
  
  /**
   * Setter variant: returns the owner, rebuilt by setter when the mappings changed.
   */
  public <T> T refactorMappings(T old, ScriptRefactorVisitor.Getter<T,Mappings> getter, ScriptRefactorVisitor.Setter<T,Mappings> setter, 
          IvyScriptInscriptionModel scriptModel)
  {
    return refactorValue(old, getter, 
            setter, mappings -> refactorMappings(mappings, scriptModel));
  }
  
  /**
   * SimpleSetter variant: writes changed mappings into the owner in place and returns nothing.
   */
  public <T> void refactorMappings(T old, Getter<T,Mappings> getter, SimpleSetter<T,Mappings> setter, 
          IvyScriptInscriptionModel scriptModel)
  {
    refactorElement(old, getter,
            setter, mappings -> refactorMappings(mappings, scriptModel));
  }

  /**
   * Builds a new Mappings that holds each mapping refactored, in order.
   */
  private Mappings refactorMappings(Mappings mappings, IvyScriptInscriptionModel scriptModel)
  {
    return new Mappings(mappings.stream().map(mapping -> refactorMapping(mapping, scriptModel)).collect(Collectors.toList()));
  }

  public Mapping refactorMapping(Mapping mapping, IvyScriptInscriptionModel scriptModel)
  {
    // The right side is refactored as a script first, and the left-side step starts from that
    // result, so both changes end up in one Mapping. Example: if only the left side changes, the
    // first step returns the same mapping and the second builds new Mapping(newLeft, oldRight).
    mapping = refactorValue(mapping, Mapping::getRightSide, (oldMapping, code) -> new Mapping(oldMapping.getLeftSide(), code), code -> refactorScript(code, scriptModel));
    return refactorValue(mapping, Mapping::getLeftSide, (oldMapping, leftSide) -> new Mapping(leftSide, oldMapping.getRightSide()), leftSide -> refactorLeftSideOfMapping(leftSide, scriptModel));
  }
  
  public <T> T refactorMapping(T old, Getter<T, MappingCode> getter, Setter<T, MappingCode> setter, IvyScriptInscriptionModel scriptModel)
  {
    return refactorValue(old, getter, setter, mapping -> this.refactorMapping(mapping, scriptModel));
  }
  
  /**
   * The code is refactored first, then the mapping list, each step chained on the previous result.
   */
  public MappingCode refactorMapping(MappingCode mapping, 
          IvyScriptInscriptionModel scriptModel)
  {
    mapping = refactorValue(mapping, MappingCode::getCode, 
            MappingCode::setCode, oldCode 
                    -> refactorScript(oldCode, scriptModel));
    return refactorValue(mapping, MappingCode::getMappings, 
            MappingCode::setMappings, oldMappings 
                    -> refactorMappings(oldMappings, scriptModel));
  }

  /**
   * Refactors the expression of each custom field and returns the owner, updated through setter
   * when the list differs.
   */
  public <T> T refactorCustomFields(T old, Getter<T, List<CustomField>> getter, Setter<T, List<CustomField>> setter, IvyScriptInscriptionModel scriptModel)
  {
    return refactorValue(old, getter, setter, customFields -> refactorCustomFields(customFields, scriptModel));
  }
  
  private List<CustomField> refactorCustomFields(List<CustomField> customFields, IvyScriptInscriptionModel scriptModel)
  {
    return customFields.stream().map(customField -> refactorCustomField(customField, scriptModel)).collect(Collectors.toList());
  }
  
  /**
   * The casts select the refactorScript overload that takes an IvyScriptExpression getter and
   * setter and returns the owner.
   */
  private CustomField refactorCustomField(CustomField customField, IvyScriptInscriptionModel scriptModel)
  {
    return refactorScript(customField, (ScriptGetter<CustomField>)CustomField::getExpression, (ScriptSetter<CustomField>)CustomField::setExpression, scriptModel);
  }

  /**
   * In-place counterpart of refactorValue: the setter runs only when the new value differs by
   * equals. For example, a script returned unchanged leaves the owner untouched.
   */
  public <T,V> void refactorElement(T element, Getter<T, V> getter, SimpleSetter<T, V> setter, Refactor<V> refactor)
  {
    V oldValue = getter.apply(element);
    V newValue = refactor.apply(oldValue);
    if(Objects.equals(newValue, oldValue))
    {
      return;
    }
    setter.accept(element, newValue);
  }
  
  public <T> T refactorScript(T old, StringGetter<T> getter, StringSetter<T> setter, IvyScriptInscriptionModel scriptModel)
  {
    return refactorValue(old, getter::apply, setter::apply, script -> refactorScript(script, scriptModel));
  }
  
  public <T> void refactorScript(T old, StringGetter<T> getter, SimpleStringSetter<T> setter, IvyScriptInscriptionModel scriptModel)
  {
    refactorElement(old, getter::apply, setter::accept, script -> refactorScript(script, scriptModel));
  }

  public <T> void refactorScript(T old, ScriptGetter<T> getter, SimpleScriptSetter<T> setter, IvyScriptInscriptionModel scriptModel)
  {
    refactorElement(old, getter::apply, setter::accept, macro -> refactorScript(macro, scriptModel));
  }


  /**
   * The getter yields an expression but the owner stores text, so the setter receives the new
   * expression's raw string.
   */
  public <T> T refactorScript(T old, ScriptGetter<T> getter, StringSetter<T> setter, IvyScriptInscriptionModel scriptModel)
  {
    return refactorValue(old, getter::apply, (o, v) -> setter.apply(o,  v.getRawExpression()), script -> refactorScript(script, scriptModel));
  }

  public <T> T refactorScript(T old, ScriptGetter<T> getter, ScriptSetter<T> setter, IvyScriptInscriptionModel scriptModel)
  {
    return refactorValue(old, getter::apply, setter::apply, script -> refactorScript(script, scriptModel));
  }

  public <T> T refactorMacro(T old, StringGetter<T> getter, StringSetter<T> setter, IvyScriptInscriptionModel scriptModel)
  {
    return refactorValue(old, getter::apply, setter::apply, macro -> refactorMacro(macro, scriptModel));
  }
  
  public <T> void refactorMacro(T old, StringGetter<T> getter, SimpleStringSetter<T> setter, IvyScriptInscriptionModel scriptModel)
  {
    refactorElement(old, getter::apply, setter::accept, macro -> refactorMacro(macro, scriptModel));
  }
  
  public <T> void refactorMacro(T old, MacroGetter<T> getter, SimpleMacroSetter<T> setter, IvyScriptInscriptionModel scriptModel)
  {
    refactorElement(old, getter::apply, setter::accept, macro -> refactorMacro(macro, scriptModel));
  }
  
  
  /**
   * Same bridging for macros: the setter receives getRawMacro of the refactored macro.
   */
  public <T> T refactorMacro(T old, MacroGetter<T> getter, StringSetter<T> setter, IvyScriptInscriptionModel scriptModel)
  {
    return refactorValue(old, getter::apply, (o, v) -> setter.apply(o,  v.getRawMacro()), macro -> refactorMacro(macro, scriptModel));
  }

  public <T> T refactorMacro(T old, MacroGetter<T> getter, MacroSetter<T> setter, IvyScriptInscriptionModel scriptModel)
  {
    return refactorValue(old, getter::apply, setter::apply, macro -> refactorMacro(macro, scriptModel));
  }

  /**
   * Named subtypes of Function, BiFunction, UnaryOperator and BiConsumer let the overloads above
   * be told apart by parameter type, and let lambdas and method references target one of them.
   */
  public static interface Getter<T,V> extends Function<T, V>
  {
    
  }

  /**
   * Returns the owner after the update, which may be a new instance; SimpleSetter is the in-place
   * form.
   */
  public static interface Setter<T,V> extends BiFunction<T, V, T>
  {
    
  }

  public static interface MacroGetter<T> extends Getter<T, MacroExpression>
  {
    
  }

  public static interface MacroSetter<T> extends Setter<T, MacroExpression>
  {
    
  }

  public static interface ScriptGetter<T> extends Getter<T, IvyScriptExpression>
  {
    
  }

  public static interface ScriptSetter<T> extends Setter<T, IvyScriptExpression>
  {
    
  }
  
  public static interface StringGetter<T> extends Getter<T, String>
  {
    
  }

  public static interface StringSetter<T> extends Setter<T, String>
  {
    
  }
  
  public static interface Refactor<V> extends UnaryOperator<V>
  {
    
  }
  
  public static interface SimpleSetter<T,V> extends BiConsumer<T, V>
  {
    
  }
  
  public static interface SimpleMacroSetter<T> extends SimpleSetter<T, MacroExpression>
  {
    
  }

  public static interface SimpleScriptSetter<T> extends SimpleSetter<T, IvyScriptExpression>
  {
    
  }

  public static interface SimpleStringSetter<T> extends SimpleSetter<T, String>
  {
    
  }


  /**
   * Reads the value and refactors it. Returns old itself when Objects.equals finds no change, for
   * example when a null value stays null; otherwise returns whatever setter produces.
   */
  public <T, V> T refactorValue(T old, Getter<T, V> getter, Setter<T, V> setter, Refactor<V> refactor)
  {
    V oldValue = getter.apply(old);
    V newValue = refactor.apply(oldValue);
    if(Objects.equals(newValue, oldValue))
    {
      return old;
    }
    return setter.apply(old, newValue);
  }
  

}
