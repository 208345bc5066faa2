/*
 * Rewrites EL expressions in a text file when data class fields are combined into one field. The
 * superclass scans the file with the regex built here and calls handleRegexMatch for each matching
 * expression. The regex matches "#{" or "${", then any characters except "}", a dot, one of the
 * accessed field names, and the rest up to the closing brace. Each accessor of a combined field
 * found in the expression gets the combined field name and a dot inserted in front of it.
 */
package ch.veltavan.ivy.dialog.jsf.ui.internal.refactor.dataclass;

import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.DataClassCombineParameters;
import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.RegexTextFileChange;
import ch.veltavan.ivy.dialog.jsf.el.search.ElExpressionSearchService;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.language.IIvyScriptSearchService;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

public class ElExpressionChange extends RegexTextFileChange
{

  /**
   * Java fields of the data class that are being combined, loaded on first use and then reused for
   * every match in this file.
   */
  private Set<Field> attributes;
  private final ElExpressionSearchService elExpressionSearchService;

  public ElExpressionChange(String name, IFile file, DataClassCombineParameters parameters)
  {
    super(name, 
            file, 
            parameters, 
            "[#\\$]\\{[^}]*\\.(" + parameters.getFieldsToExtractAccessRegex() + ")[^}]*}");
    this.elExpressionSearchService = new ElExpressionSearchService();
  }

  @Override
  protected void handleRegexMatch(MultiTextEdit edit, String elExpression, int documentOffset) throws Exception
  {
    // The search service returns offsets relative to the expression; adding documentOffset turns
    // them into file offsets, e.g. expression at 100 with a match at 5 gives 105.
    Set<IIvyScriptSearchService.Match> matches = this.elExpressionSearchService.findBeanAttributesAccessor(elExpression, 
            getFile(), 
            getAttributesToCombine());
    for (IIvyScriptSearchService.Match match : matches)
    {
      final int matchStart = documentOffset + match.getOffset();
      // A zero-length replace is an insertion, so the original accessor text stays and only the
      // prefix is added before it.
      ReplaceEdit delegateInvoke = new ReplaceEdit(
              matchStart,
              0, 
              this.parameters.getCombinedDataClassFieldName() + "."
              );
      edit.addChild(delegateInvoke);
    }
  }

  private Set<Field> getAttributesToCombine() throws Exception
  {
    if (this.attributes != null)
    {
      return this.attributes;
    }
    // The data class is loaded through the project's Java class loader by name; getDeclaredField
    // finds only fields declared on that class itself and throws if one is missing.
    Class<?> javaClass = IJavaConfiguration.of(parameters.getProject().project()).getClassLoader().loadClass(this.parameters.getDataClass().getName());
    // LinkedHashSet keeps the fields in the order of getFieldsToExtract.
    this.attributes = new LinkedHashSet<>();
    for (IDataClassField field : this.parameters.getFieldsToExtract())
    {
      Field javaField = javaClass.getDeclaredField(field.getName());
      this.attributes.add(javaField);
    }
    return this.attributes;
  }

}
