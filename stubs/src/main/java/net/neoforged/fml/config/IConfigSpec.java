// Stand-in for FML (net.neoforged.fml.config.IConfigSpec): a config spec the loader fills.
package net.neoforged.fml.config;

import org.tomlj.TomlTable;

public interface IConfigSpec {
	/** Takes the parsed file, or null for the defaults. */
	void acceptConfig(TomlTable config);
}
