package unnamed;

import io.livekit.android.room.track.CameraPosition;

public final class CameraDeviceInfo {
    public final String deviceId;
    public final CameraPosition position;

    public CameraDeviceInfo(String deviceId, CameraPosition position) {
        this.deviceId = deviceId;
        this.position = position;
    }

    /**
     * deviceId must be non-null, because both equals and hashCode dereference it. position may be
     * null, and it is compared by reference.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CameraDeviceInfo) {
                CameraDeviceInfo cameraDeviceInfo = (CameraDeviceInfo) obj;
                if (!this.deviceId.equals(cameraDeviceInfo.deviceId) || this.position != cameraDeviceInfo.position) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * A deviceId hash h with a null position gives h * 31 + 0.
     */
    public final int hashCode() {
        int iHashCode = this.deviceId.hashCode() * 31;
        CameraPosition cameraFacing = this.position;
        return iHashCode + (cameraFacing == null ? 0 : cameraFacing.hashCode());
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("CameraDeviceInfo(deviceId=");
        sb.append(this.deviceId);
        sb.append(", position=");
        sb.append(this.position);
        sb.append(")");
        return sb.toString();
    }
}
