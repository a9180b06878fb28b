package net.minecraftforge.event;

/** Plain stand-in for Forge's TickEvent. */
public class TickEvent {
    public enum Phase {
        START,
        END
    }

    /**
     * Carries only the phase, unlike Forge's, which also has the side and type.
     */
    public static class ServerTickEvent extends TickEvent {
        public final Phase phase;

        public ServerTickEvent(Phase phase) {
            this.phase = phase;
        }
    }
}
