// Stand-in for GeckoLib's GeoBone: a named bone with hidden flags and children.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

public class GeoBone {
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private boolean hidden;
    private boolean childrenHidden;

    public GeoBone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    /**
     * Only this bone's flag is set here; GeckoLib's setHidden also sets childrenHidden to the same
     * value.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setChildrenHidden(boolean hidden) {
        this.childrenHidden = hidden;
    }
}
