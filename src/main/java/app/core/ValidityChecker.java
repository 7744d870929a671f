/*
 * Accepts a number only when ValueType.fromNumber maps it to a value.
 */
package app.core;

public final class ValidityChecker implements NumberVerifier {
    public static final ValidityChecker INSTANCE = new ValidityChecker();

    @Override
    public final boolean isValid(int n) {
        return ValueType.fromNumber(n) != null;
    }
}
