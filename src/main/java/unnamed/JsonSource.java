package unnamed;

/** A diagnostics snapshot that renders itself as a JSONObject (WanStatsTask kind 0). */
public interface JsonSource {
    Object toJson();
}
