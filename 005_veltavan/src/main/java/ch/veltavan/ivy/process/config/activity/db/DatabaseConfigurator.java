/*
 * Configures a Database process element by building two IvyScript inscription models and handing
 * them out to the sub-configurators for query, cache and output. The plain model serves the query
 * and cache sections. The output model adds the default output variables plus result variables
 * that depend on the SQL kind. Each to…Configurator call wraps the same element and shares one of
 * these two models.
 */
package ch.veltavan.ivy.process.config.activity.db;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.activity.call.ws.CachableConfigurator;
import ch.veltavan.ivy.process.config.activity.call.ws.CachableConfigurator.ConfigurableCache;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator.ConfigurableScriptOutput;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DatabaseConfigurator extends AbstractProxyElementConfigurator<Database> implements
        ConfigurableScriptOutput, ConfigurableCache
{
  private final IvyScriptInscriptionModel scriptModel;
  private final IvyScriptInscriptionModel outputModel;

  public DatabaseConfigurator(Database processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
    // The query and cache sections share this single model, so they see the same variables.
    scriptModel = scriptModelBuilder().toModel();
    // getResultVars is handed over as a supplier rather than as a list computed here.
    outputModel = scriptModelBuilder().addDefaultOutputVariables()
            .additionalInputVariablesSuppliers(this::getResultVars).toModel();

    // Registers the models by section key in the inherited scriptingImpl map; only "output" gets
    // the model with result variables.
    scriptingImpl.put("query", scriptModel);
    scriptingImpl.put("cache", scriptModel);
    scriptingImpl.put("output", outputModel);
  }

  /**
   * READ and ANY queries expose a record set and a record, and WRITE exposes the last inserted id.
   * Every other kind, UPDATE for one, takes the default branch and adds nothing.
   */
  public List<Variable> getResultVars()
  {
    switch (getElement().getQuery().getSql().getKind())
    {
      case READ, ANY:
        return Arrays.asList(
                IvyScriptProcessVariables.RECORDSET.getVariable(getIvyScriptClassRepository(), IvyScriptProcessVariableHelp.HelpContext.DB_STEP),
                IvyScriptProcessVariables.RECORD.getVariable(getIvyScriptClassRepository(), IvyScriptProcessVariableHelp.HelpContext.DB_STEP)
                );
      case WRITE:
        return Collections.singletonList(getLastInsertedId());
      default:
        return Collections.emptyList();
    }
  }

  private Variable getLastInsertedId()
  {
    return IvyScriptProcessVariables.LAST_INSERTED_ID.getVariable(getIvyScriptClassRepository(), IvyScriptProcessVariableHelp.HelpContext.DB_STEP);
  }

  /**
   * Each call builds a new DatabaseQueryConfigurator, so its table, column and quoter caches start
   * empty.
   */
  public DatabaseQueryConfigurator toDatabaseQueryConfigurator()
  {
    return new DatabaseQueryConfigurator(this, scriptModel);
  }

  @Override
  public CachableConfigurator toCacheableConfigurator()
  {
    return new CachableConfigurator(this, scriptModel);
  }

  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    return new ScriptableOutputConfigurator(this, outputModel);
  }

}
