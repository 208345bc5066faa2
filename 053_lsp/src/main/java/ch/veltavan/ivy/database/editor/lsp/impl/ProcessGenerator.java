/*
 * Creates a process whose request start opens the existing form dialog for a database table and
 * then ends in a task end. create() turns the dotted namespace into a slash path and stops with
 * FileAlreadyExistsException if a process already exists at namespace/entityClassName. It then
 * resolves the form's start call signature before anything is written, so a missing form or start
 * method leaves the project unchanged. createProcess builds the data model with ProcessCreator,
 * routes the start's first outgoing flow through a new DialogCall into the task end, saves, and
 * then adds a comment to the generated data class.
 */
package ch.veltavan.ivy.database.editor.lsp.impl;

import ch.veltavan.ivy.database.editor.lsp.TableOptions;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.Request;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import java.nio.file.FileAlreadyExistsException;

class ProcessGenerator {

  private final TableOptions options;
  private final Project project;

  public ProcessGenerator(TableOptions options, Project project) {
    this.options = options;
    this.project = project;
  }

  /**
   * Static entry point that uses a fresh generator for each call. It throws
   * FileAlreadyExistsException for a duplicate path, and IllegalStateException when the table's
   * form or its start method cannot be found.
   */
  static void createProcess(TableOptions options, Project project) throws FileAlreadyExistsException {
    new ProcessGenerator(options, project).create();
  }

  private void create() throws FileAlreadyExistsException {
    IProjectProcessManager manager = IProjectProcessManager.of(project);
    var namespace = pointToSlash(options.namespace());
    var name = options.table().entityClassName();
    // Example: namespace "com.acme.db" and entity "Customer" give the lookup path
    // "com/acme/db/Customer".
    var processPath = namespace + "/" + name;
    IProcess process = manager.findProcessByPath(processPath);
    if (process != null) {
      throw new FileAlreadyExistsException(process.getName());
    }
    // This is resolved before createProcess so that the failure cases throw before any resource is
    // created.
    ProcessCallSignature callSignature = formStartCallSignature(options, project);
    createProcess(namespace, name, callSignature);
  }

  private void createProcess(String namespace, String name, ProcessCallSignature callSignature) {
    // Keeps the dotted namespace, e.g. "com.acme.db.CustomerData". The same string is used for the
    // lookup after the save, so the two must stay identical.
    var dataClassName = options.namespace() + "." + name + "Data";
    ProcessCreator creator = ProcessCreator.create(project, name)
            .namespace(namespace)
            .dataClassName(dataClassName).toCreator();

    var process = creator.createDataModel();
    createProcessModel(name, callSignature, process);
    process.save();
    // The data class is looked up only after process.save(). The result is used without a null
    // check, so this relies on the creator having produced a class under exactly this name.
    IDataClass dataClass = IProjectDataClassManager.of(project).findDataClass(dataClassName);
    dataClass.setClassComment("Data class of process " + process.getName());
    dataClass.save();
  }

  private void createProcessModel(String name, ProcessCallSignature callSignature, IProcess process) {
    ch.veltavan.ivy.process.model.Process model = process.getModel();
    model.setDescription("Shows a user dialog for database table " + options.table().name());

    // findOne expects the freshly created model to contain a RequestStart, and below a TaskEnd.
    RequestStart start = model.search().type(RequestStart.class).findOne();
    TaskConfig taskConfig = start.getTaskConfig()
            .setName("Edit " + options.table().entityClassName())
            .setDescription("Opens a dialog to edit " + options.table().entityClassName());
    start.setTaskConfig(taskConfig);
    // The request's name and description reuse the raw macro text of the task config, so both show
    // the same wording.
    Request request = start.getRequest()
            .name(taskConfig.name().getRawMacro())
            .description(taskConfig.description().getRawMacro());
    start.setRequest(request);
    // Example: a start centre at (100,200) and an end centre at (300,200) give a delta of (200,0),
    // scaled to (100,0), which places the dialog at (200,200).
    Position startPos = model.getDiagram().getShape(start).getBounds().getCenter();
    TaskEnd end = model.search().type(TaskEnd.class).findOne();
    Position endPos = model.getDiagram().getShape(end).getBounds().getCenter();
    // place the dialog half way between start and end
    Position dialogPos = startPos.shift(startPos.deltaTo(endPos).scale(0.5));
    DialogCall dialog = model.add().element(DialogCall.class);
    dialog.setName(name);
    model.getDiagram().getShape(dialog).moveTo(dialogPos);
    // The start's first outgoing flow is redirected to end at the dialog, and a new flow then
    // joins the dialog to the task end.
    SequenceFlow conn = start.getOutgoing().get(0);
    model.connections().reconnect(conn).to(dialog);
    model.connections().connect(dialog, end);
    dialog.setCallTarget(callSignature);
  }

  /**
   * The form comes from FormDialogGenerator. The first start method in the order returned by
   * getStartMethods is used, and the process name combines the form process's name and namespace.
   */
  private static ProcessCallSignature formStartCallSignature(TableOptions options, Project project) {
    IUserDialog form = FormDialogGenerator.findDialog(options, project);
    if (form == null) {
      throw new IllegalStateException("Form for table " + options.table().name() + " not found");
    }
    IUdMethodDesc start = form.getStartMethods().stream().findFirst().orElseThrow(() ->
            new IllegalStateException("Form for table " + options.table().name() + " has no start"));
    IProcess process = form.getProcess();
    var processName = new ProcessName(process.getName(), process.getNamespace());
    return new ProcessCallSignature(processName, start.getCallSignature().toReference());
  }

  /**
   * Example: "com.acme.db" becomes "com/acme/db".
   */
  private static String pointToSlash(String namespace) {
    return namespace.replace('.', '/');
  }

}
