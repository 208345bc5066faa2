/*
 * Converts between the embedded init aspect and a list of EmbeddedRichDialogInitConfig. The aspect
 * is Anything text with one element per embedded rich dialog. Reading parses the text with
 * Anything.read and turns each element into a config using the five keys below. Writing builds one
 * Anything per config under the same keys and appends it to a list whose toString is the aspect
 * text. Within an entry, the parameter mapping and the init script together form its MappingCode.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.dialog.rich;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.EmbeddedRichDialogInitConfig;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.EmbeddedStartMethod;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.TargetDialogFieldId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.UserContext;
import ch.veltavan.ivy.process.model.value.MappingCode;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedRichDialogInitConfigConverter
{

  private static final String FIELDNAME = "fieldName";
  private static final String START_METHOD = "startMethod";
  private static final String INIT_SCRIPT = "initScript";
  private static final String PARAM_MAPPING = "parameterMapping";
  private static final String USER_CONTEXT = "userContext";

  public static List<EmbeddedRichDialogInitConfig> convert(String embeddedInitString)
  {
    List<EmbeddedRichDialogInitConfig> innerConfigs = new ArrayList<>();
    Anything embeddedInit = Anything.read(embeddedInitString);
    for (Anything init : embeddedInit.elements())
    {
      EmbeddedRichDialogInitConfig innerRichDialogConfig = createInnerRichDialogConfig(init);
      innerConfigs.add(innerRichDialogConfig);
    }
    return innerConfigs;
  }

  private static EmbeddedRichDialogInitConfig createInnerRichDialogConfig(Anything init)
  {
    // A missing string entry becomes an empty string through asString("").
    TargetDialogFieldId fieldId = new TargetDialogFieldId(init.get(FIELDNAME).asString(""));
    EmbeddedStartMethod startMethod = new EmbeddedStartMethod(init.get(START_METHOD).asString(""));
    // The parameter mapping script is parsed into Mappings, and the init script is kept beside it
    // as plain code.
    MappingCode startParameterMapping = new MappingCode(MappingsConverter.fromActionTableScript(init.get(PARAM_MAPPING).asString("")),
            init.get(INIT_SCRIPT).asString(""));
    // Unlike the other keys, the user context is read with toString and has no empty-string
    // default, so its text comes straight from the entry.
    UserContext  userContext = new UserContext(init.get(USER_CONTEXT).toString());
    return new EmbeddedRichDialogInitConfig(fieldId, startMethod, startParameterMapping, userContext);
  }
  
  public static String toEmbeddedInitAspect(List<EmbeddedRichDialogInitConfig> embeddedRdConfigs)
  {
    Anything any = new Anything();
    // A null list yields the text of an empty Anything instead of failing.
    if (embeddedRdConfigs != null)
    {
      for (EmbeddedRichDialogInitConfig embeddedRd : embeddedRdConfigs)
      {
        any.append(toEmbeddedInitAspect(embeddedRd));
      }
    }
    return any.toString();
  }
  
  private static Anything toEmbeddedInitAspect(EmbeddedRichDialogInitConfig config)
  {
    Anything any = new Anything();
    any.put(FIELDNAME, config.getTargetDialogFieldId().getRawId());
    any.put(START_METHOD, config.getStartMethod().getRawStartMethod());
    // Mirrors the read path: the mappings go back through MappingsConverter.toAspect, and the code
    // is stored under INIT_SCRIPT.
    any.put(PARAM_MAPPING, MappingsConverter.toAspect(config.getStartParameters().getMappings()));
    any.put(INIT_SCRIPT, config.getStartParameters().getCode());
    any.put(USER_CONTEXT, config.getUserContext().getRaw());
    return any;
  }
}
