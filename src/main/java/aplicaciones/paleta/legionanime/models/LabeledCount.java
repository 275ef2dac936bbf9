/*
 * Pairs a label string with an int count, both fixed by the constructor and readable through
 * getters.
 */
package aplicaciones.paleta.legionanime.models;

public class LabeledCount {
    private String label;
    private int count;

    public LabeledCount(String label, int count, int iddb) {
        this.label = label;
        this.count = count;
    }

    public int getCount() { return this.count; }

    public String getLabel() { return this.label; }
}
