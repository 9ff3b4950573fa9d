package unnamed;

/** A response body (OkHttp's ResponseBody): its length, media type and bytes. */
public abstract class ResponseBodyBase {
    public abstract long contentLength();

    public abstract ContentMediaType contentType();

    public abstract ByteSource source();
}
