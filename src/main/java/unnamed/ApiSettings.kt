package unnamed

/** Settings of a [GmsApiClient]: the default ones. */
enum class ApiSettings { DEFAULT }
