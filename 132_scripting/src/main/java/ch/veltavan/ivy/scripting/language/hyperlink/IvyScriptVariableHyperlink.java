/*
 * Links a use of a script variable back to where it is declared. Both regions share one length,
 * and only the usage region is exposed through getHyperlinkRegion. Example: a name of length 3
 * declared at offset 10 and used at offset 40 gives a declaration region (10,3) and a usage region
 * (40,3).
 */
package ch.veltavan.ivy.scripting.language.hyperlink;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Hyperlink from a variable usage to its declaration.
 */
public class IvyScriptVariableHyperlink implements IIvyScriptHyperlink {
  public final String variableName;
  public final HyperlinkRegion declarationRegion;
  /**
   * Private because callers reach it only through getHyperlinkRegion, while the declaration region
   * is the public link target.
   */
  private final HyperlinkRegion variableRegion;

  public IvyScriptVariableHyperlink(String variableName, int declarationStartOffset, int variableOffset, int length) {
    this.variableName = variableName;
    this.declarationRegion = new HyperlinkRegion(declarationStartOffset, length);
    this.variableRegion = new HyperlinkRegion(variableOffset, length);
  }

  /**
   * Two links are equal only when name, declaration region and usage region all match, so two uses
   * of one variable stay distinct.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (obj.getClass() != IvyScriptVariableHyperlink.class) {
      return false;
    }
    IvyScriptVariableHyperlink classToCompare = (IvyScriptVariableHyperlink) obj;
    return new EqualsBuilder()
            .append(this.variableName, classToCompare.variableName)
            .append(this.declarationRegion.getLength(), classToCompare.declarationRegion.getLength())
            .append(this.declarationRegion.getOffset(), classToCompare.declarationRegion.getOffset())
            .append(this.variableRegion.getLength(), classToCompare.variableRegion.getLength())
            .append(this.variableRegion.getOffset(), classToCompare.variableRegion.getOffset())
            .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
            .append(this.variableName)
            .append(this.declarationRegion)
            .append(this.variableRegion)
            .toHashCode();
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
  }

  /**
   * Returns the usage region, not the declaration, so the link is anchored where the variable is
   * used.
   */
  @Override
  public HyperlinkRegion getHyperlinkRegion() {
    return variableRegion;
  }

}
