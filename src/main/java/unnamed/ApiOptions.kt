package unnamed

/** Options of a [GmsApiClient]: none. */
enum class ApiOptions { NONE }
