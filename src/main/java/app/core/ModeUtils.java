/*
 * modeName maps 2 to LINEAR, 1 to EXPONENTIAL and any other number to the string "null". providers
 * iterates over one DefaultServiceProvider and wraps any failure in ServiceConfigurationError.
 * appendValue appends the count and the name and returns the whole builder's text.
 */
package app.core;

import impl.DefaultServiceProvider;
import spi.ServiceProvider;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public final class ModeUtils {

  public static String modeName(int count) {
    switch (count) {
          case 2:
            return "LINEAR";
          case 1:
            return "EXPONENTIAL";
        }
    return "null";
  }

  public static Iterator providers() {
    try {
      return Arrays.asList(new ServiceProvider[]{new DefaultServiceProvider()}).iterator();
    } catch (Throwable e) {
      throw new ServiceConfigurationError(e.getMessage(), e);
    }
  }

  public static String appendValue(StringBuilder stringBuilder, int count, String name) {
    stringBuilder.append(count);
    stringBuilder.append(name);
    return stringBuilder.toString();
  }

}
