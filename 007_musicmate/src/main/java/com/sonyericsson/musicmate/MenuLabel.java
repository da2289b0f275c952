/*
 * Resolves a menu label text from one of two localized tables, chosen per label, using the
 * language index of the canvas reached through the owning DrumPadScreen.
 */
package com.sonyericsson.musicmate;

/**
 * A localized label taken either from the drum banks or from the
 * instrument category banks.
 */
final class MenuLabel {
    private boolean alternate;
    private int index;
    private final DrumPadScreen outer;

    public MenuLabel(DrumPadScreen outer, int index)
    {
        this.outer = outer;
        // Callers pass a 1-based index, so storing index - 1 makes an argument of 1 select row 0
        // of the table.
        this.index = index - 1;
    }

    public MenuLabel(DrumPadScreen outer, int index, boolean alternate)
    {
        this.outer = outer;
        this.alternate = alternate;
        this.index = index - 1;
    }

    public final String getLabel() {
        if (this.alternate) {
            return LocalizedStrings
                        .drumBanks[this.index][DrumPadScreen
                                .getCanvas(outer).languageIndex];
        }

        return LocalizedStrings
                    .instrumentCategoryBanks[this.index][DrumPadScreen
                            .getCanvas(outer).languageIndex];
    }
}
