package unnamed;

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
                if (!HashUtil.equalsSafe(this.command, callRequest.command) || !HashUtil.equalsSafe(this.value, callRequest.value) || !HashUtil.equalsSafe(this.operationId, callRequest.operationId) || !HashUtil.equalsSafe(this.callId, callRequest.callId) || !HashUtil.equalsSafe(this.videoRequestId, callRequest.videoRequestId)) {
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
        return HashUtil.hashOf(this.videoRequestId) + ((HashUtil.hashOf(this.callId) + ((HashUtil.hashOf(this.operationId) + ((HashUtil.hashOf(this.value) + ((HashUtil.hashOf(this.command) + (CallRequest.class.hashCode() * 31)) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("CallRequest(command=").append(this.command).append(", value=").append(this.value).append(", operationId=");
        builder.append(this.operationId);
        builder.append(", callId=");
        builder.append(this.callId);
        builder.append(", videoRequestId=");
        return Strings.appendClose(builder, this.videoRequestId, ")");
    }
}
