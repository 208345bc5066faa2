/*
 * Turns a widget's model configuration into IvyScript eval instruction text and finds the locale
 * used for formatting. generateInstructions walks the column configurations and writes one
 * bracketed, comma-separated list into each of up to four caller-supplied builders: label, icon,
 * tooltip and editable. createPatternResultConfiguration gets each column's entry from its
 * patterns or from the column's own settings. Patterns become nested IF expressions through
 * createConditionExpression and buildRecursiveExpression. getFormattingLocale is independent and
 * prefers the session's locale over the JVM default.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.widgets.components.models.IvyScriptModelAdapter;
import ch.veltavan.ivy.richdialog.widgets.components.models.IvyScriptModelAdapter.AdapterType;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class RDataWidgetUtil
{

  /**
   * Private constructor, so the class is used only through its static methods.
   */
  private RDataWidgetUtil()
  {
  }

  /**
   * generate ivyEval instruction and optional the icon and tooltip configuration.
   * 
   * @param modelConfigurationProps
   * @param imageEvalInstruction
   * @param toolTipEvalInstruction
   */
  public static void generateInstructions(ModelConfigurationProps modelConfigurationProps, StringBuilder valueEvalInstruction,
          StringBuilder imageEvalInstruction, StringBuilder toolTipEvalInstruction, StringBuilder modifiableEvalInstruction)
  {
    // A null configuration leaves every builder untouched.
    if (modelConfigurationProps != null)
    {
      List<ModelConfigurationProps> propsList = modelConfigurationProps.getColumnModelConfigurationPropsList();

      // Brackets are opened only when there is at least one column, so an empty column list
      // appends nothing at all.
      if (propsList.size() > 0)
      {
        if (valueEvalInstruction != null)
        {
          valueEvalInstruction.append("[");
        }
        if (imageEvalInstruction != null)
        {
          imageEvalInstruction.append("[");
        }
        if (toolTipEvalInstruction != null)
        {
          toolTipEvalInstruction.append("[");
        }
        if (modifiableEvalInstruction != null)
        {
          modifiableEvalInstruction.append("[");
        }

      }
      int index = 0;
      for (ModelConfigurationProps props : propsList)
      {
        // The separator goes before every element except the first, so two columns give "[a, b]".
        if (index != 0)
        {
          // not first element, we need to separate the instructions by , in the given
          // list.
          if (valueEvalInstruction != null)
          {
            valueEvalInstruction.append(", ");
          }
          if (imageEvalInstruction != null)
          {
            imageEvalInstruction.append(", ");
          }
          if (toolTipEvalInstruction != null)
          {
            toolTipEvalInstruction.append(", ");
          }
          if (modifiableEvalInstruction != null)
          {
            modifiableEvalInstruction.append(", ");
          }
        }
        // All four instructions are computed for every column. Builders passed as null are
        // skipped, so a caller can collect only the lists it needs.
        String valueInstruction = createPatternResultConfiguration(props, AdapterType.LABEL);
        String imageInstruction = createPatternResultConfiguration(props, AdapterType.ICON);
        String toolTipInstruction = createPatternResultConfiguration(props, AdapterType.TOOLTIP);
        String modifiableInstruction = createPatternResultConfiguration(props, AdapterType.EDITABLE);

        // Blank entries get placeholders so each list keeps one entry per column and positions
        // stay aligned. Label and icon fall back to an empty string result, while tooltip and
        // editable fall back to null.
        if (valueInstruction == null || valueInstruction.trim().length() <= 0)
        {
          valueInstruction = "result=\"\"";
        }

        if (imageInstruction == null || imageInstruction.trim().length() <= 0)
        {
          imageInstruction = "result=\"\"";
        }

        if (toolTipInstruction == null || toolTipInstruction.trim().length() <= 0)
        {
          toolTipInstruction = "result=null";
        }
        if (modifiableInstruction == null || modifiableInstruction.trim().length() <= 0)
        {
          modifiableInstruction = "result=null";
        }
        
        if (valueEvalInstruction != null)
        {
          valueEvalInstruction.append(valueInstruction);
        }
        if (imageEvalInstruction != null)
        {
          imageEvalInstruction.append(imageInstruction);
        }
        if (toolTipEvalInstruction != null)
        {
          toolTipEvalInstruction.append(toolTipInstruction);
        }        
        if (modifiableEvalInstruction != null)
        {
          modifiableEvalInstruction.append(modifiableInstruction);
        }
        index++;
      }
      if (propsList.size() > 0)
      {
        if (valueEvalInstruction != null)
        {
          valueEvalInstruction.append("]");
        }
        if (imageEvalInstruction != null)
        {
          imageEvalInstruction.append("]");
        }
        if (toolTipEvalInstruction != null)
        {
          toolTipEvalInstruction.append("]");
        }
        if (modifiableEvalInstruction != null)
        {
          modifiableEvalInstruction.append("]");
        }
      }
    }
  }

  /**
   * With pattern elements present, the result is an IF chain built from the patterns; the column's
   * own instruction is ignored. If every pattern yields an empty instruction, it returns null and
   * the caller substitutes a placeholder.
   */
  private static String createPatternResultConfiguration(ModelConfigurationProps props, AdapterType type)
  {
    Anything patterns = props.getPatterns();

    List<Pair<String, String>> expressions = new ArrayList<Pair<String, String>>();
    Iterator<Anything> iter = patterns.elements().iterator();

    if (iter.hasNext())
    {
      while (iter.hasNext())
      {
        Anything patternAnything = iter.next();
        ModelConfigurationProps patternProps = new ModelConfigurationProps(patternAnything);

        String result = getInstruction(patternProps, type);

        // Patterns without an instruction for this adapter type are dropped, so their condition
        // never appears in the expression.
        if (result != null && result.length() > 0)
        {
          String condition = createConditionExpression(patternProps);

          String r = result;

          expressions.add(new Pair<String, String>(condition, r));
        }

      }

      if (expressions.size() > 0)
      {
        return buildRecursiveExpression(expressions);
      }
      else
      {
        return null;
      }

    }
    else
    {
      return getInstruction(props, type);
    }
  }

  /**
   * Maps the adapter type to its configuration getter and throws for any other type.
   */
  private static String getInstruction(ModelConfigurationProps props, AdapterType type)
  {
    String ret = null;
    if (IvyScriptModelAdapter.AdapterType.LABEL.equals(type))
    {
      ret = props.getResultConfiguration();
    }
    else if (IvyScriptModelAdapter.AdapterType.ICON.equals(type))
    {
      ret = props.getIconConfiguration();
    }
    else if (IvyScriptModelAdapter.AdapterType.TOOLTIP.equals(type))
    {
      ret = props.getToolTipConfiguration();
    }
    else if (IvyScriptModelAdapter.AdapterType.EDITABLE.equals(type))
    {
      ret = props.getEditableConfiguration();
      // Only non-empty editable configurations get the prefix, so an absent one still reads as
      // null or empty to the blank checks.
      if(ret!=null && ret.length()>0) 
      {
        //prepend the result= to the instruction as a modifiable config could only be e.g.  '!dialog. isTestCover'
        ret = "result="+ret;
      }
    }
    else
    {
      throw new IllegalArgumentException("AdapterType " + type + " not recognised.");
    }

    return ret;
  }

  /**
   * Consumes the caller's list, taking the last pair as the outermost IF. For pairs
   * (c1,r1),(c2,r2) the result is IF(c2,r2,IF(c1,r1,"")).
   */
  private static String buildRecursiveExpression(List<Pair<String, String>> pairs)
  {

    int index = pairs.size() - 1;
    if (index < 0)
    {
      // Base case: the innermost else branch is an empty string literal.
      return "\"\"";
    }
    Pair<String, String> lastExpr = pairs.get(index);
    pairs.remove(index);

    return "IF(" + lastExpr.getLeft() + "," + lastExpr.getRight() + "," + buildRecursiveExpression(pairs) + ")";
  }

  /**
   * Builds the IvyScript condition for one pattern from its mode. ALL always matches, INSTANCE
   * tests the node value's type, and INFO compares the node info with the pattern value written in
   * quotes. Any other mode throws.
   */
  private static String createConditionExpression(ModelConfigurationProps props)
  {
    if (ModelConfigurationProps.TableTreePatternMode.ALL.equals(props.getPatternMode()))
    {
      return "true";
    }
    else if (ModelConfigurationProps.TableTreePatternMode.INSTANCE.equals(props.getPatternMode()))
    {
      return "node.getValue() instanceof " + props.getPatternValue();
    }
    else if (ModelConfigurationProps.TableTreePatternMode.INFO.equals(props.getPatternMode()))
    {
      return "node.getInfo() == \"" + props.getPatternValue() + "\"";
    }
    else
    {
      throw new IllegalArgumentException("not supported TableTreePatternMode" + props.getPatternMode());
    }
  }

  public static Locale getFormattingLocale()
  {
    // The session locale is used only inside a ULC request with a session; otherwise the JVM
    // default locale is returned.
    if (RichDialogMetaData.isRunningInUlcRequest())
    {
      ISession session = RichDialogMetaData.getSession();
      if (session != null)
      {
        return session.getFormattingLocale();
      }
    }
    return Locale.getDefault();
  }

}
