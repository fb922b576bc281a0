// Stand-in for Epic Fight's SkillDataManager: the keyed data values of one skill container.
package yesman.epicfight.skill;

import java.util.HashMap;
import java.util.Map;

public class SkillDataManager {
    private final Map<SkillDataKey<?>, Object> data = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getDataValue(SkillDataKey<T> key) {
        Object value = this.data.get(key);
        return value == null ? key.defaultValue() : (T) value;
    }

    public <T> void setData(SkillDataKey<T> key, T value) {
        this.data.put(key, value);
    }

    public void clear() {
        this.data.clear();
    }
}
