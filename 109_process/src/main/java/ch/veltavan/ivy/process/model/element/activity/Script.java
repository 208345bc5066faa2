/*
 * Script activity holding code, a sudo flag, output mapping code and tags, all replaceable through
 * setters.
 */
package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;

public interface Script extends Activity,
        ScriptableOutput,
        Tagable
{

  void setCode(String code);

  String getCode();

  boolean isSudo();

  void setSudo(boolean isSudo);

}
