// Stand-in for Gson's @Expose under the name this code uses. f6.j_2 skips every field without it
// once its excluder's m flag is set.
package g6;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface a_2 {
}
