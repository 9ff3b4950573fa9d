package unnamed;

/** A typed time value of an SDP field (such as a zone adjustment's offset). */
public abstract class MetricValue extends Field {
}
