/*
 * Holds the parts of an SDP session description and renders them as text by joining each part's
 * encode() output. Origin, session name, connection and key are single, optional fields, while
 * time fields, group fields and attributes are vectors written in stored order.
 */
package unnamed;

import android.gov.nist.javax.sdp.fields.ConnectionField;
import android.gov.nist.javax.sdp.fields.OriginField;
import android.gov.nist.javax.sdp.fields.SessionNameField;

import java.io.Serializable;
import java.util.Vector;

public final class SessionDescriptionImpl implements Serializable, Cloneable {
    public OriginField origin;
    public SessionNameField sessionName;
    public ConnectionField connectionData;
    public KeyValueField keyValue;
    public Vector timeFields = new Vector();
    public Vector attributes = new Vector();
    public final FieldGroup group;

    /**
     * Starts with an empty group vector, so toString writes no group lines until fields are added.
     */
    public SessionDescriptionImpl() {
        FieldGroup fieldGroup = new FieldGroup();
        fieldGroup.fields = new Vector();
        this.group = fieldGroup;
    }

    @Override
    public final String toString() {
        // Parts are appended back to back, with no separator added here, in a fixed order: origin,
        // name, connection, times, group, key, attributes; a null single field is skipped.
        StringBuilder sb = new StringBuilder();
        OriginField originField = this.origin;
        if (originField != null) {
            sb.append(originField.encode());
        }
        SessionNameField sessionNameField = this.sessionName;
        if (sessionNameField != null) {
            sb.append(sessionNameField.encode());
        }
        ConnectionField connectionField = this.connectionData;
        if (connectionField != null) {
            sb.append(connectionField.encode());
        }
        // i is used again later as the attribute index in the last loop.
        int i = 0;
        // Each element is cast to Field, so any other type in the vector throws
        // ClassCastException.
        for (int i2 = 0; i2 != this.timeFields.size(); i2++) {
            sb.append(((Field) this.timeFields.elementAt(i2)).encode());
        }
        Vector vector = (Vector) this.group.fields;
        // A null group vector yields -1, so the loop below runs zero times.
        int i3 = vector != null ? vector.size() : -1;
        for (int i4 = 0; i4 < i3; i4++) {
            sb.append(((Field) vector.elementAt(i4)).encode());
        }
        KeyValueField keyValueField = this.keyValue;
        if (keyValueField != null) {
            sb.append(keyValueField.encode());
        }
        for (; i != this.attributes.size(); i++) {
            sb.append(((Field) this.attributes.elementAt(i)).encode());
        }
        return sb.toString();
    }
}
