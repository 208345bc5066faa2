package ch.veltavan.ivy.dialog.form.lsp.server.protocol;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Names a form file: the app and pmv it belongs to and its path relative to the project.
 */
public class FormContext implements FileContextProvider
{
  /**
   * Empty app and pmv let FormSelection rebuild the context from the form's user dialog.
   */
  public static final FormContext UNDEFINED = new FormContext("", "", "");

  @JsonProperty
  private final String app;

  @JsonProperty
  private final String pmv;

  @JsonProperty
  private final String file;

  public FormContext(String app, String pmv, String file)
  {
    this.app = app;
    this.pmv = pmv;
    this.file = file;
  }

  /**
   * The context of the form (view) file of the user dialog.
   */
  public static FormContext of(IUserDialog userDialog)
  {
    var pmv = userDialog.getProcessModelVersion();
    return new FormContext(pmv.getApplication().getName(), pmv.getName(),
            userDialog.getViewFile().getProjectRelativePath().toString());
  }

  @Override
  public String app()
  {
    return app;
  }

  @Override
  public String pmv()
  {
    return pmv;
  }

  @Override
  public String file()
  {
    return file;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(app, file, pmv);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    FormContext other = (FormContext) obj;
    return Objects.equals(app, other.app) && Objects.equals(file, other.file) && Objects.equals(pmv, other.pmv);
  }

  @Override
  public String toString()
  {
    return "FormContext [app=" + app + ", pmv=" + pmv + ", file=" + file + "]";
  }
}
