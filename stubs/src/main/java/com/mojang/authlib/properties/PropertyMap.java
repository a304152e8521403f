// Stand-in for Mojang authlib's PropertyMap: a multimap from property name to the profile's properties.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {

    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    public synchronized boolean put(String name, Property property) {
        return properties.computeIfAbsent(name, key -> new ArrayList<>()).add(property);
    }

    public synchronized Collection<Property> removeAll(Object name) {
        List<Property> removed = properties.remove(name);
        return removed == null ? new ArrayList<>() : removed;
    }

    /**
     * Returns a copy, so changes to it never reach the map, unlike Guava's Multimap.get, whose
     * result is a live view.
     */
    public synchronized Collection<Property> get(String name) {
        return new ArrayList<>(properties.getOrDefault(name, List.of()));
    }

    public synchronized boolean containsKey(String name) {
        return properties.containsKey(name);
    }

    public synchronized Collection<Property> values() {
        List<Property> all = new ArrayList<>();
        properties.values().forEach(all::addAll);
        return all;
    }

    public synchronized boolean isEmpty() {
        return properties.isEmpty();
    }

    @Override
    public synchronized String toString() {
        return properties.toString();
    }
}
