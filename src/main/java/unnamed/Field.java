package unnamed;

import java.io.Serializable;

/** A field of an SDP session description: encode writes it as its SDP text. */
public abstract class Field implements Serializable, Cloneable {
    public abstract String encode();

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
