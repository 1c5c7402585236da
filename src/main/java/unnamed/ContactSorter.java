package unnamed;

public final class ContactSorter
{
    public static void sort(final Contact[] array) {
        quickSort(array, 0, array.length - 1);
    }
    
    // Median-of-three quicksort by name; short ranges use insertion sort
    private static void quickSort(final Contact[] obj, final int i, final int j) {
        if (i + 10 > j) {
            insertionSort(obj, i, j);
        }
        else {
            final int n = (i + j) / 2;
            if (obj[n].name.compareTo(obj[i].name) < 0) {
                swap((Object[])obj, i, n);
            }
            if (obj[j].name.compareTo(obj[i].name) < 0) {
                swap((Object[])obj, i, j);
            }
            if (obj[j].name.compareTo(obj[n].name) < 0) {
                swap((Object[])obj, n, j);
            }
            swap((Object[])obj, n, j - 1);
            final String name = obj[j - 1].name;
            int k = i;
            int n2 = j - 1;
            do {
                ++k;
                if (obj[k].name.compareTo(name) >= 0) {
                    do {
                        --n2;
                    } while (name.compareTo(obj[n2].name) < 0);
                    if (k >= n2) {
                        swap((Object[])obj, k, j - 1);
                        quickSort(obj, i, k - 1);
                        quickSort(obj, k + 1, j);
                        return;
                    }
                    swap((Object[])obj, k, n2);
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
