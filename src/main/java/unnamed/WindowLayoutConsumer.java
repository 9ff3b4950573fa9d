package unnamed;


public final class WindowLayoutConsumer extends v10 implements i10 {
    public WindowLayoutConsumer(int i, int i2, Class cls, Object obj, String str, String str2) {
        super(i, i2, cls, obj, str, str2);
    }

    @Override
    public final Object j(Object obj) {
        ((mn0) this.e).a((WindowLayoutInfo) obj);
        return lh1.a;
    }
}
