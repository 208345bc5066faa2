/*
 * Value class for a feature class name with no setter. Equality and hash use only that name, so
 * Features naming the same class compare equal and collapse into one entry in a set.
 */
package ch.veltavan.ivy.rest.client.config.internal.model;

import java.util.Objects;

/**
 * A feature registered on a REST client, named by its class.
 */
public class Feature {

    protected String clazz;

    public Feature(String clazz) {
      this.clazz = clazz;
    }

    public String getClazz() {
      return clazz;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
          return true;
      }
      if (obj == null) {
          return false;
      }
      // Requires the exact class, so a subclass instance with the same name is not equal.
      if (obj.getClass() != getClass()) {
          return false;
      }
      Feature other = (Feature) obj;
      return Objects.equals(clazz, other.clazz);
    }

    @Override
    public int hashCode() {
      // A null name hashes to 0.
      return Objects.hashCode(clazz);
    }

    @Override
    public String toString() {
      return "Feature [clazz=" + clazz + "]";
    }

}
