package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class CallRequest {
    public final CallAction command;
    public final String value;
    public final String operationId;
    public final String callId;
    public final String videoRequestId;

    public CallRequest(CallAction command, String value, String operationId, String callId, String videoRequestId) {
        this.command = command;
        this.value = value;
        this.operationId = operationId;
        this.callId = callId;
        this.videoRequestId = videoRequestId;
    }

    /**
     * Equal only to an object of exactly this class, not a subclass. Fields are compared with
     * HashUtil.equalsSafe, so null fields can match.
     */
    public final boolean equals(Object obj) {
        if (obj != null && obj.getClass().equals(CallRequest.class)) {
            if (this != obj) {
                CallRequest callRequest = (CallRequest) obj;
                if (!Intrinsics.areEqual(this.command, callRequest.command) || !Intrinsics.areEqual(this.value, callRequest.value) || !Intrinsics.areEqual(this.operationId, callRequest.operationId) || !Intrinsics.areEqual(this.callId, callRequest.callId) || !Intrinsics.areEqual(this.videoRequestId, callRequest.videoRequestId)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Starts from the class hash, then folds in command, value, operationId, callId and
     * videoRequestId, multiplying by 31 at each step. Keep it over the same fields as equals.
     */
    public final int hashCode() {
        return Objects.hashCode(this.videoRequestId) + ((Objects.hashCode(this.callId) + ((Objects.hashCode(this.operationId) + ((Objects.hashCode(this.value) + ((Objects.hashCode(this.command) + (CallRequest.class.hashCode() * 31)) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("CallRequest(command=").append(this.command).append(", value=").append(this.value).append(", operationId=");
        builder.append(this.operationId);
        builder.append(", callId=");
        builder.append(this.callId);
        builder.append(", videoRequestId=");
        return Strings.appendClose(builder, this.videoRequestId, ")");
    }

    /** The fields in order, as the Pigeon codec writes them. */
    public final List<Object> toList() {
        return Arrays.asList(this.command, this.value, this.operationId, this.callId, this.videoRequestId);
    }

    /** The request written by {@link #toList}. */
    public static CallRequest fromList(List<?> list) {
        return new CallRequest((CallAction) list.get(0), (String) list.get(1), (String) list.get(2), (String) list.get(3), (String) list.get(4));
    }
}
