/*
 * Hands out the form editor's meta services by building a new default data, CMS and composite
 * implementation on each call. Nothing is cached, so state held by a returned object is not shared
 * between calls.
 */
package ch.veltavan.ivy.dialog.form.lsp.meta.impl;

import ch.veltavan.ivy.dialog.form.lsp.meta.FormMeta;
import ch.veltavan.ivy.dialog.form.lsp.meta.cms.CmsMeta;
import ch.veltavan.ivy.dialog.form.lsp.meta.cms.impl.DefaultCmsMeta;
import ch.veltavan.ivy.dialog.form.lsp.meta.composite.CompositeMeta;
import ch.veltavan.ivy.dialog.form.lsp.meta.composite.impl.DefaultCompositeMeta;
import ch.veltavan.ivy.dialog.form.lsp.meta.data.DataMeta;
import ch.veltavan.ivy.dialog.form.lsp.meta.data.impl.DefaultDataMeta;

public class DefaultMeta implements FormMeta
{
  @Override
  public DataMeta data()
  {
    return new DefaultDataMeta();
  }

  @Override
  public CmsMeta cms()
  {
    return new DefaultCmsMeta();
  }

  @Override
  public CompositeMeta composite()
  {
    return new DefaultCompositeMeta();
  }
}
