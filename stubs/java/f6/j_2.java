// Stand-in for com.google.gson.GsonBuilder under the name this code uses; a() builds the real
// Gson, skipping fields without @g6.a_2 when the excluder's m flag is set.
package f6;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

public final class j_2 {
    public h6.j_2 a = new h6.j_2();

    public i_2 a() {
        GsonBuilder builder = new GsonBuilder();
        if (a.m) {
            builder.setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    return field.getAnnotation(g6.a_2.class) == null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> type) {
                    return false;
                }
            });
        }
        return new i_2(builder.create());
    }
}
