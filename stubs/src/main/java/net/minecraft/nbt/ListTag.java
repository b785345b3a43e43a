// Stand-in for Minecraft (net.minecraft.nbt.ListTag): list of tags of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();
	private byte type = TAG_END;

	@Override public byte getId() { return TAG_LIST; }
	public int getElementType() { return type; }

	@Override public ListTag copy() {
		ListTag c = new ListTag();
		for (Tag t : list) c.add(t.copy());
		return c;
	}

	private void check(Tag t) {
		if (t.getId() == TAG_END) throw new UnsupportedOperationException("Can't add end tag");
		if (type == TAG_END || list.isEmpty()) type = t.getId();
		else if (t.getId() != type) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
	}

	@Override public Tag get(int i) { return list.get(i); }
	@Override public int size() { return list.size(); }
	@Override public void add(int i, Tag t) { check(t); list.add(i, t); }
	@Override public Tag set(int i, Tag t) { check(t); return list.set(i, t); }

	@Override public Tag remove(int i) {
		Tag t = list.remove(i);
		if (list.isEmpty()) type = TAG_END;
		return t;
	}

	/**
	 * Any numeric element is read and converted here; Minecraft's ListTag getInt, getFloat and
	 * getDouble give 0 unless the element is exactly an int, float or double tag.
	 */
	private NumericTag num(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n : ByteTag.ZERO; }
	public int getInt(int i) { return num(i).getAsInt(); }
	public float getFloat(int i) { return num(i).getAsFloat(); }
	public double getDouble(int i) { return num(i).getAsDouble(); }
	public String getString(int i) { return i >= 0 && i < size() ? get(i).getAsString() : ""; }
	public CompoundTag getCompound(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
	/**
	 * Elements are split by a comma and a space; Minecraft's SNBT form uses commas alone.
	 */
	@Override public String toString() { return list.toString(); }
}
