package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostScratchTmpTest {
    @Test
    public void flow() throws Exception {
        try (AppHarness app = new AppHarness()) {
            System.out.println("SIGNIN " + app.signIn("alice"));
            try { System.out.println("START " + app.command(CallAction.START, "nobody", null)); } catch (RuntimeException e) { System.out.println("START ERR " + e); }
            System.out.println("REFRESH " + app.command(CallAction.REFRESH, null, null));
            try { System.out.println("MUTE " + app.command(CallAction.MUTE, "true", "x")); } catch (RuntimeException e) { System.out.println("MUTE ERR " + e); }
            System.out.println("EVENTS " + app.events.size() + " " + (app.events.isEmpty() ? "" : app.events.get(app.events.size() - 1)));
            System.out.println("UNKNOWN " + app.call("dev.quaberex/chat", "noSuchMethod", null));
            try { System.out.println("VOICE " + app.call("dev.quaberex/voice", "begin", null)); } catch (RuntimeException e) { System.out.println("VOICE ERR " + e); }
            System.out.println("LOGOUT " + app.command(CallAction.LOGOUT, null, null));
        }
    }
}
