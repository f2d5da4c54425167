// Stand-in for the Paper API: a YAML file read and written with SnakeYAML, with dotted paths; item stacks are stored as maps.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private Map<String, Object> root = new LinkedHashMap<>();

    /** The file's contents; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException | RuntimeException e) {
            if (Bukkit.getServer() != null) Bukkit.getServer().getLogger().warning("Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Malformed YAML throws here; Bukkit logs it and returns an empty configuration.
        Object loaded = new Yaml().load(reader);
        if (loaded instanceof Map<?, ?> map) config.root = (Map<String, Object>) stringKeys(map);
        return config;
    }

    private static Object stringKeys(Object value) {
        if (!(value instanceof Map<?, ?> map)) return value;
        Map<String, Object> copy = new LinkedHashMap<>();
        map.forEach((k, v) -> copy.put(String.valueOf(k), stringKeys(v)));
        return copy;
    }

    /**
     * Sections come back as plain maps, where Bukkit returns a ConfigurationSection.
     */
    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(key);
        }
        return node;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /** Sets the value at the path, creating sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                section.put(keys[i], next);
            }
            section = (Map<String, Object>) next;
        }
        if (value == null) section.remove(keys[keys.length - 1]);
        else section.put(keys[keys.length - 1], value instanceof ItemStack item ? toMap(item) : value);
    }

    public ItemStack getItemStack(String path) {
        // Any map is read as an item, so one lacking type or amount throws; Bukkit returns null
        // for non-items.
        return get(path) instanceof Map<?, ?> map ? fromMap(map) : null;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Fails if the parent folder is missing; Bukkit creates it first.
        Files.writeString(file.toPath(), new Yaml(options).dump(root), StandardCharsets.UTF_8);
    }

    /**
     * Keeps only type, amount, name and lore with no == key; Bukkit serializes the whole stack and
     * its meta.
     */
    private static Map<String, Object> toMap(ItemStack item) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", item.getType().name());
        map.put("amount", item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) map.put("name", LEGACY.serialize(meta.displayName()));
        if (meta != null && meta.lore() != null) map.put("lore", meta.lore().stream().map(LEGACY::serialize).toList());
        return map;
    }

    private static ItemStack fromMap(Map<?, ?> map) {
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))), ((Number) map.get("amount")).intValue());
        ItemMeta meta = item.getItemMeta();
        if (map.get("name") != null) meta.displayName(LEGACY.deserialize(map.get("name").toString()));
        if (map.get("lore") instanceof List<?> lore) {
            List<Component> lines = new ArrayList<>();
            for (Object line : lore) lines.add(LEGACY.deserialize(line.toString()));
            meta.lore(lines);
        }
        item.setItemMeta(meta);
        return item;
    }
}
