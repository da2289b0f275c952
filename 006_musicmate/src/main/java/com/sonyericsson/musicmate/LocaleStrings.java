/*
 * Supplies the interface text for five languages from one fixed table, writes it into the shared
 * PracticeCanvas, and wraps long strings into lines that fit a given width. The constructor copies
 * the language code from the MusicMate instance, transposes the table into one vector per
 * language, and fills the canvas option list with each language's display name. applyLabels looks
 * up the column whose first entry equals language and copies fixed row indexes into the canvas
 * soft keys, menus, mode names, note names and help texts. applyLabels must run before noteName or
 * chordTypeName, since it builds the vectors they read. wrapText splits text into words, or into
 * single characters when language begins with "zh", and packs them into lines measured with a
 * Font.
 */
package com.sonyericsson.musicmate;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The indexes used below (1 to 43) are row numbers of table, so inserting or reordering a row
 * shifts every label after it.
 */
public final class LocaleStrings {
    /**
     * Target whose public option, menu, soft key, note and help fields this class replaces.
     */
    private PracticeCanvas canvas;
    /**
     * Five vectors of 44 strings, one per language in table column order, built by transpose.
     */
    private Vector columns;
    /**
     * Null until applyLabels builds them; they hold the eight plain note names and the four chord
     * types for the selected language.
     */
    private Vector noteNames, chordTypeNames;
    /**
     * Code matched against the first table row, such as "fr-FR"; wrapText also uses it to choose
     * character-by-character splitting for codes starting with "zh".
     */
    public String language;
    /**
     * The five language codes from the first row in table order, read by getLabel; for example
     * getLabel(2) is "es-ES".
     */
    public Vector labels;
    /**
     * Holds the selected language's column of 44 strings; it stays empty until selectLanguage
     * runs, which makes chordLabel return empty strings.
     */
    public Vector currentChord;

    // Localized strings: one row per text, one column per language.
    private static final String[][] table = {
        {"en-UK", "de-DE", "es-ES", "fr-FR", "it-IT"},
        {"Select", "Wählen", "Seleccionar", "Sélection", "Seleziona"},
        {"Menu", "Menü", "Menú", "Menu", "Menu"},
        {"Start", "Start", "Inicio", "Démarrer", "Avvia"},
        {"Stop", "Stopp", "Parar", "Arrêter", "Interrompi"},
        {"Play", "Spielen", "Reproducir", "Lire", "Riproduci"},
        {"Back", "Zurück", "Atrás", "Retour", "Indietro"},
        {"Cancel", "Abbrechen", "Cancelar", "Annuler", "Annulla"},
        {"Language", "Sprache", "Idioma", "Langue", "Lingua"},
        {"Help", "Hilfe", "Ayuda", "Aide", "Guida"},
        {"Exit", "Beenden", "Salir", "Fermer", "Esci"},
        {"Pitch", "Tonhöhe", "Tono", "Ton", "Tono"},
        {"Guitar chords", "Gitarrenakkorde", "Acordes de guitarra", "Accords de guitare", "Accordi chitarra"},
        {"Metronome", "Metronom", "Metrónomo", "Métronome", "Metronomo"},
        {"C", "C", "Do", "Do", "Do"},
        {"C#", "C#", "Do sostenido", "Do mineur", "Do#"},
        {"D", "D", "Re", "Ré", "Re"},
        {"D#", "D#", "Re sostenido", "Ré mineur", "Re#"},
        {"E", "E", "Mi", "Mi", "Mi"},
        {"F", "F", "Fa", "Fa", "Fa"},
        {"F#", "F#", "Fa sostenido", "Fa mineur", "Fa#"},
        {"G", "G", "Sol", "Sol", "Sol"},
        {"G#", "G#", "Sol sostenido", "Sol mineur", "Sol#"},
        {"A", "A", "La", "La", "La"},
        {"Bb", "Bb", "Si bemol", "Si majeur", "Sib"},
        {"B", "B", "Si", "Si", "Si"},
        {"C", "C", "Do", "Do", "Do"},
        {"D", "D", "Re", "Ré", "Re"},
        {"E", "E", "Mi", "Mi", "Mi"},
        {"F", "F", "Fa", "Fa", "Fa"},
        {"G", "G", "Sol", "Sol", "Sol"},
        {"A", "A", "La", "La", "La"},
        {"B", "B", "Si", "Si", "Si"},
        {"Bb", "Bb", "Si bemol", "Si majeur", "Sib"},
        {"major", "Dur", "mayor", "majeur", "maggiore"},
        {"minor", "Moll", "menor", "mineur", "minore"},
        {"7", "7", "7", "7", "7"},
        {"m7", "m7", "m7", "m7", "m7"},
        {"Fret", "Bund", "Traste", "Position des doigts", "Tasto"},
        {"The Music Mate is a musical utility. There are three main functions, metronome, guitar chords and pitch. Move the joystick left/right to scroll between the three choices in the main menu. Select your choice by pressing SELECT or by pressing the joystick.",
         "'Music Mate' ist ein Hilfsprogramm für Musiker. Es hat drei Hauptfunktionen: Metronom, Gitarrenakkorde und Tonhöhe. Wählen Sie mit Links oder Rechts eine der Optionen im Hauptmenü. Bestätigen Sie die Auswahl mit WÄHLEN oder durch Drücken der Navigationstaste.",
         "El Ayudante musical es una utilidad musical. Existen tres funciones principales: metrónomo, acordes de guitarra y tono. Mueva la tecla de dirección izquierda/derecha para desplazarse entre las tres opciones del menú principal. Seleccione su opción pulsando SELECCIONAR o pulsando la tecla de navegación.",
         "Music Mate est un utilitaire musical. Vous avez le choix entre trois fonctions principales : métronome, accords de guitare et ton. Déplacez la touche de navigation vers la gauche/droite pour faire défiler les trois options du menu principal. Sélectionnez l'option de votre choix en appuyant sur SELECT. ou sur la touche de navigation.",
         "Music Mate è un'utilità musicale. Presenta tre funzioni principali: metronomo, accordi chitarra e diapason. Sposta il tasto di navigazione sinistra/destra per scorrere le tre scelte nel menu principale. Effettua la selezione premendo SELEZIONA o premendo il tasto di navigazione."},
        {"Metronome is used for keeping a correct beat and rate. The beat can be changed between 3/4 and 4/4 and the rate may be changed from 80 - 160 beats per minute. Move the Joystick left/right to change the beat and up/down to change the rate. By pressing START or  the Joystick the metronome will start to play a sound corresponding to the selected beat and rate.",
         "'Metronom' dient dem Einhalten von Takt und Geschwindigkeit. Als Takt ist 3/4 oder 4/4 verfügbar, die Anzahl der Viertelschläge kann zwischen 80 und 160 eingestellt werden. Drücken Sie Links oder Rechts, um den Takt, und Auf und Ab, um die Geschwindigkeit einzustellen. Mit START oder der Navigationstaste wird das Abspielen eines Tons begonnen, der den Einstellungen entspricht.",
         "El metrónomo se usa para mantener el compás y el ritmo correctos. El compás se puede cambiar entre 3/4 y 4/4 y el ritmo entre 80 y 160 compases por minuto. Mueva la tecla de dirección izquierda/derecha para cambiar el compás y arriba/abajo para cambiar el ritmo. Al pulsar INICIAR o la tecla de dirección, se reproduce un sonido que corresponde al compás y al ritmo seleccionados.",
         "Métronome permet d'observer les temps/le rythme. Les temps varient entre 3/4 et 4/4 et le rythme entre 80 et 160 battements/min. Touche de navigation Gauche/Droite pour changer les temps et Haut/Bas pour changer le rythme. Appuyez sur DEMARRER ou sur la touche de navigation pour que le métronome lise le son correspondant aux temps/rythme spécifiés.",
         "Metronomo viene usato per mantenere una battuta e un ritmo corretti. La battuta può variare da 3/4 a 4/4 e il ritmo da 80 a 160 battute al minuto. Sposta il tasto di navigazione sinistra/destra per modificare la battuta e su/giù per modificare il ritmo. Premendo AVVIA o il tasto di navigazione il metronomo inizia a riprodurre un suono corrispondente alla battuta e al ritmo selezionati."},
        {"Guitar chords is a chord database used for illustrating a specific guitar chord by both showing the correct finger positions and playing the correct sound. Move the Joystick left/right to change the type of chord and up/down to change the specific chord. Press PLAY to listen to the chord and see which strings to play. Each finger is represented by a number from 1 - 4.",
         "'Gitarrenakkorde' ist eine Akkorddatenbank, die für Akkorde jeweils die Fingerposition zeigt und den Ton wiedergibt. Drücken Sie Links oder Rechts, um den Akkordtyp zu wechseln. Mit Auf und Ab gelangen Sie zu den verschiedenen Akkorden. Drücken Sie SPIELEN, um den Akkord anzuhören. Gleichzeitig werden die zu spielenden Saiten gezeigt. Die Finger werden durch die Ziffern 1-4 repräsentiert.",
         "Acordes de guitarra es una base de datos de acordes utilizada para ilustrar un acorde de guitarra específico mostrando la posición correcta de los dedos y la reproducción del sonido correcto. Mueva la tecla de dirección izquierda/derecha para cambiar el acorde específico. Pulse REPRODUCIR para escuchar el acorde y ver qué cuerdas debe tocar. Cada dedo se representa con un número del 1 al 4.",
         "Accords de guitare est une base de données d'accords qui illustre les différents accords en affichant la position correcte des doigts et en lisant le son adéquat correspondant. Touches de navigation Gauche/Droite et Haut/Bas pour changer d'accord. Appuyez sur LIRE pour écouter l'accord et afficher les chaînes à lire. Chaque doigt est resprésenté par un chiffre compris entre 1 et 4.",
         "Accordi chitarra è un database di accordi usato per illustrare un acc.specifico per chitarra mostrando la posiz.corretta delle dita e riproduc.il suono corretto. Sposta il tasto di navigaz. sinistra/destra per cambiare il tipo di accordo e su/giù per cambiare l'accordo specifico. Premi RIPRODUCI per ascoltare l'accordo e vedere quali corde suonare. Ogni dito è rappresentato da un num. da 1 a 4."},
        {"Pitch is used for listening to a correct pitch of a note. Move the Joystick left/right to change the note. Press PLAY to listen to the note.",
         "Mit 'Tonhöhe' kann die Tonhöhe einer Note akustisch überprüft werden. Drücken Sie Links oder Rechts, um zur gewünschten Note zu gelangen. Drücken Sie SPIELEN, um die Note anzuhören.",
         "Tono se utiliza para escuchar el tono correcto de una nota. Mueva la tecla de dirección izquierda/derecha para cambiar la nota. Pulse REPRODUCIR para escuchar la nota.",
         "Ton permet d'écouter les tons corrects d'une note. Déplacez la touche de navigation vers le gauche/droite pour changer la note. Appuyez sur LIRE pour écouter la note.",
         "Diapason viene usato per ascoltare il tono corretto di una nota. Sposta il tasto di navigazione sinistra/destra per modificare la nota. Premi RIPRODUCI per ascoltare la nota."},
        // Display names of the languages.
        {"English", "Deutsch", "Español", "Français", "Italiano"}
    };

    /**
     * midlet.language must be non-null, since equals is called on it; MusicMate's constructor
     * starts it as an empty string before reading storage.
     */
    public LocaleStrings(MusicMate midlet, PracticeCanvas main) {
        // Store a reference to canvas.
        canvas = main;
        // Copied once; a later language change must be written to this public field before
        // applyLabels, which reselects from it.
        language = midlet.language;

        // Build the language columns and labels.
        initLabels();
        // Starts empty so chordLabel yields empty strings until a column is selected; when no
        // language was stored, the check below skips selection.
        currentChord = new Vector();

        // Select the stored language, if one was read from storage.
        if (!language.equals("")) selectLanguage(language);
    }

    // Option strings.
    private void initLabels() {
        labels = new Vector();
        columns = new Vector();
        // Replaces the canvas option list; copyHelpTexts appends to it, so it must exist before
        // that call.
        canvas.optionItems = new Vector();

        for (int i = 0; i < table[0].length; i++) {
            labels.addElement(table[0][i]);         // Language codes from the first row.
        }
        // Replaces the empty vector created above; copyHelpTexts reads columns, so this step must
        // come first.
        columns = transpose();                      // One column of strings per language.
        copyHelpTexts();
    }

    // Builds one vector of strings per language.
    private static Vector transpose() {
        Vector newColumns = new Vector();

        for (int i = 0; i < table[0].length; i++) {                      // Create as many columns as languages.
            newColumns.addElement(new Vector());                          // Consists of a vector per column.
        }
        // Column i receives table[j][i] for every row j, so each column has 44 strings in row
        // order; for example column 1, index 4 is "Stopp".
        for (int i = 0; i < table[0].length; i++) {                      // Fill each language column.
            for (int j = 0; j < table.length; j++) {
                ((Vector) newColumns.elementAt(i)).addElement(table[j][i]);
            }
        }
        return newColumns;
    }

    private void copyHelpTexts() {                                          // Copy language names to optionItems vector.
        for (int i = 0; i < columns.size(); i++) {
            // Index 43 is the last table row, the display name, so optionItems becomes English,
            // Deutsch, Español, Français, Italiano in column order.
            String columnLabel = (String) ((Vector) columns.elementAt(i)).elementAt(43);
            canvas.optionItems.addElement(columnLabel);
        }
    }

    private void selectLanguage(String language) {                          // Select one of the five languages.
        Vector column = new Vector();
        int i = 0;

        // Walks the columns until one whose first entry matches language; column is reassigned on
        // each pass, so when nothing matches (an empty or "zh" code, say) the loop ends holding
        // the last column examined, the Italian one.
        while (i < columns.size()) {
            column = (Vector)columns.elementAt(i);
            String language_truncated = (String)column.elementAt(0);
            // Only codes longer than five characters lose their first character; every code in the
            // table has five, so these are compared unchanged.
            if (language_truncated.length() > 5) {
                language_truncated = language_truncated.substring(1, language_truncated.length());
            }

            if (language_truncated.equals(language)) {
                break;
            } else {
                i++;
            }
        }
        // currentChord now refers to the vector stored inside columns, not a copy of it.
        currentChord = column;
    }

    private String chordLabel(int labelNo) {
        // Returns row labelNo for the selected language; before any selection it returns "" for
        // every index, and after selection an index past 43 makes elementAt throw
        // ArrayIndexOutOfBoundsException.
        if (currentChord.size() > 0) return (String)currentChord.elementAt(labelNo);
        return "";
    }

    public final String getLabel(int labelNo) {
        // Reads the language-code row, not the selected column, so the result does not depend on
        // language.
        return (String)labels.elementAt(labelNo);
    }

    public final void applyLabels() {
        // Softkey labels.
        selectLanguage(language);
        // selectLanguage runs first, so a code assigned to language since construction takes
        // effect; each canvas vector is then replaced rather than appended to, so repeated calls
        // do not grow them.
        canvas.softKeyLabels = new Vector();
        // Slot 0 is an empty placeholder, so slots 1 to 5 hold rows 1 to 5, then come row 7
        // (Cancel) and row 10 (Exit); row 6 (Back) is used only by the alternate menu.
        canvas.softKeyLabels.addElement("");
        canvas.softKeyLabels.addElement(chordLabel(1));
        canvas.softKeyLabels.addElement(chordLabel(2));
        canvas.softKeyLabels.addElement(chordLabel(3));
        canvas.softKeyLabels.addElement(chordLabel(4));
        canvas.softKeyLabels.addElement(chordLabel(5));
        canvas.softKeyLabels.addElement(chordLabel(7));
        canvas.softKeyLabels.addElement(chordLabel(10));

        // Menu item labels.
        canvas.menuItems = new Vector();
        // Rows 8, 9 and 10: Language, Help, Exit.
        canvas.menuItems.addElement(chordLabel(8));
        canvas.menuItems.addElement(chordLabel(9));
        canvas.menuItems.addElement(chordLabel(10));

        // Menu item labels.
        canvas.alternateMenuItems = new Vector();
        // Same as menuItems, except that the last entry is row 6, Back, instead of Exit.
        canvas.alternateMenuItems.addElement(chordLabel(8));
        canvas.alternateMenuItems.addElement(chordLabel(9));
        canvas.alternateMenuItems.addElement(chordLabel(6));

        canvas.modeNames = new Vector();
        // Rows 11 to 13: Pitch, Guitar chords, Metronome.
        canvas.modeNames.addElement(chordLabel(11));
        canvas.modeNames.addElement(chordLabel(12));
        canvas.modeNames.addElement(chordLabel(13));

        // First scale labels (C, C#, D, D#, etc.).
        PracticeCanvas.noteNames[0] = chordLabel(14);
        // Rows 14 to 25 fill twelve chromatic slots of a static array on PracticeCanvas, with
        // index 0 holding C; that array needs at least 12 entries.
        PracticeCanvas.noteNames[1] = chordLabel(15);
        PracticeCanvas.noteNames[2] = chordLabel(16);
        PracticeCanvas.noteNames[3] = chordLabel(17);
        PracticeCanvas.noteNames[4] = chordLabel(18);
        PracticeCanvas.noteNames[5] = chordLabel(19);
        PracticeCanvas.noteNames[6] = chordLabel(20);
        PracticeCanvas.noteNames[7] = chordLabel(21);
        PracticeCanvas.noteNames[8] = chordLabel(22);
        PracticeCanvas.noteNames[9] = chordLabel(23);
        PracticeCanvas.noteNames[10] = chordLabel(24);
        PracticeCanvas.noteNames[11] = chordLabel(25);

        // Second scale labels (C, D, E, F, etc.)
        noteNames = new Vector();
        // Rows 26 to 33 in the order C, D, E, F, G, A, B, Bb; noteName relies on exactly this
        // order.
        noteNames.addElement(chordLabel(26));
        noteNames.addElement(chordLabel(27));
        noteNames.addElement(chordLabel(28));
        noteNames.addElement(chordLabel(29));
        noteNames.addElement(chordLabel(30));
        noteNames.addElement(chordLabel(31));
        noteNames.addElement(chordLabel(32));
        noteNames.addElement(chordLabel(33));

        // Chord type labels.
        chordTypeNames = new Vector();
        // Rows 34 to 37 in the order major, minor, 7, m7, which chordTypeName relies on.
        chordTypeNames.addElement(chordLabel(34));
        chordTypeNames.addElement(chordLabel(35));
        chordTypeNames.addElement(chordLabel(36));
        chordTypeNames.addElement(chordLabel(37));

        // Row 38 is the fret label, for example "Bund" in German.
        canvas.chordRootName = chordLabel(38);

        // Help text.
        canvas.helpTextFirst = chordLabel(39);
        // Rows 39 to 42 are the general, metronome, guitar chords and pitch help texts; row 39
        // went to helpTextFirst above.
        canvas.helpTextSecond = chordLabel(40);
        canvas.helpTextThird = chordLabel(41);
        canvas.helpTextFourth = chordLabel(42);

    }

    /**
     * Needs applyLabels to have run, since noteNames is null until then; it maps a standard letter
     * to the selected language, for example "D" in es-ES gives "Re".
     */
    public final String noteName(String standardName) {
        if (standardName.equals("C")) {
            return (String)noteNames.elementAt(0);
        } else if (standardName.equals("D")) {
            return (String)noteNames.elementAt(1);
        } else if (standardName.equals("E")) {
            return (String)noteNames.elementAt(2);
        } else if (standardName.equals("F")) {
            return (String)noteNames.elementAt(3);
        } else if (standardName.equals("G")) {
            return (String)noteNames.elementAt(4);
        } else if (standardName.equals("A")) {
            return (String)noteNames.elementAt(5);
        } else if (standardName.equals("B")) {
            return (String)noteNames.elementAt(6);
        } else {
            // Every string other than the seven naturals lands here, not only "Bb".
            return (String)noteNames.elementAt(7);  // "Bb".
        }
    }

    /**
     * Works like noteName: "minor" in de-DE gives "Moll", and every type other than major, minor
     * and 7 returns the m7 entry.
     */
    public final String chordTypeName(String standardType) {
        if (standardType.equals("major")) {
            return (String)chordTypeNames.elementAt(0);
        } else if (standardType.equals("minor")) {
            return (String)chordTypeNames.elementAt(1);
        } else if (standardType.equals("7")) {
            return (String)chordTypeNames.elementAt(2);
        } else {
            return (String)chordTypeNames.elementAt(3);
        }
    }

    /**
     * Returns the lines in order, and each non-Chinese line keeps a trailing space after its last
     * word; language must be non-null for the startsWith test.
     */
    public final String[] wrapText(String drawThis, int lineWidth, Font useFont) {
        // Set up renewed settings.
        Vector textSplit = new Vector();
        Vector textPart = new Vector();
        String delimiter = " ";
        String sentence = "";
        // True while the current line is empty (at the start and right after a full line is
        // stored), which is when a piece that still does not fit must be cut rather than moved to
        // a new line.
        boolean justSplitWord = true;
        boolean isChinese = false;
        String rawWrappedWord = null;
        int writeStartCharNo = 0, writeEndCharNo = 0, charPos = 0, tempSplit = 0;

        /* How it works:
        textSplit holds the pieces of drawThis: single characters for Chinese, else the words.
        textPart holds the finished lines.
        sentence collects pieces until the next one would exceed lineWidth.
        */

        // First part: split drawThis into single characters for Chinese, else into words.
        if (language.startsWith("zh")) {
            isChinese = true;
            // Each character becomes one piece, and no spaces are added when the pieces are
            // joined.
            for (int i = 0; i < drawThis.length(); i++) {
                textSplit.addElement(drawThis.substring(i, i + 1));
            }

        } else {                                // Languages that separate words with the delimiter.
            for (;;) {
                if (charPos != -1) {
                    // Finds the next space from writeStartCharNo; consecutive spaces give empty
                    // pieces, as the double space in the English metronome help does.
                    charPos = drawThis.indexOf(delimiter, writeStartCharNo);
                    if (charPos != -1) {
                        textSplit.addElement(drawThis.substring(writeStartCharNo, charPos));
                        writeStartCharNo = charPos + 1;
                    } else {
                        // No space is left, so the rest of the string becomes the last piece;
                        // empty input therefore yields one empty piece.
                        writeEndCharNo = drawThis.length();
                        textSplit.addElement(drawThis.substring(writeStartCharNo, writeEndCharNo));
                        break;
                    }
                } else break;  // Since charPos == -1
            }
        }

        // Second part: join the pieces into lines no wider than lineWidth.
        writeStartCharNo = 0;
        while (true) {                                                  // Start traversing vector textSplit.
            if (writeStartCharNo >= textSplit.size()) {
                break;
            }
            // Measures the line so far plus the candidate piece, without the space that will
            // follow it.
            tempSplit = useFont.stringWidth(sentence + textSplit.elementAt(writeStartCharNo));
            if (tempSplit <= lineWidth) {
                if (isChinese) {
                    sentence = sentence + textSplit.elementAt(writeStartCharNo);
                } else {
                    // The space appended here is not measured until the next piece is tested.
                    sentence = sentence + textSplit.elementAt(writeStartCharNo) + " ";
                }
                justSplitWord = false;
            } else if (justSplitWord) {
                // The piece alone is too wide: cut it down and carry its end over to the next line.
                rawWrappedWord = (String)textSplit.elementAt(writeStartCharNo);
                writeEndCharNo = 0;
                // Drops one character from the end at a time, so writeEndCharNo counts the
                // characters carried to the next line.
                while (useFont.stringWidth(rawWrappedWord) > lineWidth) {
                    writeEndCharNo++;
                    rawWrappedWord = ((String)textSplit.elementAt(writeStartCharNo)).substring(0, ((String)textSplit.elementAt(writeStartCharNo)).length() - writeEndCharNo);
                }
                textPart.addElement(rawWrappedWord);
                rawWrappedWord = (String)textSplit.elementAt(writeStartCharNo);
                // The cut-off tail starts the next line, and its width is not tested here; for
                // example, if only the first five characters of "Metronome" fit, "Metro" is stored
                // and sentence becomes "nome ".
                sentence = rawWrappedWord.substring(rawWrappedWord.length() - writeEndCharNo, rawWrappedWord.length()) + " ";
                justSplitWord = false;
            } else {                                                            // Line is full: store it and retry the same piece.
                // Stores the full line and steps back one piece, so with the increment below the
                // same piece is tried again on an empty line; for example, if "Move the " fits but
                // "Move the Joystick" does not, "Move the " is stored and "Joystick" starts the
                // next line.
                textPart.addElement(sentence);
                justSplitWord = true;
                writeStartCharNo--;
                sentence = "";
            }
            // Store the last line after the last piece.
            if (writeStartCharNo == textSplit.size() - 1) {
                // Runs once the last piece is placed; after the step back in the full-line branch
                // the index is one lower, so this final store waits until that piece has been
                // retried.
                textPart.addElement(sentence);
            }
            writeStartCharNo++;
        }

        // Copy the lines into the result array.
        String[] drawThisWrapped = new String[textPart.size()];
        for (int j = 0; j < textPart.size(); j++) {
            drawThisWrapped[j] = (String)textPart.elementAt(j);
        }

        // Only a hint to the virtual machine, which may or may not reclaim anything.
        System.gc();            // Finally, call for garbage collection, removing the local vectors.
        return drawThisWrapped;
    }
}
