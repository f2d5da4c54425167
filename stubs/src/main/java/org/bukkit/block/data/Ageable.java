// Stand-in for the Paper API: block data of a crop that grows through ages 0 to its maximum.
package org.bukkit.block.data;

import org.bukkit.Material;

public class Ageable extends BlockData {
    private final int maximumAge;
    private int age;

    public Ageable(Material material, int maximumAge) {
        super(material);
        this.maximumAge = maximumAge;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        if (age < 0 || age > maximumAge) throw new IllegalArgumentException("age " + age + " out of 0-" + maximumAge);
        this.age = age;
    }

    public int getMaximumAge() {
        return maximumAge;
    }

    @Override
    public String toString() {
        return super.toString() + "[age=" + age + "]";
    }
}
