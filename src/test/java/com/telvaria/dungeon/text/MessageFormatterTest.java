/*
 * Checks how MessageFormatter.format turns legacy & codes, &# hex colours and gradient tags into
 * styled components, removing valid codes from the text and leaving malformed ones literal.
 */
package com.telvaria.dungeon.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import org.junit.jupiter.api.Test;

class MessageFormatterTest {

    /**
     * Only for parts known to carry a colour, since getColor gives null otherwise.
     */
    private static int rgb(Component part) {
        return part.getStyle().getColor().getValue();
    }

    @Test
    void legacyCodesStyleTheFollowingTextAndResetClearsThem() {
        MutableComponent out = MessageFormatter.format("&aVert &lgras&r nu &zx&");
        // The unknown code &z and the trailing & stay as text.
        assertEquals("Vert gras nu &zx&", out.getString());
        List<Component> parts = out.getSiblings();
        assertEquals(0x55FF55, rgb(parts.get(0)));
        assertEquals(0x55FF55, rgb(parts.get(1)));
        assertTrue(parts.get(1).getStyle().isBold());
        // &r drops both the green and the bold for " nu".
        assertNull(parts.get(2).getStyle().getColor());
    }

    @Test
    void hexColourNeedsSixValidDigits() {
        MutableComponent out = MessageFormatter.format("&#FF8800or&#GG0000x&#12");
        // Only &#FF8800 applies; &#GG0000 has non-hex digits and &#12 too few, so both stay as
        // text.
        assertEquals("or&#GG0000x&#12", out.getString());
        assertEquals(0xFF8800, rgb(out.getSiblings().get(0)));
    }

    @Test
    void gradientColoursEachVisibleCharacterEndToEnd() {
        MutableComponent out = MessageFormatter.format("&l<gradient:#000000:#0000FF>a&ob c</gradient>!");
        assertEquals("ab c!", out.getString());
        List<Component> chars = out.getSiblings().get(0).getSiblings();
        // The space counts, so four characters span the gradient: steps 0, 1/3 and 1 of 0xFF give
        // blue 0x00, 0x55 and 0xFF.
        assertEquals(4, chars.size());
        assertEquals(0x000000, rgb(chars.get(0)));
        assertEquals(0x000055, rgb(chars.get(1)));
        assertEquals(0x0000FF, rgb(chars.get(3)));
        // The &l set before the tag reaches each character, and &o inside it turns italic on from
        // b.
        assertTrue(chars.get(0).getStyle().isBold());
        assertTrue(chars.get(1).getStyle().isItalic());
        // A single character takes the start colour.
        assertEquals(0x000000, rgb(MessageFormatter.gradient("x", 0x000000, 0xFFFFFF).getSiblings().get(0)));
    }

    @Test
    void malformedGradientStaysLiteral() {
        for (String raw : new String[] {"<gradient:#FF0000>x</gradient>", "<gradient:#FF0000:#00FF00>x",
                "<gradient:#FF0000:#zz0000>x</gradient>"}) {
            assertEquals(raw, MessageFormatter.format(raw).getString());
        }
        assertTrue(MessageFormatter.format(null).getSiblings().isEmpty());
    }
}
