/*
 * Mutable holder for two values of one type with value-based equality: equals compares both fields
 * with null-aware equals, and hashCode XORs the field hashes.
 */
package pair;

public class Pair<T> {

    T first;
    T second;

    private static boolean objectsEqual(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    public void set(T first, T second)
    {
        this.first  = first;
        this.second = second;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof pair.Pair)) { return false; }
        pair.Pair other = (pair.Pair)o;
        return objectsEqual(other.first, first) && objectsEqual(other.second, second);
    }

    @Override
    public int hashCode()
    {
        int first_hash  = (first  == null ? 0 : first.hashCode());
        int second_hash = (second == null ? 0 : second.hashCode());

        // XOR makes (a, b) and (b, a) hash alike, and a pair of two equal values hashes to 0.
        return first_hash ^ second_hash;
    }

    @Override
    public String toString()
    {
        return ("Pair{" + first + " " + second + "}");
    }
}
