/*
 * Pairs a tag with an ItemValue; a null value makes construction throw NullPointerException, but a
 * null tag does not.
 */
package unnamed;

public final class TaggedValue extends TaggedItem {

    public final String tag;

    public final ItemValue value;

    public TaggedValue(String str, ItemValue itemValue) {
        itemValue.getClass();
        this.tag = str;
        this.value = itemValue;
    }
}
