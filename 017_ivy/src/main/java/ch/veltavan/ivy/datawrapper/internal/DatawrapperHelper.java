/*
 * Static helpers that read and write text aspects of model objects and derive types and variable
 * names from them. Reads go through a text port reader on the object's field, and writes go
 * through a text port writer bound to the facade. Write failures are logged, not thrown. A type is
 * looked up first from the object's own aspect, then from the first supernode carrying a bean
 * type, and otherwise from a given default. Naming helpers gather names already used by siblings
 * or connected arcs and append rising numbers until they reach a free name.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.components.exception.ObjectLostException;
import ch.veltavan.ivy.components.exception.ReadOnlyException;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.more.MissingPropertyDelimiterException;
import ch.veltavan.ivy.components.more.TextCollector;
import ch.veltavan.ivy.datawrapper.BasicZModellAccess;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.acl.zports.ZTextPortWriter;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.TypeDesc;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.log.Logger;
import ch.veltavan.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DatawrapperHelper
{
  /**
   * The logger is registered under the package of BasicZModellAccess.
   */
  public final static Logger LOGGER = Logger.getPackageLogger(BasicZModellAccess.class);
  private final static String IVP_NAME = "ivp";
  
  /**
   * Private constructor, because the class holds only static members.
   */
  private DatawrapperHelper()
  {
    
  }
  
  public static String getText(ZObject obj, String aspect, String defaultText)
  {
    // The reader works on the object's field and returns defaultText when the aspect has no text.
    return new ZTextPortReader(obj.getField()).getAspect(aspect, defaultText);
  }
  
  /**
   * Expands the aspect's text through a text collector. An empty expansion or any exception yields
   * def, and exceptions are logged, never passed to the caller.
   */
  public static String getExpandedText(ZObject obj, String asp, String def, ZFacade zFacade)
  {
    String aspect = asp.intern();
    TextCollector txtCollector = new TextCollector(zFacade);
    try
    {
      String strTmp = txtCollector.expandedTextOf(aspect, obj);
      // An empty expansion is treated the same as a missing one, so def is returned.
      return strTmp.length() != 0 ? strTmp : def;
    }
    catch (ObjectLostException ex)
    {
      LOGGER.error("Illegal aspect {0}", ex, aspect);
    }
    catch (MissingPropertyDelimiterException ex)
    {
      LOGGER.error("Cannot get expand text from aspect {0}; a delimiter is missing.", ex, aspect);
    }
    catch (Exception ex)
    {
      // The catch-all comes after the two specific cases, so no exception leaves this method.
      LOGGER.error("Cannot get text from aspect {0}", ex, aspect);
    }
    return def;
  }
  
  public static void setText(ZObject obj, String asp, String txt, ZFacade zFacade)
  {
    // Text is always written to the object's field, not to the object itself.
    setText(obj.getField(), asp, txt, zFacade);
  }
  
  public static void setText(ZField field, String asp, String txt, ZFacade zFacade)
  {
    try
    {
      new ZTextPortWriter(zFacade, field).setAspect(asp, txt);
    }
    catch (ReadOnlyException ex)
    {
      // On a read-only or constraint failure nothing is written. The error is logged, and the
      // assert only fails when assertions are enabled.
      LOGGER.error("Cannot set text on object {0} with aspect {1}", ex, field, asp);
      assert false;
    }
    catch (ConstraintException e)
    {
      LOGGER.error("The field cannot contain text.", e);
      assert false;
    }
  }
  
  public static TypeDesc getType(ZObject zObject, ZFacade zFacade, TypeDesc defaultType)
  {
    // Objects whose info class name is "B" or "RD" read their type from the B_TYPE aspect, and all
    // others read it from TYPE.
    if (zObject.getZClass().getInfoClassName().equals("B") || zObject.getZClass().getInfoClassName().equals("RD"))
    {
      return getType(zObject, Aspects.B_TYPE, zFacade, defaultType);
    }
    else
    {
      return getType(zObject, Aspects.TYPE, zFacade, defaultType);
    }
  }
  
  public static TypeDesc getType(ZObject zObject, String aspect, ZFacade zFacade, TypeDesc defaultType)
  {
    // get own type
    TypeDesc ownType = getOwnType(zObject, aspect, zFacade);
    // The component lookup is used only when the chosen aspect expands to empty text.
    return (ownType != null) ? ownType : getComponentType(zObject, zFacade, defaultType);
  }
  
  /**
   * Walks from the object itself up through its supernodes and returns the first non-empty B_TYPE.
   * If none is found before the root, it returns defaultType.
   */
  public static TypeDesc getComponentType(ZObject zObject, ZFacade zFacade, TypeDesc defaultType)
  {
    // see if a component has the type
    ZObject component = zObject;
    while (component != null)
    {
      // Nodes whose class has no B_TYPE field are skipped, but the walk still goes on upward.
      if (component.getZClass().fieldWithAspect(Aspects.B_TYPE) != null)
      {
        TypeDesc type = getOwnType(component, Aspects.B_TYPE, zFacade);
        if (type != null)
        {
          return type;
        }
      }

      // The loop ends at the root, whose supernode is null.
      component = component.getSupernodeOrNull();
    }

    return defaultType;
  }
  
  public static TypeDesc getOwnType(ZObject zObject, String aspect, ZFacade zFacade)
  {
    // Expansion failures also give an empty name here, so they end as null too.
    String className = getExpandedText(zObject, aspect, "", zFacade);
    if (className.length() == 0)
    {
      return null;
    }
    else
    {
      return new TypeDesc(className);
    }
  }
  
  @Deprecated
  public static void setOwnType(ZObject zObject, ZFacade zFacade, String defaultTypeName)
  {
    TypeDesc defaultTypeDesc = new TypeDesc(defaultTypeName);
    // Writes the component type, or the default if no component has one, into TYPE. The object's
    // own TYPE is not consulted first.
    TypeDesc type = getComponentType(zObject, zFacade, defaultTypeDesc);
    String typeName = type.getName();
    setText(zObject, Aspects.TYPE, typeName, zFacade);
  }
  
  /**
   * inits the mainOut with {@link IvyScriptProcessVariables#OUT}, otherwise gives unnamed out ports
   * numbered names based on {@link IvyScriptProcessVariables#OUT}.
   *
   * @param zObject the ZObject
   * @param zFacade the ZFacade to use
   */
  public static void inscribeOutArcs(ZObject zObject, ZFacade zFacade)
  {
    // Elements with a main out port write the plain out variable name onto every arc connected
    // there.
    if (zObject.getZClass().fieldWithAspect(Aspects.MAIN_OUT) != null)
    {
      List<ZObject> arcs = zFacade.getQueryAssistant().connectedSiblings(zObject, Aspects.MAIN_OUT);
      for (ZObject arc : arcs)
      {
        setText(arc, Aspects.EXPR, IvyScriptProcessVariables.OUT.getVariableName(), zFacade);
      }
    }
    else
    {
      List<ZObject> arcs = zFacade.getQueryAssistant().connectedSiblings(zObject, Aspects.OUT);
      // The insertion-ordered set holds names of the arcs already visited, so an unnamed arc is
      // checked only against the arcs before it.
      Set<String> names = new LinkedHashSet<>();
      for (ZObject arc : arcs)
      {
        String name = getText(arc, Aspects.EXPR, "");
        if (name.length() == 0)
        {
          // The first candidate is the bare name and the next is suffix 2. For example, three
          // unnamed arcs become out, out2 and out3, and the arcs "", "out", "" become out, out,
          // out2.
          int i = 1;
          name = IvyScriptProcessVariables.OUT.getVariableName();
          while (names.contains(name))
          {
            i++;
            name = IvyScriptProcessVariables.OUT.getVariableName() + i;
          }
          setText(arc, Aspects.EXPR, name, zFacade);
        }
        // Both existing and generated names are recorded, so later unnamed arcs avoid them.
        names.add(name);
      }
    }
  }
  
  /**
   * set out declarations in responses depending on outVars
   * @param zObject the ZObject
   * @param outputVariables the list of VariableDesc to use
   * @param zFacade the ZFacade to use
   * @param aspect the aspect to use
   */
  public static void setOutDecl(ZObject zObject, List<VariableDesc> outputVariables, ZFacade zFacade, String aspect)
  {
    if (aspect.equals(Aspects.NONE))
    {
      // With the NONE aspect nothing is written at all.
      return;
    }
    StringBuilder sb = new StringBuilder();
    for (VariableDesc outputVariable : outputVariables)
    {
      // Each variable becomes one line of the form "<type> <name>;", e.g. "String name;" plus a
      // newline. An empty list writes empty text.
      sb.append(outputVariable.getType().getName()).append(' ').
          append(outputVariable.getName()).append(";\n");
    }
    setText(zObject, aspect, sb.toString(), zFacade);
  }

  /**
   * This method collects all out link names from available start requests and external start events
   * and calculates next free out link name for given link name.
   * If <i>linkName</i>.ivp is occupied, numbered names starting by 2 are tried, e.g.
   *    linkName2.ivp, linkName3.ivp
   *    
   * @param startRequest base object whose parent node will be used as root of search
   * @param linkName out link name
   * @return next available out link name
   */
  public static String getNextAvailableLinkName(ZObject startRequest, String linkName)
  {
    List<String> linkNameList = new ArrayList<>();
    ZObject parent = startRequest.getSupernode();
    // Only the siblings under the start request's own supernode are searched.
    assert parent != null : "must not be null";
    for (ZObject object : parent.getSubnodes())
    {
      // Only start requests and start events contribute their out link texts.
      if ( object.getZClass().equals(ClassFinderAssistant.getInstance().startRequestZClass) ||
           ClassFinderAssistant.getInstance().isStartEvent(object) )
      {
        // A null default lets an absent out link be told apart from an empty one, which is still
        // added.
        String text = getText(object, Aspects.OUT_LINK, null);
        if (text != null)
        {
          if (text.startsWith("\""))
          {
            // Quoted literals are turned back into plain text before comparing, so a quoted and an
            // unquoted name count as the same link.
            text = StringUtil.literal2String(text);
          }
          linkNameList.add(text);
        }
      }
    }

    String link = linkName + "." + IVP_NAME;
    int i = 1;
    // For example, "start" with start.ivp and start2.ivp taken yields start3.ivp.
    while (linkNameList.contains(link))
    {
      i++;
      link = linkName + i + "." + IVP_NAME;
    }
    return link;
  }
  
  public static QualifiedType tupleDeclarationToTypeClass(String tupleDeclaration)
  {
    // Keeps everything up to and including the last '>' and drops the tuple name, so "<String a>
    // t;" gives "<String a>". Without any '>', lastIndexOf is -1 and the result is empty.
    String actualParamTypeName = tupleDeclaration.substring(0, tupleDeclaration.lastIndexOf('>') + 1);
    return new QualifiedType(actualParamTypeName);
  }
  /**
   * Sets the type of the element, or else of its components, on the incoming arcs that hold a type.
   */
  public static void setOutTypeToInputArcs(ZObject zObject, ZFacade zFacade, String defaultTypeName)
  {
    // Uses only the component type, meaning the own or an ancestor B_TYPE, and never the TYPE
    // aspect. It falls back to the default name.
    String typeName = getComponentType(zObject, zFacade, new TypeDesc(defaultTypeName)).getName();
    for (ZObject arc : zFacade.getQueryAssistant().connectedSiblings(zObject, Aspects.IN))
    {
      // Incoming arcs without a TYPE field are left alone.
      if (arc.getZClass().fieldWithAspect(Aspects.TYPE) != null)
      {
        setText(arc, Aspects.TYPE, typeName, zFacade);
      }
    }
  }

  /**
   * Gives unnamed incoming arcs numbered names based on {@link IvyScriptProcessVariables#IN}.
   *
   * @return the variable names of the incoming arcs, e.g. in1, in2
   */
  public static String[] getInObjectNames(ZObject zObject, ZFacade zFacade)
  {
    // All names are read before any is generated, so a new name avoids every existing name and not
    // only those of earlier arcs.
    List<ZObject> arcs = zFacade.getQueryAssistant().connectedSiblings(zObject, Aspects.IN);
    List<String> names = new ArrayList<>();
    for (ZObject arc : arcs)
    {
      names.add(getText(arc, Aspects.VAR, ""));
    }
    for (int idx = 0; idx < names.size(); idx++)
    {
      if (names.get(idx).length() == 0)
      {
        // Unlike out arcs, numbering starts at 1. The names "", "in1", "" become in2, in1 and in3.
        int i = 1;
        String name = IvyScriptProcessVariables.IN.getVariableName() + i;
        while (names.contains(name))
        {
          i++;
          name = IvyScriptProcessVariables.IN.getVariableName() + i;
        }
        names.set(idx, name);
        // The generated name is also written back to the arc, so the next call returns it
        // unchanged.
        setText(arcs.get(idx), Aspects.VAR, name, zFacade);
      }
    }
    return names.toArray(new String[names.size()]);
  }

  /**
   * Calculates the next name not used by an element beside the given one, e.g. name, name2, name3
   */
  public static String getNextAvailableName(ZObject zObject, String name)
  {
    List<String> names = new ArrayList<>();
    ZObject parent = zObject.getSupernode();
    for (ZObject object : parent.getSubnodes())
    {
      // The object's own name is excluded, so keeping its current name is allowed. Empty sibling
      // names are collected too.
      if (object != zObject)
      {
        names.add(getText(object, Aspects.NAME, ""));
      }
    }
    String result = name;
    int i = 1;
    // For example, "task" with siblings named task and task2 gives task3.
    while (names.contains(result))
    {
      i++;
      result = name + i;
    }
    return result;
  }

  /**
   * @return e.g. "&lt;String name,Number count> result;"
   */
  public static String variableDescsToTupleDeclaration(List<VariableDesc> variables, String tupleName)
  {
    StringBuilder sb = new StringBuilder("<");
    for (VariableDesc variable : variables)
    {
      // A length above one means an entry was already appended, so commas go only between entries.
      // An empty list gives "<> tupleName;".
      if (sb.length() > 1)
      {
        sb.append(',');
      }
      sb.append(variable.getType().getName()).append(' ').append(variable.getName());
    }
    return sb.append("> ").append(tupleName).append(';').toString();
  }

  /**
   * @return the tuple declaration of the input parameters of the dialog's start method
   */
  public static String getTupleDeclarationForUdStart(IUserDialog dialog, MethodSignature startMethod, String tupleName)
  {
    List<VariableDesc> params = new ArrayList<>();
    for (IUdMethodDesc method : dialog.getStartMethods())
    {
      // A null start method matches nothing, which gives an empty tuple. Matching uses the exact
      // signature text, and the parameters of every matching start method are appended.
      if (startMethod != null && method.getMethodSignature().getSignature().equals(startMethod.getSignature()))
      {
        for (IUdMethodParameterDesc param : method.getInputParameterDescriptions())
        {
          params.add(new VariableDesc(param.getName(), param.getType()));
        }
      }
    }
    return variableDescsToTupleDeclaration(params, tupleName);
  }

  public static IIvyClass<?> tupleDeclarationToIvyClass(String tupleDeclaration, IIvyScriptClassRepository repository)
  {
    // Resolves through the repository the type part of the declaration, which is the text up to
    // the last '>'.
    return repository.getIvyClassForName(tupleDeclarationToTypeClass(tupleDeclaration).getName());
  }
}
