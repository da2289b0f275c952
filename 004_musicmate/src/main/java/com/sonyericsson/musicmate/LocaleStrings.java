/*
 * Turns a fixed table of UI strings, one row per text and one column per language, into one vector
 * per language, and writes the chosen language's texts into a PracticeCanvas. The constructor
 * copies the language codes and each language's own name into the canvas list, and selects a
 * column only when the app's language is non-empty. apply() must run before getNoteName or
 * getChordType, because it builds the note and chord vectors they read as well as the canvas's
 * soft-key, menu, title and help-text fields. wrapText breaks a string into lines by measured font
 * width, splitting per character when the code starts with "zh".
 */
package com.sonyericsson.musicmate;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Class holding translations and languagecodes
 * 
 * 
 */
public final class LocaleStrings {
	private PracticeCanvas screen;
	/**
	 * One vector per language column, from transpose(): element 0 is the code, element 43 the
	 * language's own name, and the elements in between follow table's row order.
	 */
	private Vector rows;
	/**
	 * localized is the selected column and is empty until a language is chosen; languageCodes
	 * follows table[0], so index i in it matches index i of rows and of screen.listItems.
	 */
	public Vector localized, languageCodes;
	public String language;
	/**
	 * Assigned only in apply(): eight note names with Bb last, and four chord-type names.
	 */
	private Vector noteNames, chordTypes;
	
	public LocaleStrings(MusicMate app, PracticeCanvas currentScreen) {
		this.screen = currentScreen;
		
		language = app.language;
		
		initVectors();
		localized = new Vector();
		// An empty code skips selection, so getLocalized returns "" for every index until apply()
		// picks a column.
		if (!language.equals("")) selectLanguage(language);
	}
	
	private void initVectors() {
		languageCodes = new Vector();
		rows = new Vector();
		// Replacing listItems instead of appending to it keeps a second LocaleStrings from listing
		// the language names twice.
		screen.listItems = new Vector();
		for (int i=0;i<table[0].length;i++) {
			languageCodes.addElement(table[0][i]);
		}
		rows = transpose();
		copyTexts();
	}
	
	/**
	 * Creates table[0].length empty vectors, then appends cell [j][i] of every row to vector i;
	 * with 5 codes and 44 rows the result is 5 vectors of 44 strings each.
	 */
	private static Vector transpose() {
		Vector v = new Vector();
		for (int i=0;i<table[0].length;i++) {
			v.addElement(new Vector());
		}
		for (int i=0;i<table[0].length;i++) {
			for (int j=0;j<table.length;j++) {
				((Vector)v.elementAt(i)).addElement(table[j][i]);
			}
		}
		return v;
	}
	
	private void copyTexts() {
		for (int i=0;i<rows.size();i++) {
			// Index 43 is table's last row, each language's name in that language (for example
			// "Deutsch" for de-DE), so listItems[i] labels languageCodes[i].
			String text = (String)((Vector)rows.elementAt(i)).elementAt(43);
			screen.listItems.addElement(text);
		}
	}
	
	/**
	 * Stops at the first column whose code matches; if none matches, row is left at the last
	 * column scanned, so a column is still selected whenever rows is non-empty.
	 */
	private void selectLanguage(String language) {
		String code;
		Vector row = new Vector();
		
		for (int i=0;i<rows.size();i++) {
			row=(Vector)rows.elementAt(i);
			code = (String)row.elementAt(0);
			// A code longer than five characters is compared without its first character; every
			// code in table has exactly five, so they are compared as stored.
			if (code.length()>5) code = code.substring(1,code.length());
			if (code.equals(language)) break;
		}
		localized = row;
	}
	
	/**
	 * Gives "" instead of failing while no column is selected; an index past the column's end
	 * still throws ArrayIndexOutOfBoundsException.
	 */
	private String getLocalized(int idx) {
		String temp = "";
		if (localized.size()>0) {
			temp = (String)localized.elementAt(idx);
		}
		return temp;
	}
	
	/**
	 * Returns the code, not the display name, for a position in the language list: index 1 gives
	 * "de-DE".
	 */
	public final String getLabel(int idx) {
		return (String)languageCodes.elementAt(idx);
	}
	
	/**
	 * Reselects from the language field and rebuilds each vector, so changing that field and
	 * calling apply() again swaps every canvas text at once.
	 */
	public final void apply() {
		selectLanguage(language);
		
		//add Soft key labels
		screen.softKeyLabels = new Vector();
		// Slot 0 is left blank; slots 1 to 7 take rows 1 to 5, 7 and 10, so row 6 is not a
		// soft-key label and appears only in altMenuOptions.
		screen.softKeyLabels.addElement("");
		screen.softKeyLabels.addElement(getLocalized(1));
		screen.softKeyLabels.addElement(getLocalized(2));
		screen.softKeyLabels.addElement(getLocalized(3));
		screen.softKeyLabels.addElement(getLocalized(4));
		screen.softKeyLabels.addElement(getLocalized(5));
		screen.softKeyLabels.addElement(getLocalized(7));
		screen.softKeyLabels.addElement(getLocalized(10)); 
		
		//add menu items
		screen.menuOptions = new Vector();
		screen.menuOptions.addElement(getLocalized(8)); //language
		screen.menuOptions.addElement(getLocalized(9)); //help
		screen.menuOptions.addElement(getLocalized(10)); //exit
		screen.altMenuOptions = new Vector();
		screen.altMenuOptions.addElement(getLocalized(8)); //language
		screen.altMenuOptions.addElement(getLocalized(9)); //help
		screen.altMenuOptions.addElement(getLocalized(6)); //back
		
		screen.titles = new Vector();
		screen.titles.addElement(getLocalized(11)); //pitch
		screen.titles.addElement(getLocalized(12)); //guitar chords
		screen.titles.addElement(getLocalized(13)); //metronome
		
		// Rows 14 to 25 hold the twelve chromatic names starting at C, written by index into the
		// canvas's static array, which therefore needs at least 12 slots.
		PracticeCanvas.noteNames[0] = getLocalized(14); //C
		PracticeCanvas.noteNames[1] = getLocalized(15); //C#
		PracticeCanvas.noteNames[2] = getLocalized(16); //D
		PracticeCanvas.noteNames[3] = getLocalized(17); //D#
		PracticeCanvas.noteNames[4] = getLocalized(18); //E
		PracticeCanvas.noteNames[5] = getLocalized(19); //F
		PracticeCanvas.noteNames[6] = getLocalized(20); //F#
		PracticeCanvas.noteNames[7] = getLocalized(21); //G
		PracticeCanvas.noteNames[8] = getLocalized(22); //G#
		PracticeCanvas.noteNames[9] = getLocalized(23); //A
		PracticeCanvas.noteNames[10] = getLocalized(24); //Bb
		PracticeCanvas.noteNames[11] = getLocalized(25); //B
		
		// This order fixes getNoteName's indexes: C to B at 0 to 6, Bb at 7.
		noteNames = new Vector();
		noteNames.addElement(getLocalized(26)); // C
		noteNames.addElement(getLocalized(27)); // D
		noteNames.addElement(getLocalized(28)); // E
		noteNames.addElement(getLocalized(29)); // F
		noteNames.addElement(getLocalized(30)); // G
		noteNames.addElement(getLocalized(31)); // A
		noteNames.addElement(getLocalized(32)); // B
		noteNames.addElement(getLocalized(33)); // Bb
		
		chordTypes = new Vector();
		chordTypes.addElement(getLocalized(34)); //major
		chordTypes.addElement(getLocalized(35)); //minor
		chordTypes.addElement(getLocalized(36)); //7
		chordTypes.addElement(getLocalized(37)); //m7
		
		screen.rootNote = getLocalized(38); //Fret
		
		//load info texts
		screen.pitchInfoText = getLocalized(39);
		screen.guitarInfoText = getLocalized(40);
		screen.metronomeInfoText = getLocalized(41);
		screen.aboutText = getLocalized(42);
	}
	
	/**
	 * Only the exact strings "C" to "B" are matched; any other input, "Bb" included, falls through
	 * to index 7. noteNames is null until apply() runs, so an earlier call throws
	 * NullPointerException.
	 */
	public final String getNoteName(String note) {
		if (note.equals("C")) {
			return (String)noteNames.elementAt(0);
		}
		if (note.equals("D")) {
			return (String)noteNames.elementAt(1);
		}
		if (note.equals("E")) {
			return (String)noteNames.elementAt(2);
		}
		if (note.equals("F")) {
			return (String)noteNames.elementAt(3);
		}
		if (note.equals("G")) {
			return (String)noteNames.elementAt(4);
		}
		if (note.equals("A")) {
			return (String)noteNames.elementAt(5);
		}
		if (note.equals("B")) {
			return (String)noteNames.elementAt(6);
		}
		return (String)noteNames.elementAt(7);
	}
	
	/**
	 * "major", "minor" and "7" map to 0 to 2, and every other string, "m7" included, to 3;
	 * chordTypes is likewise null before apply().
	 */
	public final String getChordType(String chordType) {
		if (chordType.equals("major")) {
			return (String)chordTypes.elementAt(0);
		}
		if (chordType.equals("minor")) {
			return (String)chordTypes.elementAt(1);
		}
		if (chordType.equals("7")) {
			return (String)chordTypes.elementAt(2);
		}
		return (String)chordTypes.elementAt(3);
	}
	
	// Wrap text into lines that fit the given width in the given font.
	public final String[] wrapText(String text, int width, Font font) {
		Vector strings = new Vector();
		Vector lines = new Vector();
		
		String stringToDraw = text;
		
		String delimiter = " ";
		int counter = 0;
		int counterEnd = 0;
		
		String currentLine = "";
		String currentStringToDraw = "";
		
		// firstLine is true at the start and after each overflow, and false once a token fits;
		// with an empty currentLine it marks a token too wide even for a line of its own.
		boolean firstLine = true;
		boolean drawString = false;
		int splitCount = 0;
		
		// Each character becomes its own token, and drawString makes the loop below join tokens
		// without spaces.
		if (language.startsWith("zh")) {
			for (int i = 0; i < stringToDraw.length(); i++) {
				strings.addElement(stringToDraw.substring(i, i + 1));
			}
			drawString = true;
		}
		else {
			// Splits on single spaces: two spaces in a row give an empty token, and the text after
			// the last space becomes the final token once indexOf returns -1.
			while (counter !=-1) {
				counter = stringToDraw.indexOf(delimiter, counterEnd);
				if (counter != -1) {
					strings.addElement(stringToDraw.substring(counterEnd, counter));
					counterEnd = counter + 1;
				}
				else {
					strings.addElement(stringToDraw.substring(counterEnd, stringToDraw.length()));
				}
			}
		}
		for (int i = 0; i < strings.size(); i++) {
			// The candidate includes the trailing space already on currentLine, so the gap between
			// words counts toward the width, and finished lines end with a space.
			currentStringToDraw = currentLine + (String)strings.elementAt(i);
			if (font.stringWidth(currentStringToDraw) <= width) {
				if (drawString) {
					currentLine = currentLine + (String)strings.elementAt(i);
				}
				else {
					currentLine = currentLine + (String)strings.elementAt(i) + " ";
				}
				firstLine = false;
			}
			else {
				// One token is wider than the whole width: characters are dropped from its end
				// until the rest fits, that prefix becomes a line, and the dropped tail starts the
				// next one. With 6 px per character and width 24, "abcdefg" (42 px) shrinks to
				// "abcd" after three removals, splitLength ends at 4, splitCount at 3, and
				// currentLine becomes "efg ".
				if (firstLine && currentLine.length() == 0) {
					int splitLength = 1;
					currentStringToDraw = (String)strings.elementAt(i);
					while (font.stringWidth(currentStringToDraw) > width) {
						currentStringToDraw = currentStringToDraw.substring(0, currentStringToDraw.length() - 1);
						splitLength++;
					}
					lines.addElement(currentStringToDraw);
					splitCount = splitLength - 1;
					currentStringToDraw = (String)strings.elementAt(i);
					currentLine = currentStringToDraw.substring(currentStringToDraw.length() - splitCount, currentStringToDraw.length()) + " ";
				}
				else {
					// The open line is closed and i-- retries the same token on an empty line.
					// With 6 px per character and width 24, tokens "ab" and "cd" give "ab cd" at
					// 30 px, so "ab " is emitted, "cd" is retried, and the result is ["ab ", "cd
					// "].
					lines.addElement(currentLine);
					currentLine = "";
					i--;
				}
				firstLine = true;
			}
			
			// Flushes the open line after the last token; if that token overflowed, the i-- above
			// delays this until its retry.
			if (i == strings.size() - 1) {
				lines.addElement(currentLine);
			}
		}
		String[] result = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			result[i] = (String)lines.elementAt(i);
		}
		System.gc();
		return result;
	}
	
	/**
	 * Row 0 holds the codes and each later row one text in all five languages; apply() and
	 * copyTexts read rows by fixed index up to 43, so inserting or moving a row shifts every
	 * lookup, and a row with fewer than five entries makes transpose() throw.
	 */
	private static final String[][] table = {
														{ "en-UK", "de-DE", "es-ES", "fr-FR", "it-IT" },
														{ "Select", "Wählen", "Seleccionar", "Sélection", "Seleziona" },
														{ "Menu", "Menü", "Menú", "Menu", "Menu" },
														{ "Start", "Start", "Inicio", "Démarrer", "Avvia" },
														{ "Stop", "Stopp", "Parar", "Arrêter", "Interrompi" },
														{ "Play", "Spielen", "Reproducir", "Lire", "Riproduci" },
														{ "Back", "Zurück", "Atrás", "Retour", "Indietro" },
														{ "Cancel", "Abbrechen", "Cancelar", "Annuler", "Annulla" },
														{ "Language", "Sprache", "Idioma", "Langue", "Lingua" },
														{ "Help", "Hilfe", "Ayuda", "Aide", "Guida" },
														{ "Exit", "Beenden", "Salir", "Fermer", "Esci" },
														{ "Pitch", "Tonhöhe", "Tono", "Ton", "Tono" },
														{ "Guitar chords", "Gitarrenakkorde", "Acordes de guitarra", "Accords de guitare", "Accordi chitarra" },
														{ "Metronome", "Metronom", "Metrónomo", "Métronome", "Metronomo" },
														{ "C", "C", "Do", "Do", "Do" },
														{ "C#", "C#", "Do sostenido", "Do dièse", "Do#" },
														{ "D", "D", "Re", "Ré", "Re" },
														{ "D#", "D#", "Re sostenido", "Ré dièse", "Re#" },
														{ "E", "E", "Mi", "Mi", "Mi" },
														{ "F", "F", "Fa", "Fa", "Fa" },
														{ "F#", "F#", "Fa sostenido", "Fa dièse", "Fa#" },
														{ "G", "G", "Sol", "Sol", "Sol" },
														{ "G#", "G#", "Sol sostenido", "Sol dièse", "Sol#" },
														{ "A", "A", "La", "La", "La" },
														{ "Bb", "Bb", "Si bemol", "Si bémol", "Sib" },
														{ "B", "B", "Si", "Si", "Si" },
														{ "C", "C", "Do", "Do", "Do" },
														{ "D", "D", "Re", "Ré", "Re" },
														{ "E", "E", "Mi", "Mi", "Mi" },
														{ "F", "F", "Fa", "Fa", "Fa" },
														{ "G", "G", "Sol", "Sol", "Sol" },
														{ "A", "A", "La", "La", "La" },
														{ "B", "B", "Si", "Si", "Si" },
														{ "Bb", "Bb", "Si bemol", "Si bémol", "Sib" },
														{ "major", "Dur", "mayor", "majeur", "maggiore" },
														{ "minor", "Moll", "menor", "mineur", "minore" },
														{ "7", "7", "7", "7", "7" },
														{ "m7", "m7", "m7", "m7", "m7" },
														{ "Fret", "Bund", "Traste", "Position des doigts", "Tasto" },
														// info texts:
														{
															"The Music Mate is a musical utility. There are three main functions, metronome, guitar chords and pitch. Move the joystick left/right to scroll between the three choices in the main menu. Select your choice by pressing SELECT or by pressing the joystick.",
																"'Music Mate' ist ein Hilfsprogramm für Musiker. Es hat drei Hauptfunktionen: Metronom, Gitarrenakkorde und Tonhöhe. Wählen Sie mit Links oder Rechts eine der Optionen im Hauptmenü. Bestätigen Sie die Auswahl mit WÄHLEN oder durch Drücken der Navigationstaste.",
																"El Ayudante musical es una utilidad musical. Existen tres funciones principales: metrónomo, acordes de guitarra y tono. Mueva la tecla de dirección izquierda/derecha para desplazarse entre las tres opciones del menú principal. Seleccione su opción pulsando SELECCIONAR o pulsando la tecla de navegación.",
																"Music Mate est un utilitaire musical. Vous avez le choix entre trois fonctions principales : métronome, accords de guitare et ton. Déplacez la touche de navigation vers la gauche/droite pour faire défiler les trois options du menu principal. Sélectionnez l'option de votre choix en appuyant sur SELECT. ou sur la touche de navigation.",
																"Music Mate è un'utilità musicale. Presenta tre funzioni principali: metronomo, accordi chitarra e diapason. Sposta il tasto di navigazione sinistra/destra per scorrere le tre scelte nel menu principale. Effettua la selezione premendo SELEZIONA o premendo il tasto di navigazione."
														},
														{
															"Metronome is used for keeping a correct beat and rate. The beat can be changed between 3/4 and 4/4 and the rate may be changed from 80 - 160 beats per minute. Move the Joystick left/right to change the beat and up/down to change the rate. By pressing START or  the Joystick the metronome will start to play a sound corresponding to the selected beat and rate.",
																"'Metronom' dient dem Einhalten von Takt und Geschwindigkeit. Als Takt ist 3/4 oder 4/4 verfügbar, die Anzahl der Viertelschläge kann zwischen 80 und 160 eingestellt werden. Drücken Sie Links oder Rechts, um den Takt, und Auf und Ab, um die Geschwindigkeit einzustellen. Mit START oder der Navigationstaste wird das Abspielen eines Tons begonnen, der den Einstellungen entspricht.",
																"El metrónomo se usa para mantener el compás y el ritmo correctos. El compás se puede cambiar entre 3/4 y 4/4 y el ritmo entre 80 y 160 compases por minuto. Mueva la tecla de dirección izquierda/derecha para cambiar el compás y arriba/abajo para cambiar el ritmo. Al pulsar INICIAR o la tecla de dirección, se reproduce un sonido que corresponde al compás y al ritmo seleccionados.",
																"Métronome permet d'observer les temps/le rythme. Les temps varient entre 3/4 et 4/4 et le rythme entre 80 et 160 battements/min. Touche de navigation Gauche/Droite pour changer les temps et Haut/Bas pour changer le rythme. Appuyez sur DEMARRER ou sur la touche de navigation pour que le métronome lise le son correspondant aux temps/rythme spécifiés.",
																"Metronomo viene usato per mantenere una battuta e un ritmo corretti. La battuta può variare da 3/4 a 4/4 e il ritmo da 80 a 160 battute al minuto. Sposta il tasto di navigazione sinistra/destra per modificare la battuta e su/giù per modificare il ritmo. Premendo AVVIA o il tasto di navigazione il metronomo inizia a riprodurre un suono corrispondente alla battuta e al ritmo selezionati."
														},
														{
															"Guitar chords is a chord database used for illustrating a specific guitar chord by both showing the correct finger positions and playing the correct sound. Move the Joystick left/right to change the type of chord and up/down to change the specific chord. Press PLAY to listen to the chord and see which strings to play. Each finger is represented by a number from 1 - 4.",
																"'Gitarrenakkorde' ist eine Akkorddatenbank, die für Akkorde jeweils die Fingerposition zeigt und den Ton wiedergibt. Drücken Sie Links oder Rechts, um den Akkordtyp zu wechseln. Mit Auf und Ab gelangen Sie zu den verschiedenen Akkorden. Drücken Sie SPIELEN, um den Akkord anzuhören. Gleichzeitig werden die zu spielenden Saiten gezeigt. Die Finger werden durch die Ziffern 1-4 repräsentiert.",
																"Acordes de guitarra es una base de datos de acordes utilizada para ilustrar un acorde de guitarra específico mostrando la posición correcta de los dedos y la reproducción del sonido correcto. Mueva la tecla de dirección izquierda/derecha para cambiar el acorde específico. Pulse REPRODUCIR para escuchar el acorde y ver qué cuerdas debe tocar. Cada dedo se representa con un número del 1 al 4.",
																"Accords de guitare est une base de données d'accords qui illustre les différents accords en affichant la position correcte des doigts et en lisant le son adéquat correspondant. Touches de navigation Gauche/Droite et Haut/Bas pour changer d'accord. Appuyez sur LIRE pour écouter l'accord et afficher les chaînes à lire. Chaque doigt est resprésenté par un chiffre compris entre 1 et 4.",
																"Accordi chitarra è un database di accordi usato per illustrare un acc.specifico per chitarra mostrando la posiz.corretta delle dita e riproduc.il suono corretto. Sposta il tasto di navigaz. sinistra/destra per cambiare il tipo di accordo e su/giù per cambiare l'accordo specifico. Premi RIPRODUCI per ascoltare l'accordo e vedere quali corde suonare. Ogni dito è rappresentato da un num. da 1 a 4."
														},
														{
															"Pitch is used for listening to a correct pitch of a note. Move the Joystick left/right to change the note. Press PLAY to listen to the note.",
																"Mit 'Tonhöhe' kann die Tonhöhe einer Note akustisch überprüft werden. Drücken Sie Links oder Rechts, um zur gewünschten Note zu gelangen. Drücken Sie SPIELEN, um die Note anzuhören.",
																"Tono se utiliza para escuchar el tono correcto de una nota. Mueva la tecla de dirección izquierda/derecha para cambiar la nota. Pulse REPRODUCIR para escuchar la nota.",
																"Ton permet d'écouter les tons corrects d'une note. Déplacez la touche de navigation vers le gauche/droite pour changer la note. Appuyez sur LIRE pour écouter la note.",
																"Diapason viene usato per ascoltare il tono corretto di una nota. Sposta il tasto di navigazione sinistra/destra per modificare la nota. Premi RIPRODUCI per ascoltare la nota."
														},
														{ "English", "Deutsch", "Español", "Français", "Italiano" }
													};
}
