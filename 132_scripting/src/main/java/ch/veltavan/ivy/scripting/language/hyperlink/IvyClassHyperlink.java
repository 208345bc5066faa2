/*
 * Describes a clickable link in a script that points at an ivy class and, optionally, at one of
 * its methods. All three constructors funnel into the list-taking one, which wraps the offset and
 * length in a HyperlinkRegion. Equality and hashing take the class, region, method name and
 * parameter list together.
 */
package ch.veltavan.ivy.scripting.language.hyperlink;

import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Hyperlink to an ivy class, optionally to one of its methods.
 */
public class IvyClassHyperlink implements IIvyScriptHyperlink {
  public final IIvyClass<?> ivyClass;
  public final HyperlinkRegion region;
  public final String methodName;
  public final List<IIvyClass<?>> methodParameters;

  /**
   * Links to the class itself: the method name is the empty string and the parameter list is
   * empty.
   */
  public IvyClassHyperlink(IIvyClass<?> ivyClass, int startOffset, int length) {
    this(ivyClass, startOffset, length, "");
  }

  /**
   * The varargs parameters are wrapped with Arrays.asList, so the resulting list is fixed-size and
   * backed by the passed array.
   */
  public IvyClassHyperlink(IIvyClass<?> ivyClass, int startOffset, int length, String methodName, IIvyClass<?>... methodParameters) {
    this(ivyClass, startOffset, length, methodName, Arrays.asList(methodParameters));
  }

  public IvyClassHyperlink(IIvyClass<?> ivyClass, int startOffset, int length, String methodName, List<IIvyClass<?>> methodParameters) {
    this.ivyClass = ivyClass;
    this.region = new HyperlinkRegion(startOffset, length);
    this.methodName = methodName;
    this.methodParameters = methodParameters;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class comparison rather than instanceof, so a subclass instance is never equal to an
    // IvyClassHyperlink.
    if (obj.getClass() != IvyClassHyperlink.class) {
      return false;
    }
    IvyClassHyperlink classToCompare = (IvyClassHyperlink) obj;
    return new EqualsBuilder()
            .append(this.ivyClass, classToCompare.ivyClass)
            .append(this.region.getLength(), classToCompare.region.getLength())
            .append(this.region.getOffset(), classToCompare.region.getOffset())
            .append(this.methodName, classToCompare.methodName)
            .append(this.methodParameters, classToCompare.methodParameters)
            .isEquals();
  }

  @Override
  public int hashCode() {
    // Hashing the region object stays consistent with equals, because HyperlinkRegion hashes from
    // the same offset and length that equals compares.
    return new HashCodeBuilder()
            .append(this.ivyClass)
            .append(this.region)
            .append(this.methodName)
            .append(this.methodParameters)
            .toHashCode();
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
  }

  @Override
  public HyperlinkRegion getHyperlinkRegion() {
    return region;
  }
}
