// Stand-in for the Paper API: a type that a Tag can hold.
package org.bukkit;

public interface Keyed {
}
