/*
 * Checks the JavaScript text HideScriptBuilder builds for a single rule: which selector wins,
 * whether the shared list variable is declared, and the empty output of a rule with no selector.
 * The boolean passed to buildScript marks the first rule of a script, and only that rule declares
 * var list.
 */
package com.evdetra.browser.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HideScriptBuilderTest {

    /** An id rule hides that element when the page has it, and ignores the other selectors. */
    @Test
    public void idRuleHidesThatElementAndIgnoresTheOtherSelectors() {
        String script = HideScriptBuilder.create().setElementId("banner").setClassName("ad").setIndex(3).buildScript(true);
        // The output is compared whole: it starts with a newline, and the guard and the assignment
        // each call getElementById.
        assertEquals("\nif (document.getElementById(\"banner\")) document.getElementById(\"banner\").style.display=\"none\";", script);
    }

    @Test
    public void indexRuleDeclaresTheListOnlyForTheFirstRuleAndGuardsTheLength() {
        String first = HideScriptBuilder.create().setClassName("ad").setIndex(1).buildScript(true);
        assertTrue(first.startsWith("var list; list = document.getElementsByClassName(\"ad\");"));
        // Index 1 needs at least two matches, hence length > 1 before touching list[1].
        assertTrue(first.contains("if (list && list.length > 1) {"));
        assertTrue(first.contains("list[1].style.display = \"none\";"));

        String later = HideScriptBuilder.create().setTagName("div").buildScript(false);
        assertTrue(later.startsWith("list = document.getElementsByTagName(\"div\");"));
        assertFalse(later.contains("var list"));

        String both = HideScriptBuilder.create().setTagName("div").setClassName("ad").buildScript(false);
        // Tag and class together become the single CSS selector "div.ad" for querySelectorAll.
        assertTrue(both.startsWith("list = document.querySelectorAll(\"div.ad\");"));
    }

    @Test
    public void ruleWithoutSelectorsGivesNoScript() {
        // An index alone selects nothing, so even a first rule yields an empty string.
        assertEquals("", HideScriptBuilder.create().setIndex(2).buildScript(true));
    }
}
