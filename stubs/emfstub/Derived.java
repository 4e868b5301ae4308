/*
 * Stand-in runtime for the statechart framework's EMF models: marks a default getter that is computed, not stored.
 */
package emfstub;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Derived {
}
