// Stand-in for NeoForge (net.neoforged.api.distmarker.Dist): physical sides.
package net.neoforged.api.distmarker;

public enum Dist {
	CLIENT,
	DEDICATED_SERVER
}
