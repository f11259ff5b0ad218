/*
 * Mutable holder for a name and a boolean flag; the three on...Changed methods have empty bodies
 * and the setters do not call them.
 */
package c.f.e.c.g.n.stocktake.model;

public class ItemFlags {
    private String name;
    private boolean flag;

    public String getName() {
        return name;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void onNameChanged(String name) {
    }

    public void onFlagChanged(boolean flag) {
    }

    public void onIdChanged(long id) {
    }
}
