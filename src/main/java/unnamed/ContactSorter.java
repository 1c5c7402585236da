/*
 * Sorts contacts in place by name, in ascending String.compareTo order. It uses quicksort with a
 * median-of-three pivot and switches to insertion sort for short ranges.
 */
package unnamed;

public final class ContactSorter
{
    public static void sort(final Contact[] array) {
        // An empty array gives the range 0..-1, which insertionSort leaves untouched.
        quickSort(array, 0, array.length - 1);
    }
    
    // Median-of-three quicksort by name; short ranges use insertion sort
    private static void quickSort(final Contact[] array, final int i, final int j) {
        // Ranges of at most 10 elements, where j - i < 10, go to insertion sort. This also keeps
        // the three-way pivot code away from ranges too short for it.
        if (i + 10 > j) {
            insertionSort(array, i, j);
        }
        else {
            final int n = (i + j) / 2;
            if (array[n].name.compareTo(array[i].name) < 0) {
                swap(array, i, n);
            }
            if (array[j].name.compareTo(array[i].name) < 0) {
                swap(array, i, j);
            }
            if (array[j].name.compareTo(array[n].name) < 0) {
                swap(array, n, j);
            }
            // Once i, n and j are in order, the median is parked at j - 1. Then array[i] <= pivot
            // stops the downward scan and the pivot itself stops the upward scan, so neither index
            // leaves the range.
            swap(array, n, j - 1);
            final String name = array[j - 1].name;
            int k = i;
            int n2 = j - 1;
            do {
                ++k;
                if (array[k].name.compareTo(name) >= 0) {
                    do {
                        --n2;
                    } while (name.compareTo(array[n2].name) < 0);
                    // When the scans cross, k is the pivot's final place; the pivot is swapped in
                    // and both sides are sorted recursively.
                    if (k >= n2) {
                        swap(array, k, j - 1);
                        quickSort(array, i, k - 1);
                        quickSort(array, k + 1, j);
                        return;
                    }
                    swap(array, k, n2);
                }
            } while (true);
        }
    }
    
    private static final void swap(final Object[] array, final int i, final int j) {
        final Object o = array[i];
        array[i] = array[j];
        array[j] = o;
    }
    
    private static void insertionSort(final Contact[] array, final int i, final int j) {
        // Shifts larger names one place right; the strict < keeps equal names in their original
        // order.
        for (int k = i + 1; k <= j; ++k) {
            final Contact contact = array[k];
            int n;
            for (n = k; n > i && contact.name.compareTo(array[n - 1].name) < 0; --n) {
                array[n] = array[n - 1];
            }
            array[n] = contact;
        }
    }
}
