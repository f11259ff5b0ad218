/*
 * Pairs an int id with a label, both fixed at construction; the no-argument constructor leaves 0
 * and null.
 */
package c.f.e.c.g.n.stocktake.model;

public class ItemRef {
    private String label;
    private int id;

    public ItemRef() {
    }

    public String getLabel() {
        return this.label;
    }

    public int getId() {
        return this.id;
    }

    public ItemRef(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
