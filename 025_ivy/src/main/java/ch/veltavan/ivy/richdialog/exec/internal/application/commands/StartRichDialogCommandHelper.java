/*
 * Prepares what is needed to start a rich dialog: the window it opens in and the typed argument
 * tuple for its start method. createWindowTarget maps the configured window kind to a
 * TargetWindow. createParameterTuple first rejects named arguments that the start method does not
 * declare. It then builds a default tuple typed from the method's parameter descriptions and fills
 * it parameter by parameter, taking indexed values before named ones. All members are static, and
 * the private constructor keeps the class from being instantiated.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.exec.RichDialogStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;

import java.util.List;
import java.util.Map;

public class StartRichDialogCommandHelper
{
  private StartRichDialogCommandHelper()
  {
    
  }
  
  /**
   * The caller panel is only dereferenced for the THIS kind, where the target is built from that
   * panel's ULC container. A null kind, or any kind other than the three handled, falls through to
   * the IllegalArgumentException.
   */
  static TargetWindow createWindowTarget(
          RichDialogStartConfiguration startConfiguration,
          IRichDialogPanel callerRichDialogPanel)
  {
    if (TargetWindow.WindowKind.NEW.equals(startConfiguration.getWindowKind()))
    {
      return TargetWindow.createForNewWindow(null, null);
    }
    else if (TargetWindow.WindowKind.EXISTING.equals(startConfiguration.getWindowKind()))
    {
      return TargetWindow.createForExisting(startConfiguration.getExistingWindowId());
    }
    else if (TargetWindow.WindowKind.THIS.equals(startConfiguration.getWindowKind()))
    {
      return TargetWindow.createForSelf(
          callerRichDialogPanel.getPanelAPI().getPanelAsUlcContainer() );
    }
    else
    {
      throw new IllegalArgumentException("Window kind '" + startConfiguration.getWindowKind() + 
      "' is not supported. Only New, Existing or THIS is allowed." );
    }
  }

  /**
   * Each declared parameter takes the indexed value at its position while the indexed array
   * reaches that far, otherwise its named value, otherwise null. Example: with parameters (a, b,
   * c), indexed [1] and named {c=3}, the result is a=1, b=null, c=3. A named value for a would be
   * ignored, because position 0 is covered by the indexed array.
   */
  static Tuple createParameterTuple(RichDialogStartConfiguration startConfiguration, IRdMethodDesc startMethod)
  {
    List<IRdMethodParameterDesc> inputParameterDescriptions = startMethod.getInputParameterDescriptions();
    Object[] indexedStartParameter = startConfiguration.getIndexedStartParameter();
    Map<String, Object> namedStartParameter = startConfiguration.getNamedStartParameter();

    validateNamedStartParameter(inputParameterDescriptions, namedStartParameter, startMethod);
    
    Tuple parameterTuple = createTuple(inputParameterDescriptions);
    int index = 0;
    for (IRdMethodParameterDesc parameterDesc : inputParameterDescriptions)
    {
      String parameterName = parameterDesc.getName();
      Object parameterValue = null;
      if ( indexedStartParameter != null && index<indexedStartParameter.length)
      {
        parameterValue = indexedStartParameter[index];
      }
      else if (namedStartParameter!=null)
      {
        parameterValue = namedStartParameter.get(parameterName);
      }
      
      try
      {
        parameterTuple.set(parameterName, parameterValue);
        ++index;
      }
      catch (Exception e)
      {
        // The message reports 'unknown' when the rejected value was null, since a null value has
        // no class to name.
        String parameterType = "unknown";
        if (parameterValue!=null)
        {
          parameterType = parameterValue.getClass().getName();
        }
        throw new IllegalArgumentException("Parameter '" + parameterName +"' " +
            "of start method '" + startMethod.getDisplayString() + "' " +
            "was of type '" + parameterType + "' but must be assignable to '" + parameterDesc.getType() + "'.");
      }
    }
    return parameterTuple;
  }
  
  /**
   * Both arrays follow the declaration order of the parameters, so tuple field i has the name and
   * type of parameter i.
   */
  private static Tuple createTuple(List<IRdMethodParameterDesc> inputParameterDescriptions)
  {
    MetaType[] metaTypes = new MetaType[inputParameterDescriptions.size()];
    String[] paramNames = new String[inputParameterDescriptions.size()];
    int index = 0;
    for (IRdMethodParameterDesc parameterDesc : inputParameterDescriptions)
    {
      metaTypes[index] = MetaType.forObject(parameterDesc.getType());
      paramNames[index] = parameterDesc.getName();
      
      ++index;
    }
    Tuple parameterTuple = Tuple.createDefault(MetaType.tupleOf(metaTypes, paramNames));
    return parameterTuple;
  }

  /**
   * Each key of the named map must equal, case-sensitively, the name of some declared parameter.
   * An empty or null map passes.
   */
  private static void validateNamedStartParameter(List<IRdMethodParameterDesc> inputParameterDescriptions, 
      Map<String, Object> namedStartParameter,
      IRdMethodDesc startMethod)
  {
    if (namedStartParameter == null)
    {
      return;
    }
    for (String parameterName : namedStartParameter.keySet())
    {
      boolean found = false;
      for (IRdMethodParameterDesc methodParameterDesc : inputParameterDescriptions)
      {
        if (parameterName.equals(methodParameterDesc.getName()))
        {
          found = true;
          break;
        }
      }
      if (!found)
      {
        throw new IllegalArgumentException("Parameter '" + parameterName + "' was not found on the start method '" + startMethod.getName() + "'.");
      }
    }
  }
}
