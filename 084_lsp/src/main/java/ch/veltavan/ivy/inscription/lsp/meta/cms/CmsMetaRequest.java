/*
 * Binds the generic content-management request to InscriptionContext and passes the context and
 * requiredProjects flag unchanged to the superclass.
 */
package ch.veltavan.ivy.inscription.lsp.meta.cms;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

public class CmsMetaRequest extends ch.veltavan.ivy.cm.exec.lsp.meta.CmsMetaRequest<InscriptionContext> {

    public CmsMetaRequest(InscriptionContext context, boolean requiredProjects) {
        super(context, requiredProjects);
    }

}
