// Stand-in for Minecraft 1.20.1: ListTag, declared as the mod calls it.
package net.minecraft.nbt;

public class ListTag extends java.util.AbstractList<Tag> implements Tag {
    private final java.util.ArrayList<Tag> list = new java.util.ArrayList<>();
    public Tag get(int i) { return list.get(i); }
    public int size() { return list.size(); }
}
