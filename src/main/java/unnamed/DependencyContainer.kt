package unnamed

/**
 * Firebase components' container as the restricted container (QuaberexBridge kind 9) wraps it:
 * lookups of an instance, a provider, a set, the provider of a set.
 */
interface DependencyContainer {
    fun getDependency(cls: Class<*>): Any?

    fun getDeferredProvider(type: QualifiedType?): DependencyProvider?

    fun getSetOf(type: QualifiedType?): Set<*>?

    fun getProviderOf(cls: Class<*>?): DependencyProvider?

    fun getProvider(type: QualifiedType?): DependencyProvider?

    fun getInstance(type: QualifiedType?): Any?
}
