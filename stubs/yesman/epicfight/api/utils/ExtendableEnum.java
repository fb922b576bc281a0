// Stand-in for Epic Fight's extendable enum contract: constants carry a universal id across mods.
package yesman.epicfight.api.utils;

public interface ExtendableEnum {
    int universalOrdinal();
}
