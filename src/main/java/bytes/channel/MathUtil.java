/*
 * Euclid's algorithm: gcd(12, 8) steps through (8, 4) and (4, 0) and returns 4.
 */
package bytes.channel;

public class MathUtil {
    public static long gcd(long a, long b) {
        while (b > 0) {
            long temp = b;
            b = a % b;
            a = temp;
        }
        return a;
    }
}
