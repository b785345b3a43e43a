// Stand-in for Minecraft (net.minecraft.sounds.SoundSource): sound volume categories.
package net.minecraft.sounds;

public enum SoundSource {
	MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE;

	public String getName() { return name().toLowerCase(); }
}
