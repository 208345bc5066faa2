/*
 * Serves as the entry point for the meta requests. Each of its ten accessors hands out the default
 * implementation for one request segment: start, scripting, workflow, connector, database,
 * webservice, rest, program, cms and process. The class keeps no fields, and every call constructs
 * a new implementation object. Callers therefore never share an instance through this class, and
 * the order of calls does not matter.
 */
package ch.veltavan.ivy.inscription.lsp.meta.impl;

import ch.veltavan.ivy.inscription.lsp.meta.InscriptionMeta;
import ch.veltavan.ivy.inscription.lsp.meta.cms.CmsMeta;
import ch.veltavan.ivy.inscription.lsp.meta.cms.impl.DefaultCmsMeta;
import ch.veltavan.ivy.inscription.lsp.meta.connector.ConnectorMeta;
import ch.veltavan.ivy.inscription.lsp.meta.connector.impl.DefaultConnectorMeta;
import ch.veltavan.ivy.inscription.lsp.meta.database.DatabaseMeta;
import ch.veltavan.ivy.inscription.lsp.meta.database.impl.DefaultDatabaseMeta;
import ch.veltavan.ivy.inscription.lsp.meta.process.ProcessMeta;
import ch.veltavan.ivy.inscription.lsp.meta.process.impl.DefaultProcessMeta;
import ch.veltavan.ivy.inscription.lsp.meta.program.ProgramMeta;
import ch.veltavan.ivy.inscription.lsp.meta.program.impl.DefaultProgramMeta;
import ch.veltavan.ivy.inscription.lsp.meta.rest.RestMeta;
import ch.veltavan.ivy.inscription.lsp.meta.rest.impl.DefaultRestMeta;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.ScriptingMeta;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.impl.DefaultScriptingMeta;
import ch.veltavan.ivy.inscription.lsp.meta.start.StartMeta;
import ch.veltavan.ivy.inscription.lsp.meta.start.impl.DefaultStartMeta;
import ch.veltavan.ivy.inscription.lsp.meta.webservice.WebServiceMeta;
import ch.veltavan.ivy.inscription.lsp.meta.webservice.impl.DefaultWebServiceMeta;
import ch.veltavan.ivy.inscription.lsp.meta.workflow.WorkflowMeta;
import ch.veltavan.ivy.inscription.lsp.meta.workflow.impl.DefaultWorkflowMeta;

/**
 * Holds no state, so a single DefaultMeta can serve any number of callers; whatever state a
 * returned implementation keeps belongs to that one returned object.
 */
public class DefaultMeta implements InscriptionMeta {

  @Override
  public StartMeta start() {
    return new DefaultStartMeta();
  }

  @Override
  public ScriptingMeta scripting() {
    return new DefaultScriptingMeta();
  }

  @Override
  public WorkflowMeta workflow() {
    return new DefaultWorkflowMeta();
  }

  @Override
  public ConnectorMeta connector() {
    return new DefaultConnectorMeta();
  }

  @Override
  public DatabaseMeta database() {
    return new DefaultDatabaseMeta();
  }

  @Override
  public WebServiceMeta webservice() {
    return new DefaultWebServiceMeta();
  }

  @Override
  public RestMeta rest() {
    return new DefaultRestMeta();
  }

  @Override
  public ProgramMeta program() {
    return new DefaultProgramMeta();
  }

  @Override
  public CmsMeta cms() {
    return new DefaultCmsMeta();
  }

  @Override
  public ProcessMeta process() {
    // Like every other accessor here, process() builds a fresh DefaultProcessMeta, whose outline
    // requests each resolve their own selection from the given context.
    return new DefaultProcessMeta();
  }
}
