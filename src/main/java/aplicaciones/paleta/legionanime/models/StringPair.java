/*
 * Two public mutable strings; implementing Serializable lets Java serialization write a pair.
 */
package aplicaciones.paleta.legionanime.models;

import java.io.Serializable;

public class StringPair implements Serializable {
    public String first;
    public String second;
}
