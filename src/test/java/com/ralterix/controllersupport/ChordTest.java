/*
 * Calls ButtonDef's static chord helpers directly, with no game started.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralterix.controllersupport.client.ButtonDef;

import org.junit.jupiter.api.Test;

/** The chord rules bindings rest on: names and aliases, parsing, canonical order and labels. */
class ChordTest {
    @Test
    void parsesNamesAndAliasesAndRejectsUnknownTokens() {
        assertArrayEquals(new ButtonDef[]{ButtonDef.A, ButtonDef.LS}, ButtonDef.parseChord(" cross+L3 "));
        // A trailing + is dropped, but an empty token between two pluses is rejected, as are
        // unknown names and blank input.
        assertArrayEquals(new ButtonDef[]{ButtonDef.A}, ButtonDef.parseChord("A+"));
        assertNull(ButtonDef.parseChord("A++B"));
        assertNull(ButtonDef.parseChord("A+JUMP"));
        assertNull(ButtonDef.parseChord(" "));
    }

    @Test
    void writesChordsInDeclarationOrderAndLabelsBothStyles() {
        // LB is given first yet written after Y: the output follows the order ButtonDef declares,
        // not the array's.
        assertEquals("Y+LB", ButtonDef.chordToString(new ButtonDef[]{ButtonDef.LB, ButtonDef.Y}));
        // Face buttons show both label styles split by " / ", d-pad chords show arrows once, and
        // unparsable text comes back unchanged.
        assertEquals("A + B / × + ○", ButtonDef.chordDisplay("A+B"));
        assertEquals("↑ + ←", ButtonDef.chordDisplay("DPAD_UP+DPAD_LEFT"));
        assertEquals("nonsense", ButtonDef.chordDisplay("nonsense"));
    }
}
