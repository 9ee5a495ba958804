package util;

/**
 * A java.util.Random that also draws sets of distinct numbers.
 */
public class Random extends java.util.Random {
    public Random(long seed) {
        super(seed);
    }

    /**
     * Returns count distinct numbers from min (inclusive) to max (exclusive), in random order.
     */
    public int[] getUniqueArray(int count, int min, int max) {
        // One slot per candidate; max below min throws NegativeArraySizeException.
        int[] values = new int[max - min];

        for (int i = 0; i < values.length; i++) {
            values[i] = min + i;
        }

        // a partial shuffle: the first count slots end up as a random selection
        for (int i = 0; i < count; i++) {
            // j runs from i to the end, so each value not yet picked is equally likely; count
            // above max - min ends in nextInt(0), which throws.
            int j = i + nextInt(values.length - i);
            int tmp = values[i];
            values[i] = values[j];
            values[j] = tmp;
        }

        int[] result = new int[count];
        // The unpicked tail is dropped.
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }
}
