// Stand-in for Pixelmon's species (com.pixelmonmod.pixelmon.api.pokemon.species.Species): name, dex, rarity flags, forms.
package com.pixelmonmod.pixelmon.api.pokemon.species;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Species {
    private final String name;
    private final int dex;
    private final boolean legendary, mythical, ultraBeast;
    private final List<Stats> forms;

    public Species(String name, int dex, boolean legendary, boolean mythical, boolean ultraBeast, List<Stats> forms) {
        this.name = name;
        this.dex = dex;
        this.legendary = legendary;
        this.mythical = mythical;
        this.ultraBeast = ultraBeast;
        this.forms = List.copyOf(forms);
    }

    public String getName() { return name; }
    public int getDex() { return dex; }
    public boolean isLegendary() { return legendary; }
    public boolean isMythical() { return mythical; }
    public boolean isUltraBeast() { return ultraBeast; }
    public List<Stats> getForms() { return forms; }
    public Stats getDefaultForm() { return forms.get(0); }

    public MutableComponent getNameTranslation() {
        // Gives the plain name as a literal, where Pixelmon gives a translatable component that
        // clients localise.
        return Component.literal(name);
    }

    /** The named form, the default one for a blank or unknown name. */
    public Stats getForm(String formName) {
        return forms.stream().filter(f -> f.getName().equalsIgnoreCase(formName)).findFirst().orElse(getDefaultForm());
    }

    @Override
    public String toString() { return name; }
}
