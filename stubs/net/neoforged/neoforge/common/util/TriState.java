// Stand-in for NeoForge's TriState: an explicit yes, an explicit no, or no opinion.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}
