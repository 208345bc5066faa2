/*
 * Builds the editor for a database activity element around one DatabaseConfigurator. The editor
 * hands that configurator, or views made from it, to the name, query, data cache and scriptable
 * output tabs. The output tab's mapping tree gets an extra browser action that inserts
 * record.getField expressions for table columns, and the action is vetoed unless the stored query
 * kind is READ. A listener on the query tab's kind model refreshes and revalidates the output tab
 * whenever the kind changes. On apply, the superclass step runs first, then the shared
 * configurator writes its own state to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.ivy.db.adapter.DbColumn;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.action.TableColumnBrowser;
import ch.veltavan.ivy.designer.inscription.ui.common.cache.DataCacheTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeWithCode;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.activity.db.DatabaseConfigurator;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ui.model.event.ValueChangeEvent;

import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class InscriptionEditorDatabase extends BasicInscriptionEditor<Database>
{
  /**
   * Shared by every tab, directly or through its to...Configurator views, and applied to the model
   * in finishApplyToModel.
   */
  private final DatabaseConfigurator configurator;

  public InscriptionEditorDatabase(Database element, IIvyProject project)
  {
    super(element, project);
    this.configurator = new DatabaseConfigurator(element, configuratorContext(project));
    addTab(new NameTab(configurator));
    // The QueryTab reference is kept so its kind model can be observed at the end of the
    // constructor.
    QueryTab queryTab = addTab(new QueryTab(configurator.toDatabaseQueryConfigurator()));
    addTab(new DataCacheTab(configurator.toCacheableConfigurator()));
    
    ScriptableOutputTab out = addTab(new ScriptableOutputTab(configurator.toScriptConfigurator()) 
    {
      @Override
      protected MappingTreeWithCode createWidget(Composite parent)
      {
        // The supplier calls toDatabaseQueryConfigurator each time it is used rather than holding
        // one instance; vetoOpen and readColumn decide when the browser may open and what text a
        // chosen column inserts.
        var columnBrowser = new TableColumnBrowser.Provider(() -> InscriptionEditorDatabase.this.configurator.toDatabaseQueryConfigurator(), this::vetoOpen, this::readColumn);
        // The default script actions stay first and the column browser is appended after them.
        IIvyScriptBrowserActionProvider[] actions = ArrayUtils.add(IvyInscriptionScript.getDefaultActions(), columnBrowser);
        return new MappingTreeWithCode(parent, SWT.NONE, actions);
      }
      
      private boolean vetoOpen(DatabaseQueryConfigurator conf)
      {
        // The veto is true for every kind but READ, so the column browser only opens for read
        // queries.
        if (conf.getElement().getQuery().getSql().getKind() != QueryKind.READ)
        {
          return true;
        }
        return false;
      }
      
      private String readColumn(DbColumn selected)
      {
        var columnName = selected.name();
        // Example: a column NAME whose type maps to an Ivy class with simple name String yields
        // record.getField("NAME") as String; with no mapped type the cast is empty and only
        // record.getField("NAME") is produced.
        var cast = getType(selected).map(type -> new StringBuilder(" as ").append(type.getSimpleName()).toString()).orElse(""); 
        return new StringBuilder("record.getField(\"").append(columnName).append("\")").append(cast).toString(); 
      }
      
      private Optional<IIvyClass<?>> getType(DbColumn column)
      {
        IIvyClass<?> t = column.type().ivyType(InscriptionEditorDatabase.this.configurator.getIvyScriptClassRepository());
        // A null type becomes an empty Optional, which makes readColumn leave out the cast.
        return Optional.ofNullable(t);
      }
    });
    DbTypeUiModel typeModel = queryTab.model.type;
    // Only ValueChangeEvents trigger the refresh; other events from the kind model are ignored.
    typeModel.kind.addUiModelListener(evt -> {
      if (evt instanceof ValueChangeEvent)
      {
        // now inscription state may become valid or invalid
        out.getModel().updateFromModel();
        // This runs after updateFromModel so the validation sees the refreshed values.
        out.model.mappingCode.runValidation();
      }
    });
  }

  @Override
  public String getHelpID()
  {
    return "database-activity";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    super.finishApplyToModel(configurator);
    // this.configurator is the field; the parameter of the same name only goes to the superclass,
    // whose apply finishes before the shared configurator writes its state.
    this.configurator.applyToModel();
  }
  
}
