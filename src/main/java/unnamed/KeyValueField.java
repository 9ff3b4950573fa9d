package unnamed;

public final class KeyValueField extends Field {
    public String key;
    public String extra;

    @Override
    public final String encode(){
        StringBuilder builder = new StringBuilder("k=" + this.key);
        if (this.extra != null) {
            builder.append(":").append(this.extra);
        }
        builder.append("\r\n");
        return builder.toString();
    }
}
