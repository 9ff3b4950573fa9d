package unnamed

/** The command's action, as CallController reads it. */
val CallRequest.action: CallAction
    get() = command
