package unnamed

/** A suspend lambda of one argument as compiled: invoke(argument, continuation). */
typealias TwoArgLambda = (Any?, Any?) -> Any?
