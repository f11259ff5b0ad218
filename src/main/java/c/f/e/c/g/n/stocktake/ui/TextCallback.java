/*
 * A single-method callback that receives a string through onText.
 */
package c.f.e.c.g.n.stocktake.ui;

public interface TextCallback {
    void onText(String text);
}
