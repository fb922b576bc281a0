// Stand-in for GeckoLib's GeckoLibException: a failure with one of an animatable's resource files, named first.
package software.bernie.geckolib;

import net.minecraft.resources.ResourceLocation;

public class GeckoLibException extends RuntimeException {
    public GeckoLibException(ResourceLocation fileLocation, String message) {
        super(fileLocation + ": " + message);
    }
}
