/*
 * Implements the meta endpoint by handing out the default scripting and entity services. Each call
 * builds a new instance, and since neither class has fields, no state is shared between calls.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.meta.impl;

import ch.veltavan.ivy.dataclass.editor.lsp.meta.DataClassEditorMeta;
import ch.veltavan.ivy.dataclass.editor.lsp.meta.entity.EntityMeta;
import ch.veltavan.ivy.dataclass.editor.lsp.meta.entity.impl.DefaultEntityMeta;
import ch.veltavan.ivy.dataclass.editor.lsp.meta.scripting.ScriptingMeta;
import ch.veltavan.ivy.dataclass.editor.lsp.meta.scripting.impl.DefaultScriptingMeta;

public class DefaultMeta implements DataClassEditorMeta
{

  @Override
  public ScriptingMeta scripting()
  {
    return new DefaultScriptingMeta();
  }

  @Override
  public EntityMeta entity()
  {
    return new DefaultEntityMeta();
  }

}
