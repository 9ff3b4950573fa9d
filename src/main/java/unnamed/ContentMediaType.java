package unnamed;

/** A body's media type (OkHttp's MediaType). */
public final class ContentMediaType {
}
