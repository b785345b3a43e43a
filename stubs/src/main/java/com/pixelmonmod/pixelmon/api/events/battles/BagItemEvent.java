// Stand-in for Pixelmon's battle bag events (com.pixelmonmod.pixelmon.api.events.battles.BagItemEvent).
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.api.battles.BagSection;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public abstract class BagItemEvent extends Event {
    private final ServerPlayer player;

    protected BagItemEvent(ServerPlayer player) { this.player = player; }

    public ServerPlayer getPlayer() { return player; }

    public abstract static class CollectItems extends BagItemEvent {
        private final BagSection section;
        private List<ItemStack> items;

        protected CollectItems(ServerPlayer player, BagSection section, List<ItemStack> items) {
            super(player);
            this.section = section;
            this.items = items;
        }

        public BagSection getSection() { return section; }
        public List<ItemStack> getItems() { return items; }
        public void setItems(List<ItemStack> items) { this.items = items; }

        public static class Pre extends CollectItems {
            public Pre(ServerPlayer player, BagSection section, List<ItemStack> items) { super(player, section, items); }
        }
    }
}
