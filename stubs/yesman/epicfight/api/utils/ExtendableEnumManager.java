// Stand-in for Epic Fight's ExtendableEnumManager: hands out universal ids and keeps constants by id and name.
package yesman.epicfight.api.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExtendableEnumManager<T extends ExtendableEnum> {
    private final String name;
    private final List<T> byId = new ArrayList<>();
    private final Map<String, T> byName = new LinkedHashMap<>();
    private final Map<String, List<Class<?>>> enumClasses = new LinkedHashMap<>();

    public ExtendableEnumManager(String name) {
        this.name = name;
    }

    /** Gives the constant the next universal id. */
    public synchronized int assign(T value) {
        int id = this.byId.size();
        this.byId.add(value);
        if (value instanceof Enum<?> e) {
            this.byName.putIfAbsent(e.name().toLowerCase(Locale.ROOT), value);
        }
        return id;
    }

    /** Records a mod's enum class and loads its constants (which assign their ids). */
    public synchronized void registerEnumCls(String modid, Class<? extends T> cls) {
        this.enumClasses.computeIfAbsent(modid, k -> new ArrayList<>()).add(cls);
        T[] constants = cls.getEnumConstants();
        if (constants != null) {
            for (T t : constants) {
                if (t instanceof Enum<?> e) {
                    this.byName.put(modid + ":" + e.name().toLowerCase(Locale.ROOT), t);
                }
            }
        }
    }

    public List<T> universalValues() {
        return Collections.unmodifiableList(this.byId);
    }
}
