// Stand-in for Epic Fight's client config values.
package yesman.epicfight.config;

public final class ClientConfig {
    /** Whether the first-person view draws the animated model. */
    public static boolean enableAnimatedFirstPersonModel = true;

    private ClientConfig() {
    }
}
