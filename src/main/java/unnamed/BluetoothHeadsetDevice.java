/*
 * A Bluetooth headset output whose equality and hash depend only on its name. Two instances with
 * the same name therefore count as one device, which lets AudioSwitchSession's contains check
 * match a separately built instance.
 */
package unnamed;

/** audioswitch's AudioDevice.BluetoothHeadset. */
public final class BluetoothHeadsetDevice extends AudioOutputDevice {
    public final String name;

    public BluetoothHeadsetDevice(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof BluetoothHeadsetDevice && name.equals(((BluetoothHeadsetDevice) obj).name));
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "BluetoothHeadset(name=" + name + ")";
    }
}
