/*
 * Converts the process model's embedded rich dialog init configs into the executor's
 * EmbeddedDialogInitConfig form, one entry at a time in list order. Each field is derived on its
 * own: the raw field id, a parsed method signature, a script built from the start parameters, and
 * a user context configuration built from the raw context value.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.EmbeddedRichDialogInitConfig;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextConfiguration;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Converter for embedded rich dialog initialization configuration data.
 *
 * Converts {@link EmbeddedRichDialogInitConfig} the internal config parameters of the start elements to
 * {@link EmbeddedDialogInitConfig} the internal config parameters of the dialog start executor.
 */
public class EmbeddedDialogInitConfigConverter
{
  public List<EmbeddedDialogInitConfig> convert(List<EmbeddedRichDialogInitConfig> embeddedRichDialogInitConfigs)
  {
    // Presized to the input's size because the output maps one-to-one; an empty input gives an
    // empty list, and a null input throws NullPointerException here.
    List<EmbeddedDialogInitConfig> embeddedDialogInitConfigs = new ArrayList<EmbeddedDialogInitConfig>(embeddedRichDialogInitConfigs.size());
    for (EmbeddedRichDialogInitConfig embeddedRichDialogInitConfig : embeddedRichDialogInitConfigs)
    {
      embeddedDialogInitConfigs.add(convert(embeddedRichDialogInitConfig));
    }
    return embeddedDialogInitConfigs;
  }

  private EmbeddedDialogInitConfig convert(EmbeddedRichDialogInitConfig embeddedRichDialogInitConfig)
  {
    return new EmbeddedDialogInitConfig(getTargetDialogFieldId(embeddedRichDialogInitConfig),
            getStartMethod(embeddedRichDialogInitConfig),
            getStartParametersInitCode(embeddedRichDialogInitConfig),
            getUserContextConfiguration(embeddedRichDialogInitConfig));
  }

  private String getTargetDialogFieldId(EmbeddedRichDialogInitConfig embeddedRichDialogInitConfig) {
    return embeddedRichDialogInitConfig.getTargetDialogFieldId().getRawId();
  }

  private MethodSignature getStartMethod(EmbeddedRichDialogInitConfig embeddedRichDialogInitConfig) {
    // The model holds the start method as raw text, which is parsed into a MethodSignature here.
    return MethodSignature.parseMethodSignature(embeddedRichDialogInitConfig.getStartMethod().getRawStartMethod());
  }

  private IvyScriptCode getStartParametersInitCode(EmbeddedRichDialogInitConfig embeddedRichDialogInitConfig) {
    return new IvyScriptCodeBuilder().append(embeddedRichDialogInitConfig.getStartParameters()).toScript();
  }

  private RichDialogUserContextConfiguration getUserContextConfiguration(EmbeddedRichDialogInitConfig embeddedRichDialogInitConfig) {
    // A new RichDialogUserContextConfiguration is created for every entry, even when entries share
    // the same raw context.
    return new RichDialogUserContextConfiguration(embeddedRichDialogInitConfig.getUserContext().getAnythingRaw());
  }
}
