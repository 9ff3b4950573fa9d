/*
 * Audio output choice whose name is always "Speakerphone", so equals, which compares class and
 * name, treats all instances as equal, and hashCode and toString derive from that same name.
 */
package unnamed;

public final class SpeakerphoneOption extends AudioOutputDevice {

    public final String name = "Speakerphone";

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof SpeakerphoneOption) && this.name.equals(((SpeakerphoneOption) obj).name);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        return Strings.appendAndBuild(new StringBuilder("Speakerphone(name="), this.name, ')');
    }
}
