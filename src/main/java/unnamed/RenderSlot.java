/*
 * Holds a growable list of game objects for one frame, ticks them, and draws them in two passes.
 * Every opaque draw happens before any blended draw.
 */
package unnamed;

public final class RenderSlot {
    public GameObject[] items = null;
    public int count = 0;

    public final void add(GameObject object) {
        if (items == null) {
            items = new GameObject[1];
            items[0] = object;
            count = 1;
        }
        else if (count == items.length) {
            // The array grows by one slot only when full. Since clear keeps the array, later
            // frames reuse the slots without copying.
            GameObject[] newItems = new GameObject[items.length + 1];
            System.arraycopy(items, 0, newItems, 0, items.length);
            newItems[items.length] = object;
            items = newItems;
            count++;
        }
        else {
            items[count] = object;
            count++;
        }
    }

    public final void clear() {
        // Only the count resets; old references stay in the array until overwritten.
        count = 0;
    }

    public final void update(long timestamp) {
        for (int i = 0; i < count; i++) {
            items[i].tick(timestamp);
        }
    }

    public final void drawAll() {
        for (int i = 0; i < count; i++) {
            items[i].drawOpaque();
        }

        for (int i = 0; i < count; i++) {
            items[i].drawBlended();
        }
    }
}
