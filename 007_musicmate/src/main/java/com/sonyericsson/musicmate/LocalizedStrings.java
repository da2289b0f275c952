package com.sonyericsson.musicmate;

import java.util.Vector;

/**
 * Contains the localized strings of the application. Each string array holds
 * one entry per supported language, in the order of the locale codes.
 */
public final class LocalizedStrings {

    /** Reference to the midlet canvas object. */
    private MainCanvas canvas;

    /** List of the locale codes. */
    private Vector localeList;

    /** Language setting taken from the MIDlet. */
    public String sourceText;

    /** List of note names for a specific language. */
    private Vector noteNames;

    /** List of chord type names for a specific language. */
    private Vector chordTypeNames;

    /** Constant array containing the locale codes. */
    public static final String[] localeCodes = {
        "en-UK", //$NON-NLS-1$
        "de-DE", //$NON-NLS-1$
        "es-ES", //$NON-NLS-1$
        "fr-FR", //$NON-NLS-1$
        "it-IT"  //$NON-NLS-1$
    };

    /** Constant array containing the languages corresponding to the locale codes. */
    public static final String[] languageNames = {
        "English", //$NON-NLS-1$
        "Deutsch", //$NON-NLS-1$
        "Español", //$NON-NLS-1$
        "Français", //$NON-NLS-1$
        "Italiano"  //$NON-NLS-1$
    };

    /** The element select labels. */
    public static final String[] selectLabels = {
        "Select", //$NON-NLS-1$
        "Wählen", //$NON-NLS-1$
        "Seleccionar", //$NON-NLS-1$
        "Sélection", //$NON-NLS-1$
        "Seleziona"  //$NON-NLS-1$
    };

    /** The elements yes labels. */
    private static String[] yesLabels = {
        "Yes", //$NON-NLS-1$
        "Ja", //$NON-NLS-1$
        "Sí", //$NON-NLS-1$
        "Oui", //$NON-NLS-1$
        "Sì"  //$NON-NLS-1$
    };

    /** The elements no labels. */
    private static String[] noLabels = {
        "No", //$NON-NLS-1$
        "Nein", //$NON-NLS-1$
        "No", //$NON-NLS-1$
        "Non", //$NON-NLS-1$
        "No"  //$NON-NLS-1$
    };

    /** The elements cancel labels. */
    public static final String[] cancelLabels = {
        "Cancel", //$NON-NLS-1$
        "Abbrechen", //$NON-NLS-1$
        "Cancelar", //$NON-NLS-1$
        "Annuler", //$NON-NLS-1$
        "Annulla"  //$NON-NLS-1$
    };

    /** The elements exit labels. */
    private static String[] exitLabels = {
        "Exit", //$NON-NLS-1$
        "Beenden", //$NON-NLS-1$
        "Salir", //$NON-NLS-1$
        "Fermer", //$NON-NLS-1$
        "Esci"  //$NON-NLS-1$
    };

    /** The ok labels. */
    private static String[] okLabels = {
        "OK", //$NON-NLS-1$
        "OK", //$NON-NLS-1$
        "Aceptar", //$NON-NLS-1$
        "OK", //$NON-NLS-1$
        "OK"  //$NON-NLS-1$
    };

    /** The download labels. */
    private static String[] downloadLabels = {
        "Download", //$NON-NLS-1$
        "Download", //$NON-NLS-1$
        "Descargar", //$NON-NLS-1$
        "Télécharger", //$NON-NLS-1$
        "Scarica"  //$NON-NLS-1$
    };

    /** The remove labels. */
    private static String[] removeLabels = {
        "Remove", //$NON-NLS-1$
        "Entfernen", //$NON-NLS-1$
        "Quitar", //$NON-NLS-1$
        "Supprimer", //$NON-NLS-1$
        "Rimuovi"  //$NON-NLS-1$
    };

    /** The start labels. */
    private static String[] startLabels = {
        "Start", //$NON-NLS-1$
        "Start", //$NON-NLS-1$
        "Inicio", //$NON-NLS-1$
        "Démarrer", //$NON-NLS-1$
        "Avvia"  //$NON-NLS-1$
    };

    /** The stop labels. */
    private static String[] stopLabels = {
        "Stop", //$NON-NLS-1$
        "Stopp", //$NON-NLS-1$
        "Parar", //$NON-NLS-1$
        "Arrêter", //$NON-NLS-1$
        "Interrompi"  //$NON-NLS-1$
    };

    /** The play labels. */
    private static String[] playLabels = {
        "Play", //$NON-NLS-1$
        "Spielen", //$NON-NLS-1$
        "Reproducir", //$NON-NLS-1$
        "Lire", //$NON-NLS-1$
        "Riproduci"  //$NON-NLS-1$
    };

    /** The assign labels. */
    private static String[] assignLabels = {
        "Assign", //$NON-NLS-1$
        "Zuweisen", //$NON-NLS-1$
        "Asignar", //$NON-NLS-1$
        "Affecter", //$NON-NLS-1$
        "Assegna"  //$NON-NLS-1$
    };

    /** The options labels. */
    private static String[] optionsLabels = {
        "Options", //$NON-NLS-1$
        "Optionen", //$NON-NLS-1$
        "Opciones", //$NON-NLS-1$
        "Options", //$NON-NLS-1$
        "Opzioni"  //$NON-NLS-1$
    };

    /** The language labels. */
    private static String[] languageLabels = {
        "Language", //$NON-NLS-1$
        "Sprache", //$NON-NLS-1$
        "Idioma", //$NON-NLS-1$
        "Langue", //$NON-NLS-1$
        "Lingua"  //$NON-NLS-1$
    };

    /** The help labels. */
    private static String[] helpLabels = {
        "Help", //$NON-NLS-1$
        "Hilfe", //$NON-NLS-1$
        "Ayuda", //$NON-NLS-1$
        "Aide", //$NON-NLS-1$
        "Guida"  //$NON-NLS-1$
    };

    /** The back labels. */
    private static String[] backLabels = {
        "Back", //$NON-NLS-1$
        "Zurück", //$NON-NLS-1$
        "Atrás", //$NON-NLS-1$
        "Retour", //$NON-NLS-1$
        "Indietro"  //$NON-NLS-1$
    };

    /** The exit menu labels. */
    private static String[] exitMenuLabels = {
        "Exit", //$NON-NLS-1$
        "Beenden", //$NON-NLS-1$
        "Salir", //$NON-NLS-1$
        "Fermer", //$NON-NLS-1$
        "Esci"  //$NON-NLS-1$
    };

    /** The manage guitars labels. */
    private static String[] manageGuitarsLabels = {
        "Manage guitars", //$NON-NLS-1$
        "Gitarren verwalten", //$NON-NLS-1$
        "Administrar guitarras", //$NON-NLS-1$
        "Gérer les guitares", //$NON-NLS-1$
        "Gestione chitarre"  //$NON-NLS-1$
    };

    /** The manage beatboxes labels. */
    private static String[] manageBeatboxLabels = {
        "Manage beatbox", //$NON-NLS-1$
        "Beatbox verwalten", //$NON-NLS-1$
        "Gestionar caja ritmos", //$NON-NLS-1$
        "Gérer les rythmes", //$NON-NLS-1$
        "Gestione beat box"  //$NON-NLS-1$
    };

    /** The keyboard labels. */
    private static String[] keyboardLabels = {
        "Keyboard", //$NON-NLS-1$
        "Keyboard", //$NON-NLS-1$
        "Teclado", //$NON-NLS-1$
        "Clavier", //$NON-NLS-1$
        "Tastiera"  //$NON-NLS-1$
    };

    /** The guitar labels. */
    private static String[] guitarLabels = {
        "Guitar", //$NON-NLS-1$
        "Gitarre", //$NON-NLS-1$
        "Guitarra", //$NON-NLS-1$
        "Guitare", //$NON-NLS-1$
        "Chitarra"  //$NON-NLS-1$
    };

    /** The motion sensor labels. */
    private static String[] motionSensorLabels = {
        "Motion sensor", //$NON-NLS-1$
        "Bewegungssensor", //$NON-NLS-1$
        "Sensor de movimiento", //$NON-NLS-1$
        "Détecteur mouvement", //$NON-NLS-1$
        "Sensore di movimento"  //$NON-NLS-1$
    };

    /** The beats labels. */
    private static String[] beatsLabels = {
        "Beats", //$NON-NLS-1$
        "Beats", //$NON-NLS-1$
        "Ritmos", //$NON-NLS-1$
        "Beats", //$NON-NLS-1$
        "Ritmi"  //$NON-NLS-1$
    };

    /** The guitar tuner labels. */
    private static String[] guitarTunerLabels = {
        "Guitar tuner", //$NON-NLS-1$
        "Gitarrenstimmgerät", //$NON-NLS-1$
        "Afinador de guitarra", //$NON-NLS-1$
        "Accordeur de guitare", //$NON-NLS-1$
        "Accordatore di chitarra"  //$NON-NLS-1$
    };

    /** The pitch labels. */
    public static final String[] pitchLabels = {
        "Pitch", //$NON-NLS-1$
        "Tonhöhe", //$NON-NLS-1$
        "Tono", //$NON-NLS-1$
        "Ton", //$NON-NLS-1$
        "Tono"  //$NON-NLS-1$
    };

    /** The chord labels. */
    public static final String[] chordsLabels = {
        "Chords", //$NON-NLS-1$
        "Akkorde", //$NON-NLS-1$
        "Acordes", //$NON-NLS-1$
        "Accords", //$NON-NLS-1$
        "Accordi"  //$NON-NLS-1$
    };

    /** The acoustic labels. */
    public static final String[] acousticLabels = {
        "Acoustic", //$NON-NLS-1$
        "Akustik", //$NON-NLS-1$
        "Acústica", //$NON-NLS-1$
        "Acoustique", //$NON-NLS-1$
        "Acustico"  //$NON-NLS-1$
    };

    /** The acoustic guitar labels. */
    private static String[] acousticGuitarName = {
        "Acoustic", //$NON-NLS-1$
        "Akustikgitarre", //$NON-NLS-1$
        "Guitarra acústica", //$NON-NLS-1$
        "Guitare acoustique", //$NON-NLS-1$
        "Chitarra acustica"  //$NON-NLS-1$
    };

    /** The distorted labels. */
    public static final String[] distortedLabels = {
        "Distorted", //$NON-NLS-1$
        "Verzerrt", //$NON-NLS-1$
        "Distorsionada", //$NON-NLS-1$
        "Distordu", //$NON-NLS-1$
        "Distorta"  //$NON-NLS-1$
    };

    /** The classic labels. */
    public static final String[] classicLabels = {
        "Classic", //$NON-NLS-1$
        "Klassik", //$NON-NLS-1$
        "Clásica", //$NON-NLS-1$
        "Classique", //$NON-NLS-1$
        "Classica"  //$NON-NLS-1$
    };

    /** The metronome labels. */
    private static String[] metronomeLabels = {
        "Metronome", //$NON-NLS-1$
        "Metronom", //$NON-NLS-1$
        "Metrónomo", //$NON-NLS-1$
        "Métronome", //$NON-NLS-1$
        "Metronomo"  //$NON-NLS-1$
    };


    /** The modern labels. */
    public static final String[] modernLabels = {
        "Modern", //$NON-NLS-1$
        "Modern", //$NON-NLS-1$
        "Moderno", //$NON-NLS-1$
        "Moderne", //$NON-NLS-1$
        "Moderna"  //$NON-NLS-1$
    };

    /** The classic style labels. */
    public static final String[] classicStyleLabels = {
        "Classic", //$NON-NLS-1$
        "Klassik", //$NON-NLS-1$
        "Clásica", //$NON-NLS-1$
        "Classique", //$NON-NLS-1$
        "Classica"  //$NON-NLS-1$
    };

    /** The modern metronome labels. */
    private static String[] modernMetronomeLabels = {
        "Modern metronome", //$NON-NLS-1$
        "Modernes Metronom", //$NON-NLS-1$
        "Metrónomo moderno", //$NON-NLS-1$
        "Métronome moderne", //$NON-NLS-1$
        "Metronomo moderno"  //$NON-NLS-1$
    };

    /** The classic metronome labels. */
    private static String[] classicMetronomeLabels = {
        "Classic metronome", //$NON-NLS-1$
        "Klassisches Metronom", //$NON-NLS-1$
        "Metrónomo clásico", //$NON-NLS-1$
        "Métronome classique", //$NON-NLS-1$
        "Metronomo classico"  //$NON-NLS-1$
    };

    /** The time signature "2/4" labels. */
    public static final String[] timeSignature24Labels = {
        "2/4", //$NON-NLS-1$
        "2/4", //$NON-NLS-1$
        "2/4", //$NON-NLS-1$
        "2/4", //$NON-NLS-1$
        "2/4"  //$NON-NLS-1$
    };

    /** The time signature "3/4" labels. */
    public static final String[] timeSignature34Labels = {
        "3/4", //$NON-NLS-1$
        "3/4", //$NON-NLS-1$
        "3/4", //$NON-NLS-1$
        "3/4", //$NON-NLS-1$
        "3/4"  //$NON-NLS-1$
    };

    /** The time signature "4/4" labels. */
    public static final String[] timeSignature44Labels = {
        "4/4", //$NON-NLS-1$
        "4/4", //$NON-NLS-1$
        "4/4", //$NON-NLS-1$
        "4/4", //$NON-NLS-1$
        "4/4"  //$NON-NLS-1$
    };

    /** The pop labels. */
    public static final String[] popLabels = {
        "Pop", //$NON-NLS-1$
        "Pop", //$NON-NLS-1$
        "Pop", //$NON-NLS-1$
        "Pop", //$NON-NLS-1$
        "Pop"  //$NON-NLS-1$
    };

    /** The rock labels. */
    public static final String[] rockLabels = {
        "Rock", //$NON-NLS-1$
        "Rock", //$NON-NLS-1$
        "Rock", //$NON-NLS-1$
        "Rock", //$NON-NLS-1$
        "Rock"  //$NON-NLS-1$
    };

    /** The dance labels. */
    public static final String[] danceLabels = {
        "Dance", //$NON-NLS-1$
        "Dance", //$NON-NLS-1$
        "Baile", //$NON-NLS-1$
        "Danse", //$NON-NLS-1$
        "Dance"  //$NON-NLS-1$
    };

    /** The hip hop labels. */
    public static final String[] hipHopLabels = {
        "Hiphop", //$NON-NLS-1$
        "Hiphop", //$NON-NLS-1$
        "Hip hop", //$NON-NLS-1$
        "Hip Hop", //$NON-NLS-1$
        "HipHop"  //$NON-NLS-1$
    };

    /** The beatbox labels. */
    public static final String[] beatboxLabels = {
        "Beatbox", //$NON-NLS-1$
        "Beatbox", //$NON-NLS-1$
        "Caja de ritmos", //$NON-NLS-1$
        "Boîte à rythmes", //$NON-NLS-1$
        "Beat box"  //$NON-NLS-1$
    };

    /** The beat detector labels. */
    public static final String[] beatDetectorLabels = {
        "Beat detector", //$NON-NLS-1$
        "Beat-Detektor", //$NON-NLS-1$
        "Detector de ritmos", //$NON-NLS-1$
        "Détecteur de battement", //$NON-NLS-1$
        "Rilevatore di battute"  //$NON-NLS-1$
    };

    /** The total number of beats labels. */
    public static final String[] totalLabels = {
        "Total", //$NON-NLS-1$
        "Gesamt", //$NON-NLS-1$
        "Total", //$NON-NLS-1$
        "Total", //$NON-NLS-1$
        "Totale"  //$NON-NLS-1$
    };

    /** The current labels. */
    private static String[] currentLabels = {
        "Current", //$NON-NLS-1$
        "Aktuell", //$NON-NLS-1$
        "Actual", //$NON-NLS-1$
        "Courant", //$NON-NLS-1$
        "Corrente"  //$NON-NLS-1$
    };

    /** The beats unit label. */
    public static final String[] beatsUnitLabels = {
        "beats", //$NON-NLS-1$
        "Beats", //$NON-NLS-1$
        "ritmos", //$NON-NLS-1$
        "battements", //$NON-NLS-1$
        "battute"  //$NON-NLS-1$
    };

    /** The bpm unit label. */
    public static final String[] bpmLabels = {
        "bpm", //$NON-NLS-1$
        "bpm", //$NON-NLS-1$
        "ppm", //$NON-NLS-1$
        "bpm", //$NON-NLS-1$
        "bpm"  //$NON-NLS-1$
    };

    /** The low E string labels. */
    private static String[] stringELabels = {
        "E", //$NON-NLS-1$
        "E", //$NON-NLS-1$
        "E", //$NON-NLS-1$
        "E", //$NON-NLS-1$
        "Mi"  //$NON-NLS-1$
    };

    /** The A string labels. */
    private static String[] stringALabels = {
        "A", //$NON-NLS-1$
        "A", //$NON-NLS-1$
        "A", //$NON-NLS-1$
        "A", //$NON-NLS-1$
        "La"  //$NON-NLS-1$
    };

    /** The D string labels. */
    private static String[] stringDLabels = {
        "D", //$NON-NLS-1$
        "D", //$NON-NLS-1$
        "D", //$NON-NLS-1$
        "D", //$NON-NLS-1$
        "Re"  //$NON-NLS-1$
    };

    /** The G string labels. */
    private static String[] stringGLabels = {
        "G", //$NON-NLS-1$
        "G", //$NON-NLS-1$
        "G", //$NON-NLS-1$
        "G", //$NON-NLS-1$
        "Sol"  //$NON-NLS-1$
    };

    /** The B string labels. */
    private static String[] stringBLabels = {
        "B", //$NON-NLS-1$
        "B", //$NON-NLS-1$
        "B", //$NON-NLS-1$
        "B", //$NON-NLS-1$
        "Si"  //$NON-NLS-1$
    };

    /** The high E string labels. */
    private static String[] stringE2Labels = {
        "E", //$NON-NLS-1$
        "E", //$NON-NLS-1$
        "E", //$NON-NLS-1$
        "E", //$NON-NLS-1$
        "Mi"  //$NON-NLS-1$
    };

    /** The assign instrument labels. */
    public static final String[] assignInstrumentLabels = {
        "Assign instrument", //$NON-NLS-1$
        "Instrument zuweisen", //$NON-NLS-1$
        "Asignar instrumento", //$NON-NLS-1$
        "Affecter un instrument", //$NON-NLS-1$
        "Assegna strumento"  //$NON-NLS-1$
    };

    /** The none labels. */
    private static String[] noneLabels = {
        "None", //$NON-NLS-1$
        "Kein", //$NON-NLS-1$
        "Ninguno", //$NON-NLS-1$
        "Aucun", //$NON-NLS-1$
        "Nessuno"  //$NON-NLS-1$
    };

    /** The clear labels. */
    private static String[] clearLabels = {
        "Clear", //$NON-NLS-1$
        "Löschen", //$NON-NLS-1$
        "Eliminar", //$NON-NLS-1$
        "Effacer", //$NON-NLS-1$
        "Cancella"  //$NON-NLS-1$
    };

    /** The clear bank labels. */
    private static String[] clearBankLabels = {
        "Clear bank", //$NON-NLS-1$
        "Satz löschen", //$NON-NLS-1$
        "Eliminar redoble", //$NON-NLS-1$
        "Effacer la banque", //$NON-NLS-1$
        "Cancella serie"  //$NON-NLS-1$
    };

    /** The drums labels. */
    private static String[] drumsLabels = {
        "Drums", //$NON-NLS-1$
        "Drums", //$NON-NLS-1$
        "Tambores", //$NON-NLS-1$
        "Tambours", //$NON-NLS-1$
        "Percussioni"  //$NON-NLS-1$
    };

    /** The calibrating labels. */
    private static String[] calibratingLabels = {
        "Calibrating", //$NON-NLS-1$
        "Kalibrieren...", //$NON-NLS-1$
        "Calibrando", //$NON-NLS-1$
        "Etalonnage en cours", //$NON-NLS-1$
        "Calibrazione in corso"  //$NON-NLS-1$
    };

    /** The hold still labels. */
    private static String[] holdStillLabels = {
        "Hold still", //$NON-NLS-1$
        "Still halten", //$NON-NLS-1$
        "Mantener", //$NON-NLS-1$
        "Maintenir", //$NON-NLS-1$
        "Tenere fermo"  //$NON-NLS-1$
    };

    /** Note labels. */
    private static String[] noteCLabels = {
        "C", //$NON-NLS-1$
        "C", //$NON-NLS-1$
        "Do", //$NON-NLS-1$
        "Do", //$NON-NLS-1$
        "Do"  //$NON-NLS-1$
    };

    /** Note labels. */
    private static String[] noteDLabels = {
        "D", //$NON-NLS-1$
        "D", //$NON-NLS-1$
        "Re", //$NON-NLS-1$
        "Ré", //$NON-NLS-1$
        "Re"  //$NON-NLS-1$
    };

    /** Note labels. */
    private static String[] noteELabels = {
        "E", //$NON-NLS-1$
        "E", //$NON-NLS-1$
        "Mi", //$NON-NLS-1$
        "Mi", //$NON-NLS-1$
        "Mi"  //$NON-NLS-1$
    };

    /** Note labels. */
    private static String[] noteFLabels = {
        "F", //$NON-NLS-1$
        "F", //$NON-NLS-1$
        "Fa", //$NON-NLS-1$
        "Fa", //$NON-NLS-1$
        "Fa"  //$NON-NLS-1$
    };

    /** Note labels. */
    private static String[] noteGLabels = {
        "G", //$NON-NLS-1$
        "G", //$NON-NLS-1$
        "Sol", //$NON-NLS-1$
        "Sol", //$NON-NLS-1$
        "Sol"  //$NON-NLS-1$
    };

    /** Note labels. */
    private static String[] noteALabels = {
        "A", //$NON-NLS-1$
        "A", //$NON-NLS-1$
        "La", //$NON-NLS-1$
        "La", //$NON-NLS-1$
        "La"  //$NON-NLS-1$
    };

    /** Note labels. */
    private static String[] noteBLabels = {
        "B", //$NON-NLS-1$
        "B", //$NON-NLS-1$
        "Si", //$NON-NLS-1$
        "Si", //$NON-NLS-1$
        "Si"  //$NON-NLS-1$
    };

    /** Note labels. */
    private static String[] noteCSharpLabels = {
        "C#", //$NON-NLS-1$
        "C#", //$NON-NLS-1$
        "Do sostenido", //$NON-NLS-1$
        "Do dièse", //$NON-NLS-1$
        "Do#"  //$NON-NLS-1$
    };

    /** Note labels. */
    private static String[] noteFSharpLabels = {
        "F#", //$NON-NLS-1$
        "F#", //$NON-NLS-1$
        "Fa sostenido", //$NON-NLS-1$
        "Fa dièse", //$NON-NLS-1$
        "Fa#"  //$NON-NLS-1$
    };

    /** Note labels. */
    private static String[] noteGSharpLabels = {
        "G#", //$NON-NLS-1$
        "G#", //$NON-NLS-1$
        "Sol sostenido", //$NON-NLS-1$
        "Sol dièse", //$NON-NLS-1$
        "Sol#"  //$NON-NLS-1$
    };

    /** Note labels. */
    private static String[] noteEbLabels = {
        "Eb", //$NON-NLS-1$
        "Eb", //$NON-NLS-1$
        "Mib", //$NON-NLS-1$
        "Mi b", //$NON-NLS-1$
        "Eb"  //$NON-NLS-1$
    };

    /** Note labels. */
    private static String[] noteBbLabels = {
        "Bb", //$NON-NLS-1$
        "Bb", //$NON-NLS-1$
        "Si bemol", //$NON-NLS-1$
        "Si b", //$NON-NLS-1$
        "Sib"  //$NON-NLS-1$
    };

    /** Chord type labels. */
    private static String[] majorLabels = {
        "Major", //$NON-NLS-1$
        "Dur", //$NON-NLS-1$
        "mayor", //$NON-NLS-1$
        "majeur", //$NON-NLS-1$
        "maggiore"  //$NON-NLS-1$
    };

    /** Chord type labels. */
    private static String[] minorLabels = {
        "Minor", //$NON-NLS-1$
        "Moll", //$NON-NLS-1$
        "menor", //$NON-NLS-1$
        "mineur", //$NON-NLS-1$
        "minore"  //$NON-NLS-1$
    };

    /** Chord type labels. */
    private static String[] seventhLabels = {
        "7", //$NON-NLS-1$
        "7", //$NON-NLS-1$
        "7", //$NON-NLS-1$
        "7", //$NON-NLS-1$
        "7"  //$NON-NLS-1$
    };

    /** Chord type labels. */
    private static String[] maj7Labels = {
        "Maj7", //$NON-NLS-1$
        "Maj7", //$NON-NLS-1$
        "may7", //$NON-NLS-1$
        "maj7", //$NON-NLS-1$
        "maj7"  //$NON-NLS-1$
    };

    /** Chord type labels. */
    private static String[] min7Labels = {
        "Min7", //$NON-NLS-1$
        "Min7", //$NON-NLS-1$
        "men7", //$NON-NLS-1$
        "min7", //$NON-NLS-1$
        "min7"  //$NON-NLS-1$
    };

    /** Chord type labels. */
    private static String[] augLabels = {
        "Aug", //$NON-NLS-1$
        "Aug", //$NON-NLS-1$
        "aum", //$NON-NLS-1$
        "aug", //$NON-NLS-1$
        "aug"  //$NON-NLS-1$
    };

    /** Chord type labels. */
    private static String[] dimLabels = {
        "Dim", //$NON-NLS-1$
        "Dim", //$NON-NLS-1$
        "dis", //$NON-NLS-1$
        "dim", //$NON-NLS-1$
        "dim"  //$NON-NLS-1$
    };

    /** Application description help labels. */
    private static String[] appDescriptionLabels = {
        "Music Mate 5 is a musical utility.", //$NON-NLS-1$
        "Music Mate 5 ist ein Dienstprogramm für Musiker.", //$NON-NLS-1$
        "Music Mate 5 es una aplicación musical.", //$NON-NLS-1$
        "Music Mate 5 est un utilitaire musical.", //$NON-NLS-1$
        "Music Mate 5 è un'utility musicale." //$NON-NLS-1$
    };

    /** Functions summary labels. */
    private static String[] functionsSummaryLabels = {
        "There are five main functions: motion sensor, beats, guitar, keyboard and guitar tuner.", //$NON-NLS-1$
        "Es gibt fünf Hauptfunktionen: Bewegungssensor, Beats, Gitarre, Tastatur und Gitarrenstimmgerät.", //$NON-NLS-1$
        "Hay cinco funciones principales: sensor de movimiento, ritmos, guitarra, teclado y afinador de guitarra.", //$NON-NLS-1$
        "Il y a cinq fonctions principales : détecteur de mouvement, battements, guitare, clavier et accordeur de guitare.", //$NON-NLS-1$
        "Sono disponibili cinque funzioni principali: sensore di movimento, battute, chitarra, tastiera e accordatore di chitarra." //$NON-NLS-1$
    };

    /** Navigation help labels. */
    private static String[] navigationHelpLabels = {
        "Navigate left/right to scroll between the choices in the main menu.", //$NON-NLS-1$
        "Nach links/rechts navigieren, um zu den Optionen im Hauptmenü zu gelangen.", //$NON-NLS-1$
        "Navegue hacia la izquierda o la derecha para desplazarse por las opciones del menú principal.", //$NON-NLS-1$
        "Navigue vers la gauche/droite pour faire défiler les options du menu principal.", //$NON-NLS-1$
        "Per visualizzare le opzioni disponibili nel menu principale, spostati verso sinistra/destra." //$NON-NLS-1$
    };

    /** Select help labels. */
    private static String[] selectHelpLabels = {
        "Select an option by pressing Select or the navigation key.", //$NON-NLS-1$
        "Wähl eine Option, indem du 'Wählen' oder die Navigationstaste drückst.", //$NON-NLS-1$
        "Seleccione una opción pulsando Seleccionar o la tecla de dirección.", //$NON-NLS-1$
        "Sélectionnez une option en appuyant sur la touche de sélection ou la touche de navigation.", //$NON-NLS-1$
        "Seleziona un'opzione premendo Seleziona o il tasto di navigazione." //$NON-NLS-1$
    };

    /** Beatbox intro labels. */
    private static String[] beatboxIntroLabels = {
        "Beatbox is used for playing different beats for common music styles", //$NON-NLS-1$
        "Mit der Beatbox können Beats für unterschiedliche Musikstile gespielt werden.", //$NON-NLS-1$
        "La caja de ritmos se utiliza para reproducir diferentes ritmos de estilos musicales habituales", //$NON-NLS-1$
        "La boîte à rythmes reproduit les différents rythmes des styles de musique ordinaires", //$NON-NLS-1$
        "La funzione Beat box consente di riprodurre diversi ritmi per comuni stili musicali" //$NON-NLS-1$
    };

    /** Beatbox controls labels. */
    private static String[] beatboxControlsLabels = {
        "Navigate up/down to select option and left/right to change value. Available options are beat and rate.", //$NON-NLS-1$
        "Navigationstaste oben/unten zum Auswählen einer Option, links/rechts zum Ändern des Werts. Verfügbar sind die Optionen 'Takt' und 'Tempo'.", //$NON-NLS-1$
        "Desplácese arriba y abajo para seleccionar una opción y a izquierda/derecha para cambiar el valor. Las opciones disponibles son el ritmo y la velocidad.", //$NON-NLS-1$
        "Déplacez-vous vers le haut/bas pour sélectionner une option et vers la gauche/droite pour modifier la valeur. Les options disponibles sont les rythmes et la vitesse.", //$NON-NLS-1$
        "Spostarsi in alto o in basso per selezionare un'opzione e a sinistra o a destra per modificarne il valore. Le opzioni disponibili sono Ritmo e Velocità." //$NON-NLS-1$
    };

    /** Beatbox start labels. */
    private static String[] beatboxStartLabels = {
        "Start and stop the beatbox by pressing Start/Stop", //$NON-NLS-1$
        "Die Beatbox wird mit der Taste 'Start/Stopp' gestartet bzw. gestoppt.", //$NON-NLS-1$
        "Inicie y detenga la caja de ritmos pulsando Iniciar/Parar", //$NON-NLS-1$
        "Démarrez et arrêtez la boîte à rythmes en appuyant sur Démarrer/Arrêter", //$NON-NLS-1$
        "Per avviare e interrompere la funzione Beat box, premere Avvia/Interrompi" //$NON-NLS-1$
    };

    /** Beatbox download labels. */
    private static String[] beatboxDownloadLabels = {
        "Additional beats can be downloaded for each music style in the beatbox manager", //$NON-NLS-1$
        "Für die verschiedenen Musikstile können zusätzliche Beats in den Beatbox-Manager geladen werden.", //$NON-NLS-1$
        "Se pueden descargar más ritmos para cada estilo musical en el gestor de caja de ritmos", //$NON-NLS-1$
        "Vous pouvez télécharger d'autres rythmes pour chaque style de musique dans le gestionnaire de la boîte à rythmes", //$NON-NLS-1$
        "Per ciascuno stile musicale è possibile scaricare altri ritmi in Gestione ritmi" //$NON-NLS-1$
    };

    /** Metronome intro labels. */
    private static String[] metronomeIntroLabels = {
        "Metronome is used for keeping a correct beat and rate.", //$NON-NLS-1$
        "Metronom' gibt Takt und Tempo vor.", //$NON-NLS-1$
        "La opción Metrónomo se utiliza para mantener un compás y un tempo correctos.", //$NON-NLS-1$
        "Le Métronome permet de conserver le rythme et la vitesse corrects.", //$NON-NLS-1$
        "La funzione Metronomo consente di mantenere ritmo e velocità corretti." //$NON-NLS-1$
    };

    /** Metronome beat labels. */
    private static String[] metronomeBeatLabels = {
        "The beat can be changed between 2/4, 3/4 and 4/4 and the rate may be changed from 80 to 160 beats per minute.", //$NON-NLS-1$
        "Verfügbar sind die Takte 2/4, 3/4 und 4/4, das Tempo kann auf 80-160 Schläge pro Minute eingestellt werden.", //$NON-NLS-1$
        "El compás puede cambiarse entre 2x4, 3x4 y 4x4 y el tempo entre 80 y 160 pulsaciones por minuto.", //$NON-NLS-1$
        "Le rythme peut être 2/4, 3/4 et 4/4 tandis que la vitesse peut être comprise entre 80 et 160 battements par minute.", //$NON-NLS-1$
        "Il tempo può essere impostato su 2/4, 3/4 e 4/4 e la velocità può variare da 80 a 160 battute al minuto." //$NON-NLS-1$
    };

    /** Metronome controls labels. */
    private static String[] metronomeControlsLabels = {
        "Navigate up/down to select option and left/right to change its value. Available options are beat and rate.", //$NON-NLS-1$
        "Nach oben/unten navigieren, um eine Option zu wählen und nach links/rechts navigieren, um ihren Wert zu ändern. Verfügbare Optionen: Takt und Tempo.", //$NON-NLS-1$
        "Desplácese arriba y abajo para seleccionar una opción y a izquierda/derecha para cambiar el valor. Las opciones disponibles son el ritmo y la velocidad.", //$NON-NLS-1$
        "Navigue vers le haut/bas pour sélectionner une option et vers la gauche/droite pour modifier sa valeur. Les options disponibles sont le métronome et le rythme.", //$NON-NLS-1$
        "Per selezionare un'opzione, spostati verso l'alto/il basso e verso sinistra/destra per modificarne il valore. Le opzioni disponibili sono Battuta e Velocità." //$NON-NLS-1$
    };

    /** Metronome start labels. */
    private static String[] metronomeStartLabels = {
        "Start and stop the metronome by pressing Start/Stop.", //$NON-NLS-1$
        "Drück die Taste 'Start/Stopp' oder die Navigationstaste, um das Metronom zu starten bzw. zu stoppen.", //$NON-NLS-1$
        "Pulsa Iniciar/Detener o la tecla de dirección para iniciar o detener el metrónomo.", //$NON-NLS-1$
        "Démarre et arrête le métronome en appuyant sur Démarrer/Arrêter ou sur la touche de navigation.", //$NON-NLS-1$
        "Per avviare e interrompere la funzione Metronomo, premi Avvia/Interrompi o il tasto di navigazione." //$NON-NLS-1$
    };

    /** Guitar intro labels. */
    private static String[] guitarIntroLabels = {
        "Guitar is used for illustrating specific guitar chords by showing the correct finger positions and playing the correct sounds.", //$NON-NLS-1$
        "Die Gitarre zeigt die Fingerpositionen bestimmter Gitarrenakkorde und spielt die entsprechenden Töne.", //$NON-NLS-1$
        "La guitarra se utiliza para mostrar partituras de guitarra específicas; indica las posiciones correctas de los dedos y reproduce los sonidos correctos.", //$NON-NLS-1$
        "La guitare permet d'illustrer certains accords de la guitare en affichant la position correcte des doigts et en lisant les sons corrects.", //$NON-NLS-1$
        "La funzione Chitarra consente di illustrare specifici accordi di chitarra mostrando l'esatta posizione delle dita e riproducendo i suoni corretti." //$NON-NLS-1$
    };

    /** Guitar controls labels. */
    private static String[] guitarControlsLabels = {
        "Navigate up/down to select option and left/right to change its value. Available options are guitar style, chord and chord type.", //$NON-NLS-1$
        "Drück die Navigationstaste oben/unten, um eine Option zu wählen, und links/rechts, um deren Wert zu ändern. Verfügbare Optionen sind Gitarrenstil, Akkord und Akkordtyp.", //$NON-NLS-1$
        "Mueve la tecla de dirección arriba/abajo para seleccionar una opción y a la izquierda/derecha para cambiar su valor. Entre las opciones disponibles está el estilo de guitarra, el acorde y el tipo de acorde.", //$NON-NLS-1$
        "Déplace la touche de navigation vers le haut/bas pour sélectionner une option et vers la gauche/droite pour modifier sa valeur. Les options disponibles sont le style de guitare, l'accord et le type d'accord.", //$NON-NLS-1$
        "Sposta il tasto di navigazione in alto o in basso per selezionare un'opzione e a sinistra o a destra per modificarne il valore. Le opzioni disponibili sono Stile di chitarra, Accordo e Tipo di accordo." //$NON-NLS-1$
    };

    /** Guitar play labels. */
    private static String[] guitarPlayLabels = {
        "Play the selected chord by pressing Play.", //$NON-NLS-1$
        "Spiel den ausgewählten Akkord, indem du 'Spielen' oder die Navigationstaste drückst", //$NON-NLS-1$
        "Para reproducir el acorde seleccionado, pulsa Reproducir o la tecla de dirección.", //$NON-NLS-1$
        "Reproduit l'accord sélectionné en appuyant sur Lecture ou sur la touche de navigation", //$NON-NLS-1$
        "Per riprodurre l'accordo selezionato, premi Riproduci o il tasto di navigazione" //$NON-NLS-1$
    };

    /** Guitar styles labels. */
    private static String[] guitarStylesLabels = {
        "Additional guitar styles may be downloaded in the guitar manager.", //$NON-NLS-1$
        "Zusätzliche Gitarrenstile können in den Gitarren-Manager geladen werden.", //$NON-NLS-1$
        "Pueden descargarse más estilos de guitarra al administrador de guitarra.", //$NON-NLS-1$
        "D'autres styles de guitare peuvent être téléchargés dans le gestionnaire de guitares.", //$NON-NLS-1$
        "È possibile scaricare altri stili di chitarra in Gestione chitarra." //$NON-NLS-1$
    };

    /** Keyboard intro labels. */
    private static String[] keyboardIntroLabels = {
        "Keyboard can be used in two ways, either for listening to specific notes or by illustrating piano chords by showing the key setting and playing the corresponding sound.", //$NON-NLS-1$
        "Mit dem Keyboard kannst du einzelne Noten anhören oder Klavierakkorde darstellen lassen, indem die richtigen Fingerpositionen gezeigt und die richtigen Töne gespielt werden.", //$NON-NLS-1$
        "El teclado puede utilizarse de dos manera: para escuchar notas específicas o para enseñar notas de piano mostrando la posición correcta de los dedos y reproduciendo los sonidos correctos.", //$NON-NLS-1$
        "Le clavier peut être utilisé de deux manières, soit pour écouter certaines notes, soit pour illustrer les cordes du piano en montrant la position correcte des doigts et en jouant les sons corrects.", //$NON-NLS-1$
        "La funzione Tastiera può essere utilizzata in due modi: per ascoltare determinate note o per illustrare gli accordi di un pianoforte mostrando l'esatta posizione delle dita e riproducendo i suoni corrispondenti." //$NON-NLS-1$
    };

    /** Keyboard controls labels. */
    private static String[] keyboardControlsLabels = {
        "Navigate up/down to select option and left/right to change its value. Available options are play mode, chord and chord type. ", //$NON-NLS-1$
        "Drück die Navigationstaste oben/unten, um eine Option zu wählen, und links/rechts, um deren Wert zu ändern. Verfügbare Optionen sind Abspielmodus, Akkord und Akkordtyp.", //$NON-NLS-1$
        "Mueve la tecla de dirección arriba/abajo para seleccionar una opción y a la izquierda/derecha para cambiar su valor. Entre las opciones disponibles está el modo de reproducción, el acorde y el tipo de acorde.", //$NON-NLS-1$
        "Déplace la touche de navigation vers le haut/bas pour sélectionner une option et vers la gauche/droite pour modifier sa valeur. Les options disponibles sont le mode de lecture, l'accord et le type d'accord.", //$NON-NLS-1$
        "Sposta il tasto di navigazione in alto o in basso per selezionare un'opzione e a sinistra o a destra per modificarne il valore. Le opzioni disponibili sono Modalità di riproduzione, Accordo e Tipo di accordo." //$NON-NLS-1$
    };

    /** Keyboard play labels. */
    private static String[] keyboardPlayLabels = {
        "Play the selected note or chord by pressing Play.", //$NON-NLS-1$
        "Spiel die ausgewählte Note bzw. den Akkord, indem du 'Spielen' oder die Navigationstaste drückst", //$NON-NLS-1$
        "Para tocar la nota o acorde seleccionado pulsa Reproducir o la tecla de dirección.", //$NON-NLS-1$
        "Joue la note ou l'accord sélectionné en appuyant sur la touche Lecture ou sur la touche de navigation.", //$NON-NLS-1$
        "Per riprodurre la nota o l'accordo selezionato, premi Riproduci o il tasto di navigazione." //$NON-NLS-1$
    };

    /** Guitar manager labels. */
    private static String[] guitarManagerLabels = {
        "Manage guitars is used to download additional guitar styles for the guitar or remove styles to free available memory.", //$NON-NLS-1$
        "'Gitarren verwalten' dient dem Herunterladen zusätzlicher Gitarrenstile für die Gitarre und dem Löschen vorhandener Stile, um Speicher freizugeben.", //$NON-NLS-1$
        "La opción Administrar guitarras se utiliza para descargar más estilos para la guitarra o quitar estilos para liberar espacio en la memoria.", //$NON-NLS-1$
        "Gérer les guitares permet de télécharger des styles de guitare supplémentaires pour la guitare ou de supprimer des styles afin de libérer de la mémoire.", //$NON-NLS-1$
        "Gestione chitarre consente di scaricare altri stili di chitarra o di rimuoverne alcuni esistenti per liberare memoria." //$NON-NLS-1$
    };

    /** Guitar manager controls labels. */
    private static String[] guitarManagerControlsLabels = {
        "Navigate up/down to select the guitar style you want to install or remove. ", //$NON-NLS-1$
        "Wähl mit der Navigationstaste den zu installierenden oder zu löschenden Gitarrenstil aus.", //$NON-NLS-1$
        "Mueve la tecla de dirección para seleccionar el estilo de guitarra que quieres instalar o quitar.", //$NON-NLS-1$
        "Déplace la touche de navigation pour sélectionner le style de guitare à installer ou à supprimer.", //$NON-NLS-1$
        "Sposta il tasto di navigazione per selezionare lo stile di chitarra da installare o rimuovere." //$NON-NLS-1$
    };

    /** Guitar manager action labels. */
    private static String[] guitarManagerActionLabels = {
        "Press Download/Remove to begin downloading or remove the selected guitar style.", //$NON-NLS-1$
        "Drück die Navigationstaste, um Download oder Deinstallation des ausgewählten Gitarrenstils zu starten.", //$NON-NLS-1$
        "Pulsa la tecla de dirección para comenzar a descargar o desinstalar el estilo de guitarra seleccionado.", //$NON-NLS-1$
        "Appuie sur la touche de navigation pour lancer le télécharger ou désinstaller le style de guitare sélectionné.", //$NON-NLS-1$
        "Premi il tasto di navigazione per scaricare o disinstallare lo stile di chitarra selezionato." //$NON-NLS-1$
    };

    /** Beatbox manager intro labels. */
    private static String[] beatboxManagerIntroLabels = {
        "Manage beatbox is used to download additional beats for the beatbox or remove beats to free memory space.", //$NON-NLS-1$
        "Mit 'Beatbox verwalten' werden neue Beats in die Beatbox geladen oder vorhandene gelöscht, um Speicher freizugeben.", //$NON-NLS-1$
        "La gestión de caja de ritmos se utiliza para descargar más ritmos o eliminarlos para liberar espacio de memoria.", //$NON-NLS-1$
        "Gérer la boîte à rythmes sert à télécharger d'autres rythmes dans la boîte ou à en supprimer pour libérer de l'espace mémoire.", //$NON-NLS-1$
        "Gestione beat box consente di scaricare altri ritmi per la funzione Beat box o di rimuoverne alcuni esistenti per liberare memoria" //$NON-NLS-1$
    };

    /** Beatbox manager controls labels. */
    private static String[] beatboxManagerControlsLabels = {
        "Navigate up/down to select the beat you want to install or remove", //$NON-NLS-1$
        "Navigationstaste oben/unten zum Auswählen des Beats, der installiert oder gelöscht werden soll.", //$NON-NLS-1$
        "Desplácese arriba/abajo para seleccionar el ritmo que desee instalar o quitar", //$NON-NLS-1$
        "Déplacez-vous vers le haut/bas pour sélectionner le rythme à installer ou à supprimer.", //$NON-NLS-1$
        "Spostarsi verso l'alto/il basso per selezionare il ritmo da installare o rimuovere" //$NON-NLS-1$
    };

    /** Beatbox manager action labels. */
    private static String[] beatboxManagerActionLabels = {
        "Press Download/Remove to begin downloading or remove the selected beat", //$NON-NLS-1$
        "Drück 'Download' oder 'Entfernen', um den ausgewählten Beat herunterzuladen oder zu entfernen", //$NON-NLS-1$
        "Pulse Descargar/Quitar para iniciar la descarga o quitar el ritmo seleccionado", //$NON-NLS-1$
        "Appuyez sur Télécharger/Supprimer pour commencer à télécharger ou à supprimer le rythme sélectionné.", //$NON-NLS-1$
        "Premere Scarica/Rimuovi per iniziare a scaricare o rimuovere il ritmo selezionato" //$NON-NLS-1$
    };

    /** Motion sensor help labels. */
    private static String[] motionSensorHelpLabels = {
        "Motion sensor lets you play instruments live by moving or swinging the phone in different directions.", //$NON-NLS-1$
        "Mit dem Bewegungssensor können Instrumente live gespielt werden, indem du das Telefon in unterschiedliche Richtungen bewegst oder schwenkst.", //$NON-NLS-1$
        "El sensor de movimiento le permite tocar instrumentos en directo moviendo o inclinando el teléfono en distintas direcciones.", //$NON-NLS-1$
        "Le détecteur de mouvement permet de jouer des instruments en déplaçant ou en pivotant le téléphone dans différentes directions.", //$NON-NLS-1$
        "Il sensore di movimento consente di suonare gli strumenti dal vivo muovendo o inclinando il telefono in diverse direzioni" //$NON-NLS-1$
    };

    /** Drums key help labels. */
    private static String[] drumsRollHelpLabels = {
        "You may also press 2, 8, 4 and 6 to play the up, down, left and right drum banks.", //$NON-NLS-1$
        "Du kannst auch 2, 8, 4 und 6 drücken, um den oberen, unteren, linken und rechten Drum-Satz zu spielen.", //$NON-NLS-1$
        "También puede pulsar 2, 8, 4 y 6 para reproducir los redobles de tambor de derecha, izquierda, arriba y abajo.", //$NON-NLS-1$
        "Vous pouvez aussi appuyer sur 2, 8, 4 et 6 pour jouer les banques de tambour supérieure, inférieure, gauche et droite.", //$NON-NLS-1$
        "È anche possibile premere 2, 8, 4 e 6 per suonare le serie di tamburi alto, basso, sinistra e destra." //$NON-NLS-1$
    };

    /** Hit areas help labels. */
    private static String[] hitAreasLabels = {
        "Hit areas are represented by instrument banks that react to up, down, left and right hit movements.", //$NON-NLS-1$
        "Schlagbereiche werden durch Instrumenten-bänke repräsentiert, die auf Schlag-bewegungen nach oben, unten, rechts und links reagieren.", //$NON-NLS-1$
        "Las zonas están representadas por bancos de instrumentos que responden a los movimientos de pulsación hacia arriba, abajo, izquierda y derecha.", //$NON-NLS-1$
        "Les zones ciblées sont représentées par des banques d'instrument qui réagissent aux mouvements vers le haut, le bas, la gauche et la droite.", //$NON-NLS-1$
        "Le aree da selezionare sono rappresentate da banche di strumenti che rispondono agli spostamenti verso l'alto, il basso, a destra e a sinistra." //$NON-NLS-1$
    };

    /** Assign help labels. */
    private static String[] assignHelpLabels = {
        "Move the navigation key to focus on the different instrument banks and press Assign or the navigation key to display a list of available instruments that can be assigned.", //$NON-NLS-1$
        "Bewege die Markierung mit der Navigationstaste auf verschiedene Instrumentenbänke und wähle 'Zuordnen', oder wähle mit der Navigationstaste einen Eintrag aus der Liste der verfügbaren Instrumente, die zugeordnet werden können.", //$NON-NLS-1$
        "Mueva la tecla de dirección para señalar los diferentes bancos de instrumentos y pulse Asignar o la tecla de dirección para ver la lista de los instrumentos disponibles que se pueden asignar.", //$NON-NLS-1$
        "Déplace la touche de navigation pour mettre en surbrillance les différentes banques d'instrument et appuie sur Affecter ou la touche de navigation pour afficher la liste des instruments disponibles qui peuvent être affectés.", //$NON-NLS-1$
        "Sposta il tasto di navigazione per evidenziare le varie banche di strumenti e premi Assegna oppure il tasto di navigazione per visualizzare un elenco degli strumenti disponibili che possono essere assegnati." //$NON-NLS-1$
    };

    /** Instrument list help labels. */
    private static String[] instrumentListLabels = {
        "In the instrument list, focus the instrument of your choice by navigating up/down and assign it by pressing Select or the navigation key.", //$NON-NLS-1$
        "Markiere das gewünschte Instrument durch Navigation nach oben/unten in der Liste der Instrumente und ordne es einer Instrumenten-bank zu, indem du 'Zuordnen' wählst oder die Navigations-taste drückst.", //$NON-NLS-1$
        "En la lista de instrumentos, señale el instrumento que desee desplazándose hacia arriba o hacia abajo y asígnelo pulsando Seleccionar o la tecla de dirección.", //$NON-NLS-1$
        "Dans la liste des instruments, mets en surbrillance celui de ton choix en naviguant vers le haut/bas et en l'affectant en appuyant sur Sélectionner ou sur la touche de navigation.", //$NON-NLS-1$
        "Nell'elenco seleziona lo strumento desiderato, spostandoti verso l'alto o verso il basso. Per assegnarlo premi Seleziona oppure il tasto di navigazione." //$NON-NLS-1$
    };

    /** Tuner intro help labels. */
    private static String[] tunerIntroLabels = {
        "The guitar tuner is used for tuning a guitar in the standard tuning by using the phone microphone.", //$NON-NLS-1$
        "Mit dem Gitarrenstimmgerät kann eine Gitarre gestimmt werden. Dabei wird das Mikrofon des Telefons verwendet.", //$NON-NLS-1$
        "El afinador de guitarra se utiliza para afinar una guitarra con el afinado estándar utilizando el micrófono del teléfono.", //$NON-NLS-1$
        "L'accordeur de guitare est utilisé pour accorder une guitare selon les réglages standard en utilisant le micro du téléphone.", //$NON-NLS-1$
        "L'accordatore di chitarra viene utilizzato per accordare una chitarra secondo la modalità standard utilizzando il microfono del telefono" //$NON-NLS-1$
    };

    /** Tuner string help labels. */
    private static String[] tunerStringLabels = {
        "Select which string to tune by using the left/right navigation keys.", //$NON-NLS-1$
        "Wählen Sie mit den Navigationstasten Links/Rechts die Saite aus, die gestimmt werden soll.", //$NON-NLS-1$
        "Selecciona qué cuerda afinar mediante las teclas de dirección izquierda/derecha.", //$NON-NLS-1$
        "Sélectionne quelle corde pour accorder en utilisant les touches de navigation gauche/droite.", //$NON-NLS-1$
        "Seleziona la corda da accordare utilizzando i tasti di navigazione sinistro/destro." //$NON-NLS-1$
    };

    /** Tuner indicator help labels. */
    private static String[] tunerIndicatorLabels = {
        "An indicator light will show how well the string is tuned.", //$NON-NLS-1$
        "Ein Leuchtensymbol in der Anzeige signalisiert, wie gut die Saite gestimmt ist.", //$NON-NLS-1$
        "Una luz indicadora mostrará la eficacia del afinado de la cuerda.", //$NON-NLS-1$
        "Un voyant lumineux indique si la corde est bien accordée.", //$NON-NLS-1$
        "Un indicatore luminoso indicherà il livello di accordatura della corda." //$NON-NLS-1$
    };

    /** Tuner direction help labels. */
    private static String[] tunerDirectionLabels = {
        "If the light is on the left side, it is tuned too low, and if it is on the right side, it is tuned too high.", //$NON-NLS-1$
        "Wenn sich das Lichtsymbol auf der linken Seite befindet, ist die Stimmung zu tief. Wenn sich das Symbol auf der rechten Seite befindet, ist die Stimmung zu hoch.", //$NON-NLS-1$
        "Si la luz está en la parte izquierda, el sonido de la cuerda será demasiado grave, y si se encuentra en la parte derecha, será demasiado agudo.", //$NON-NLS-1$
        "Si la lumière est allumée du côté gauche, elle est accordée trop bas, et si la lumière est allumée du côté droit, elle est allumée trop haut.", //$NON-NLS-1$
        "Se l'indicatore si accende sul lato sinistro, la corda è accordata troppo bassa, se si accende sul lato destro, è accordata troppo alta." //$NON-NLS-1$
    };

    /** Tuner correct help labels. */
    private static String[] tunerCorrectLabels = {
        "When the string is correctly tuned the indicator will be green and be situated in the center.", //$NON-NLS-1$
        "Wenn die Saite richtig gestimmt ist, leuchtet das Anzeigesymbol grün und befindet sich in der Mitte.", //$NON-NLS-1$
        "Cuando la cuerda se afina correctamente, el indicador será verde y aparecerá en el centro.", //$NON-NLS-1$
        "Lorsque la corde est correctement accordée, le témoin s'allume en vert et se trouve au centre.", //$NON-NLS-1$
        "Quando la corda è accordata correttamente, l'indicatore diventerà verde e si troverà al centro." //$NON-NLS-1$
    };

    /** Beat detector intro labels. */
    private static String[] beatDetectorIntroLabels = {
        "The beat detector is used for detecting which bpm a song has.", //$NON-NLS-1$
        "Mit dem Beat-Detektor lässt sich die bpm-Rate eines Titels ermitteln.", //$NON-NLS-1$
        "El detector de ritmos se utiliza para detectar qué ritmos o pulsos por minuto (ppm) tiene una canción.", //$NON-NLS-1$
        "Le détecteur de battement est utilisé pour détecter le bpm d'un morceau.", //$NON-NLS-1$
        "Il rilevatore di battute viene utilizzato per rilevare il valore bpm di un brano." //$NON-NLS-1$
    };

    /** Beat detector start labels. */
    private static String[] beatDetectorStartLabels = {
        "To use it press the Start soft-key and swing the phone up and down in a steady beat.", //$NON-NLS-1$
        "Bedienung: Drücken Sie den Softkay \"Start\" und schwingen Sie das Telefon in gleichmäßigem Rhythmus auf und ab.", //$NON-NLS-1$
        "Para utilizarlo, pulse la tecla de selección Iniciar y suba y baje el teléfono a un ritmo estable.", //$NON-NLS-1$
        "Pour l'utiliser, appuie sur la touche de sélection Démarrer et balance le téléphone vers le haut et le bas à un rythme régulier.", //$NON-NLS-1$
        "Per utilizzarlo premi il tasto di selezione Inizia e muovi il telefono in alto e in basso con un ritmo costante." //$NON-NLS-1$
    };

    /** Beat detector averaging labels. */
    private static String[] beatDetectorAverageLabels = {
        "The beat detector will display the bpm since you pressed Start, and an average bpm of the last 10 beats.", //$NON-NLS-1$
        "Der Beat-Detektor zeigt die bpm-Rate seit dem Drücken der Taste \"Start\" an. Außerdem wird die durchschnittliche bpm-Rate der letzten 10 Beats angezeigt.", //$NON-NLS-1$
        "El detector de ritmos mostrará los ppm desde que pulsas Iniciar y un promedio de los ppm de los 10 últimos ritmos.", //$NON-NLS-1$
        "Le détecteur de battement affiche le bpm depuis que tu as appuyé sur Démarrer, ainsi qu'un bpm moyen des 10 derniers battements.", //$NON-NLS-1$
        "Il rilevatore di battute visualizzerà il valore bpm dal momento in cui è stato premuto Inizia e la media del bpm delle ultime 10 battute." //$NON-NLS-1$
    };

    /** Beat detector tap labels. */
    private static String[] beatDetectorTapLabels = {
        "To use it press the Start soft-key and then press the 2 key in a steady beat.", //$NON-NLS-1$
        "Bedienung: Drücken Sie den Softkey \"Start\" und dann in gleichmäßigem Rhythmus die Taste 2.", //$NON-NLS-1$
        "Para utilizarlo, pulse la tecla de selección Iniciar y pulse la tecla 2 a un ritmo estable.", //$NON-NLS-1$
        "Pour l'utiliser, appuie sur la touche de sélection Démarrer, puis sur la touche 2 à un rythme régulier.", //$NON-NLS-1$
        "Per utilizzarlo premi il tasto di selezione Inizia, quindi premi il tasto 2 con un ritmo costante." //$NON-NLS-1$
    };

    /** Beat detector key press labels. */
    private static String[] beatDetectorKeyLabels = {
        "The beat can also be detected by tapping 2 on the keypad.", //$NON-NLS-1$
        "Der Beat lässt sich auch mit der Taste 2 auf dem Tastenfeld ermitteln.", //$NON-NLS-1$
        "El ritmo también se puede detectar si pulsa 2 en el teclado.", //$NON-NLS-1$
        "Le battement peut également être détecté en tapant 2 sur le clavier.", //$NON-NLS-1$
        "È anche possibile rilevare il ritmo premendo 2 sulla tastiera." //$NON-NLS-1$
    };

    /** Favourite introduction help labels. */
    private static String[] favouriteIntroLabels = {
        "Favourite chords can be assigned as keyboard shortcuts by pressing a numerical key for a short period.", //$NON-NLS-1$
        "Lieblingsakkorde können Direktzugriffstasten zugeordnet und durch kurzes Drücken der Zifferntasten abgespielt werden.", //$NON-NLS-1$
        "Las partituras favoritas se pueden asignar como accesos directos de teclado pulsando brevemente una tecla numérica.", //$NON-NLS-1$
        "Vous pouvez affecter vos accords favoris à des raccourcis clavier en appuyant brièvement sur une touche numérique.", //$NON-NLS-1$
        "È possibile assegnare gli accordi preferiti ai tasti di scelta rapida premendo per alcuni istanti un tasto numerico." //$NON-NLS-1$
    };

    /** Favourite play help labels. */
    private static String[] favouritePlayLabels = {
        "Play favourite chords by pressing the key for which they were stored", //$NON-NLS-1$
        "Spiel Lieblingsakkorde, indem du die Direktzugriffstasten drückst, denen sie zugeordnet wurden", //$NON-NLS-1$
        "Reproduzca sus partituras favoritas pulsando la tecla en la que se hayan almacenado", //$NON-NLS-1$
        "Ecoutez vos accords favoris en appuyant sur la touche sous laquelle ils sont mémorisés.", //$NON-NLS-1$
        "Riprodurre gli accordi preferiti premendo il tasto per il quale sono stati memorizzati" //$NON-NLS-1$
    };

    /** Error labels. */
    public static final String[] errorLabels = {
        "Error", //$NON-NLS-1$
        "Fehler", //$NON-NLS-1$
        "Error", //$NON-NLS-1$
        "Erreur", //$NON-NLS-1$
        "Errore"  //$NON-NLS-1$
    };

    /** Connection lost labels. */
    public static final String[] connectionLostLabels = {
        "Connection lost", //$NON-NLS-1$
        "Verbindung unterbrochen", //$NON-NLS-1$
        "Conexión perdida", //$NON-NLS-1$
        "Connexion perdue", //$NON-NLS-1$
        "Connessione persa"  //$NON-NLS-1$
    };

    /** Connection failed labels. */
    public static final String[] connectionFailedLabels = {
        "Cannot establish connection", //$NON-NLS-1$
        "Verbindung kann nicht hergestellt werden", //$NON-NLS-1$
        "No se puede establecer la conexión", //$NON-NLS-1$
        "Impossible d'établir la connexion", //$NON-NLS-1$
        "Impossibile stabilire una connessione" //$NON-NLS-1$
    };

    /** Download file system full labels. */
    public static final String[] downloadFullLabels = {
        "Cannot download: File system full", //$NON-NLS-1$
        "Download nicht möglich: Dateisystem voll", //$NON-NLS-1$
        "No se puede descargar: el sistema de archivos está lleno", //$NON-NLS-1$
        "Impossible de télécharger : système de fichiers plein", //$NON-NLS-1$
        "Impossibile eseguire il download: file system pieno" //$NON-NLS-1$
    };

    /** Confirm remove labels. */
    public static final String[] removeConfirmLabels = {
        "Remove selected item? ", //$NON-NLS-1$
        "Ausgewähltes Objekt entfernen?", //$NON-NLS-1$
        "¿Eliminar elemento seleccionado?", //$NON-NLS-1$
        "Supprimer l'élément sélectionné ?", //$NON-NLS-1$
        "Rimuovere l'elemento selezionato?" //$NON-NLS-1$
    };

    /** Confirm download labels. */
    public static final String[] downloadConfirmLabels = {
        "Download selected item? ", //$NON-NLS-1$
        "Ausgewähltes Objekt herunterladen?", //$NON-NLS-1$
        "¿Descargar elemento seleccionado?", //$NON-NLS-1$
        "Télécharger l'élément sélectionné ?", //$NON-NLS-1$
        "Scaricare l'elemento selezionato?" //$NON-NLS-1$
    };

    /** Wait labels. */
    public static final String[] pleaseWaitLabels = {
        "Please wait...", //$NON-NLS-1$
        "Bitte warten...", //$NON-NLS-1$
        "Esperar...", //$NON-NLS-1$
        "Patiente...", //$NON-NLS-1$
        "Attendere..."  //$NON-NLS-1$
    };

    /** Loading labels. */
    private static String[] loadingLabels = {
        "Loading…", //$NON-NLS-1$
        "Laden...", //$NON-NLS-1$
        "Cargando...", //$NON-NLS-1$
        "Chargement en cours...", //$NON-NLS-1$
        "Caricamento in corso…"  //$NON-NLS-1$
    };

    /** Downloading labels. */
    public static final String[] downloadingLabels = {
        "Downloading", //$NON-NLS-1$
        "Herunterladen...", //$NON-NLS-1$
        "Descargando", //$NON-NLS-1$
        "Téléchargement", //$NON-NLS-1$
        "Download in corso"  //$NON-NLS-1$
    };

    /** Removing labels. */
    public static final String[] removingLabels = {
        "Removing", //$NON-NLS-1$
        "Entfernen…", //$NON-NLS-1$
        "Eliminando", //$NON-NLS-1$
        "Suppression en cours", //$NON-NLS-1$
        "Rimozione in corso"  //$NON-NLS-1$
    };

    /** Uninstalling labels. */
    private static String[] uninstallingLabels = {
        "Uninstalling", //$NON-NLS-1$
        "Deinstallieren...", //$NON-NLS-1$
        "Desinstalando", //$NON-NLS-1$
        "Désinstallation", //$NON-NLS-1$
        "Disinstallazione in corso"  //$NON-NLS-1$
    };

    /** Guitar removal error labels. */
    public static final String[] guitarRemoveErrorLabels = {
        "Guitar style cannot be removed", //$NON-NLS-1$
        "Gitarrenstil konnte nicht entfernt werden", //$NON-NLS-1$
        "El estilo de guitarra no se puede eliminar", //$NON-NLS-1$
        "Impossible de supprimer le style de guitare", //$NON-NLS-1$
        "Impossibile rimuovere lo stile di chitarra" //$NON-NLS-1$
    };

    /** Beat removal error labels. */
    public static final String[] beatRemoveErrorLabels = {
        "This beat cannot be removed", //$NON-NLS-1$
        "Dieser Beat kann nicht gelöscht werden", //$NON-NLS-1$
        "Este ritmo no se puede eliminar", //$NON-NLS-1$
        "Ce rythme ne peut pas être supprimé.", //$NON-NLS-1$
        "Impossibile rimuovere il ritmo" //$NON-NLS-1$
    };

    /** Download completed labels. */
    public static final String[] downloadCompletedLabels = {
        "Download completed", //$NON-NLS-1$
        "Download abgeschlossen", //$NON-NLS-1$
        "Descarga finalizada", //$NON-NLS-1$
        "Téléchargement terminé", //$NON-NLS-1$
        "Download completato"  //$NON-NLS-1$
    };

    /** Acoustic grand piano labels. */
    private static String[] acousticGrandPianoLabels = {
        "Acoustic Grand Piano", //$NON-NLS-1$
        "Flügel, akustisch", //$NON-NLS-1$
        "Acoustic grand piano", //$NON-NLS-1$
        "Grand piano acoustique", //$NON-NLS-1$
        "Gran piano acustico"  //$NON-NLS-1$
    };

    /** Bright acoustic piano labels. */
    private static String[] brightAcousticPianoLabels = {
        "Bright Acoustic Piano", //$NON-NLS-1$
        "Heller Flügelsound", //$NON-NLS-1$
        "Bright acoustic piano", //$NON-NLS-1$
        "Piano acoustique clair", //$NON-NLS-1$
        "Piano chiaro acustico"  //$NON-NLS-1$
    };

    /** Electric grand piano labels. */
    private static String[] electricGrandPianoLabels = {
        "Electric Grand Piano", //$NON-NLS-1$
        "E-Flügel", //$NON-NLS-1$
        "Electric grand piano", //$NON-NLS-1$
        "Grand piano électrique", //$NON-NLS-1$
        "Gran piano elettrico"  //$NON-NLS-1$
    };

    /** Honky-tonk piano labels. */
    private static String[] honkyTonkPianoLabels = {
        "Honky-tonk Piano", //$NON-NLS-1$
        "Honky-Tonk-Piano", //$NON-NLS-1$
        "Honky-tonk piano", //$NON-NLS-1$
        "Piano Honky-tonk", //$NON-NLS-1$
        "Piano Honty-tonk"  //$NON-NLS-1$
    };

    /** Electric piano 1 labels. */
    private static String[] electricPiano1Labels = {
        "Electric Piano 1", //$NON-NLS-1$
        "E-Piano 1", //$NON-NLS-1$
        "Electric piano 1", //$NON-NLS-1$
        "Piano électrique 1", //$NON-NLS-1$
        "Piano elettrico 1"  //$NON-NLS-1$
    };

    /** Electric piano 2 labels. */
    private static String[] electricPiano2Labels = {
        "Electric Piano 2", //$NON-NLS-1$
        "E-Piano 2", //$NON-NLS-1$
        "Electric piano 2", //$NON-NLS-1$
        "Piano électrique 2", //$NON-NLS-1$
        "Piano elettrico 2"  //$NON-NLS-1$
    };

    /** Harpsichord labels. */
    private static String[] harpsichordLabels = {
        "Harpsichord", //$NON-NLS-1$
        "Cembalo", //$NON-NLS-1$
        "Harpsichord", //$NON-NLS-1$
        "Clavecin", //$NON-NLS-1$
        "Harpsichord"  //$NON-NLS-1$
    };

    /** Clavi labels. */
    private static String[] claviLabels = {
        "Clavi", //$NON-NLS-1$
        "Clavinet", //$NON-NLS-1$
        "Clavi", //$NON-NLS-1$
        "Clavicorde", //$NON-NLS-1$
        "Clavicembalo"  //$NON-NLS-1$
    };

    /** Celesta labels. */
    private static String[] celestaLabels = {
        "Celesta", //$NON-NLS-1$
        "Celesta", //$NON-NLS-1$
        "Celesta", //$NON-NLS-1$
        "Celesta", //$NON-NLS-1$
        "Celesta"  //$NON-NLS-1$
    };

    /** Glockenspiel labels. */
    private static String[] glockenspielLabels = {
        "Glockenspiel", //$NON-NLS-1$
        "Glockenspiel", //$NON-NLS-1$
        "Glockenspiel", //$NON-NLS-1$
        "Glockenspiel", //$NON-NLS-1$
        "Glockenspiel"  //$NON-NLS-1$
    };

    /** Music box labels. */
    private static String[] musicBoxLabels = {
        "Music Box", //$NON-NLS-1$
        "Musikbox", //$NON-NLS-1$
        "Music box", //$NON-NLS-1$
        "Boîte à musique", //$NON-NLS-1$
        "Music box"  //$NON-NLS-1$
    };

    /** Vibraphone labels. */
    private static String[] vibraphoneLabels = {
        "Vibraphone", //$NON-NLS-1$
        "Vibraphon", //$NON-NLS-1$
        "Vibraphone", //$NON-NLS-1$
        "Vibraphone", //$NON-NLS-1$
        "Vibrafono"  //$NON-NLS-1$
    };

    /** Marimba labels. */
    private static String[] marimbaLabels = {
        "Marimba", //$NON-NLS-1$
        "Marimba", //$NON-NLS-1$
        "Marimba", //$NON-NLS-1$
        "Marimba", //$NON-NLS-1$
        "Marimba"  //$NON-NLS-1$
    };

    /** Xylophone labels. */
    private static String[] xylophoneLabels = {
        "Xylophone", //$NON-NLS-1$
        "Xylophon", //$NON-NLS-1$
        "Xylophone", //$NON-NLS-1$
        "Xylophone", //$NON-NLS-1$
        "Xilofono"  //$NON-NLS-1$
    };

    /** Tubular bells labels. */
    private static String[] tubularBellsLabels = {
        "Tubular Bells", //$NON-NLS-1$
        "Röhrenglocken", //$NON-NLS-1$
        "Tubular bells", //$NON-NLS-1$
        "Cloches tubulaires", //$NON-NLS-1$
        "Campane tubolari"  //$NON-NLS-1$
    };

    /** Dulcimer labels. */
    private static String[] dulcimerLabels = {
        "Dulcimer", //$NON-NLS-1$
        "Laute", //$NON-NLS-1$
        "Dulcimer", //$NON-NLS-1$
        "Dulcimer", //$NON-NLS-1$
        "Dulcimer"  //$NON-NLS-1$
    };

    /** Draw bar organ labels. */
    private static String[] drawbarOrganLabels = {
        "Drawbar Organ", //$NON-NLS-1$
        "Hammondsound", //$NON-NLS-1$
        "Drawbar organ", //$NON-NLS-1$
        "Orgue hammond", //$NON-NLS-1$
        "Organetto"  //$NON-NLS-1$
    };

    /** Percussive organ labels. */
    private static String[] percussiveOrganLabels = {
        "Percussive Organ", //$NON-NLS-1$
        "Hammondsound, perkuss", //$NON-NLS-1$
        "Percussive organ", //$NON-NLS-1$
        "Orgue à percussion", //$NON-NLS-1$
        "Organo a percussione"  //$NON-NLS-1$
    };

    /** Rock organ labels. */
    private static String[] rockOrganLabels = {
        "Rock Organ", //$NON-NLS-1$
        "Hammondsound, verzerrt", //$NON-NLS-1$
        "Rock organ", //$NON-NLS-1$
        "Orgue rock", //$NON-NLS-1$
        "Organo rock"  //$NON-NLS-1$
    };

    /** Church organ labels. */
    private static String[] churchOrganLabels = {
        "Church Organ", //$NON-NLS-1$
        "Kirchenorgel", //$NON-NLS-1$
        "Church organ", //$NON-NLS-1$
        "Orgue d'église", //$NON-NLS-1$
        "Organo da chiesa"  //$NON-NLS-1$
    };

    /** Reed organ labels. */
    private static String[] reedOrganLabels = {
        "Reed Organ", //$NON-NLS-1$
        "Harmonium", //$NON-NLS-1$
        "Reed organ", //$NON-NLS-1$
        "Orgue à anches", //$NON-NLS-1$
        "Organo ad ancia"  //$NON-NLS-1$
    };

    /** Accordion labels. */
    private static String[] accordionLabels = {
        "Accordion", //$NON-NLS-1$
        "Akkordeon", //$NON-NLS-1$
        "Accordion", //$NON-NLS-1$
        "Accordéon", //$NON-NLS-1$
        "Fisarmonica"  //$NON-NLS-1$
    };

    /** Harmonica labels. */
    private static String[] harmonicaLabels = {
        "Harmonica", //$NON-NLS-1$
        "Mundharmonika", //$NON-NLS-1$
        "Harmonica", //$NON-NLS-1$
        "Harmonica", //$NON-NLS-1$
        "Armonica"  //$NON-NLS-1$
    };

    /** Tango accordion labels. */
    private static String[] tangoAccordionLabels = {
        "Tango Accordion", //$NON-NLS-1$
        "Musette-Akkordeon", //$NON-NLS-1$
        "Tango accordion", //$NON-NLS-1$
        "Bandonéon", //$NON-NLS-1$
        "Fisarmonica da tango"  //$NON-NLS-1$
    };

    /** Acoustic guitar nylon labels. */
    private static String[] acousticGuitarNylonLabels = {
        "Acoustic Guitar (nylon)", //$NON-NLS-1$
        "Akustische Gitarre, Nylon", //$NON-NLS-1$
        "Acoustic guitar (nylon)", //$NON-NLS-1$
        "Guitare acoustiq. (nylon)", //$NON-NLS-1$
        "Chitarra acustica (nylon)"  //$NON-NLS-1$
    };

    /** Acoustic guitar steel labels. */
    private static String[] acousticGuitarSteelLabels = {
        "Acoustic Guitar (steel)", //$NON-NLS-1$
        "Akustische Gitarre, Stahl", //$NON-NLS-1$
        "Acoustic guitar (steel)", //$NON-NLS-1$
        "Guitare acoustique (acier)", //$NON-NLS-1$
        "Chitarra acustica (acciaio)"  //$NON-NLS-1$
    };

    /** Electric guitar jazz labels. */
    private static String[] electricGuitarJazzLabels = {
        "Electric Guitar (jazz)", //$NON-NLS-1$
        "E-Gitarre, Jazz", //$NON-NLS-1$
        "Electric guitar (jazz)", //$NON-NLS-1$
        "Guitare électrique (jazz)", //$NON-NLS-1$
        "Chitarra elettrica (jazz)"  //$NON-NLS-1$
    };

    /** Electric guitar clean labels. */
    private static String[] electricGuitarCleanLabels = {
        "Electric Guitar (clean)", //$NON-NLS-1$
        "E-Gitarre, normal", //$NON-NLS-1$
        "Electric guitar (clean)", //$NON-NLS-1$
        "Guitare élect. (propre)", //$NON-NLS-1$
        "Chitarra elettrica (neutro)"  //$NON-NLS-1$
    };

    /** Electric guitar muted labels. */
    private static String[] electricGuitarMutedLabels = {
        "Electric Guitar (muted)", //$NON-NLS-1$
        "E-Gitarre, gedämpft", //$NON-NLS-1$
        "Electric guitar (muted)", //$NON-NLS-1$
        "Guitare élect. (fermée)", //$NON-NLS-1$
        "Chitarra elettr. (stoppata)"  //$NON-NLS-1$
    };

    /** Overdriven guitar labels. */
    private static String[] overdrivenGuitarLabels = {
        "Overdriven Guitar", //$NON-NLS-1$
        "Übersteuerte Gitarre", //$NON-NLS-1$
        "Overdriven guitar", //$NON-NLS-1$
        "Guitare avec saturation", //$NON-NLS-1$
        "Chitarra con overdrive"  //$NON-NLS-1$
    };

    /** Distortion guitar labels. */
    private static String[] distortionGuitarLabels = {
        "Distortion Guitar", //$NON-NLS-1$
        "Verzerrte Gitarre", //$NON-NLS-1$
        "Distortion guitar", //$NON-NLS-1$
        "Guitare avec distorsion", //$NON-NLS-1$
        "Chitarra distorta"  //$NON-NLS-1$
    };

    /** Guitar harmonics labels. */
    private static String[] guitarHarmonicsLabels = {
        "Guitar harmonics", //$NON-NLS-1$
        "Gitarre, Flageolet-Töne", //$NON-NLS-1$
        "Guitar harmonics", //$NON-NLS-1$
        "Harmoniques guitare", //$NON-NLS-1$
        "Chitarra armonica"  //$NON-NLS-1$
    };

    /** Acoustic bass labels. */
    private static String[] acousticBassLabels = {
        "Acoustic Bass", //$NON-NLS-1$
        "Kontrabass, gezupft", //$NON-NLS-1$
        "Acoustic bass", //$NON-NLS-1$
        "Basse acoustique", //$NON-NLS-1$
        "Basso acustico"  //$NON-NLS-1$
    };

    /** Electric bass finger labels. */
    private static String[] electricBassFingerLabels = {
        "Electric Bass (finger)", //$NON-NLS-1$
        "E-Bass, gezupft", //$NON-NLS-1$
        "Electric bass (finger)", //$NON-NLS-1$
        "Basse électrique (doigt)", //$NON-NLS-1$
        "Basso elettrico (pizzicato)"  //$NON-NLS-1$
    };

    /** Electric bass pick labels. */
    private static String[] electricBassPickLabels = {
        "Electric Bass (pick)", //$NON-NLS-1$
        "E-Bass, Plektrum", //$NON-NLS-1$
        "Electric bass (pick)", //$NON-NLS-1$
        "Basse électrique (gratter)", //$NON-NLS-1$
        "Basso elettrico (a plettro)"  //$NON-NLS-1$
    };

    /** Fretless bass labels. */
    private static String[] fretlessBassLabels = {
        "Fretless Bass", //$NON-NLS-1$
        "Bass, bundlos", //$NON-NLS-1$
        "Fretless bass", //$NON-NLS-1$
        "Basse sans frettes", //$NON-NLS-1$
        "Basso senza tasti"  //$NON-NLS-1$
    };

    /** Slap bass 1 labels. */
    private static String[] slapBass1Labels = {
        "Slap Bass 1", //$NON-NLS-1$
        "E-Bass mit Daumen 1", //$NON-NLS-1$
        "Slap bass 1", //$NON-NLS-1$
        "Basse slap 1", //$NON-NLS-1$
        "Basso sleppato 1"  //$NON-NLS-1$
    };

    /** Slap bass 2 labels. */
    private static String[] slapBass2Labels = {
        "Slap Bass 2", //$NON-NLS-1$
        "E-Bass mit Daumen 2", //$NON-NLS-1$
        "Slap bass 2", //$NON-NLS-1$
        "Basse slap 2", //$NON-NLS-1$
        "Basso sleppato 2"  //$NON-NLS-1$
    };

    /** Synth bass 1 labels. */
    private static String[] synthBass1Labels = {
        "Synth Bass 1", //$NON-NLS-1$
        "Sequenzerbass 1", //$NON-NLS-1$
        "Synth bass 1", //$NON-NLS-1$
        "Basse synthé 1", //$NON-NLS-1$
        "Basso sintetizzato 1"  //$NON-NLS-1$
    };

    /** Synth bass 2 labels. */
    private static String[] synthBass2Labels = {
        "Synth Bass 2", //$NON-NLS-1$
        "Sequenzerbass 2", //$NON-NLS-1$
        "Synth bass 2", //$NON-NLS-1$
        "Basse synthé 2", //$NON-NLS-1$
        "Basso sintetizzato 2"  //$NON-NLS-1$
    };

    /** Violin labels. */
    private static String[] violinLabels = {
        "Violin", //$NON-NLS-1$
        "Geige", //$NON-NLS-1$
        "Violin", //$NON-NLS-1$
        "Violon", //$NON-NLS-1$
        "Violino"  //$NON-NLS-1$
    };

    /** Viola labels. */
    private static String[] violaLabels = {
        "Viola", //$NON-NLS-1$
        "Bratsche", //$NON-NLS-1$
        "Viola", //$NON-NLS-1$
        "Alto", //$NON-NLS-1$
        "Viola"  //$NON-NLS-1$
    };

    /** Cello labels. */
    private static String[] celloLabels = {
        "Cello", //$NON-NLS-1$
        "Cello", //$NON-NLS-1$
        "Cello", //$NON-NLS-1$
        "Violoncelle", //$NON-NLS-1$
        "Violoncello"  //$NON-NLS-1$
    };

    /** Contrabass labels. */
    private static String[] contrabassLabels = {
        "Contrabass", //$NON-NLS-1$
        "Kontrabass, gestrichen", //$NON-NLS-1$
        "Contrabass", //$NON-NLS-1$
        "Contrebasse", //$NON-NLS-1$
        "Contrabbasso"  //$NON-NLS-1$
    };

    /** Tremolo strings labels. */
    private static String[] tremoloStringsLabels = {
        "Tremolo Strings", //$NON-NLS-1$
        "Streicher, tremolierend", //$NON-NLS-1$
        "Tremolo strings", //$NON-NLS-1$
        "Trémolo", //$NON-NLS-1$
        "Archi (effetto tremolo)"  //$NON-NLS-1$
    };

    /** Pizzicato strings labels. */
    private static String[] pizzicatoStringsLabels = {
        "Pizzicato Strings", //$NON-NLS-1$
        "Pizzicato-Streicher", //$NON-NLS-1$
        "Pizzicato strings", //$NON-NLS-1$
        "Pizzicato", //$NON-NLS-1$
        "Archi (effetto pizzicato)"  //$NON-NLS-1$
    };

    /** Orchestral harp labels. */
    private static String[] orchestralHarpLabels = {
        "Orchestral Harp", //$NON-NLS-1$
        "Harfe", //$NON-NLS-1$
        "Orchestral harp", //$NON-NLS-1$
        "Harpe d'orchestre", //$NON-NLS-1$
        "Arpa"  //$NON-NLS-1$
    };

    /** Timpani labels. */
    private static String[] timpaniLabels = {
        "Timpani", //$NON-NLS-1$
        "Pauken", //$NON-NLS-1$
        "Timpani", //$NON-NLS-1$
        "Timbales", //$NON-NLS-1$
        "Timpani"  //$NON-NLS-1$
    };

    /** String ensemble 1 labels. */
    private static String[] stringEnsemble1Labels = {
        "String Ensemble 1", //$NON-NLS-1$
        "Streicherensemble 1", //$NON-NLS-1$
        "String ensemble 1", //$NON-NLS-1$
        "Ensemble de cordes 1", //$NON-NLS-1$
        "Insieme di archi 1"  //$NON-NLS-1$
    };

    /** String ensemble 2 labels. */
    private static String[] stringEnsemble2Labels = {
        "String Ensemble 2", //$NON-NLS-1$
        "Streicherensemble 2", //$NON-NLS-1$
        "String ensemble 2", //$NON-NLS-1$
        "Ensemble de cordes 2", //$NON-NLS-1$
        "Insieme di archi 2"  //$NON-NLS-1$
    };

    /** Synth strings 1 labels. */
    private static String[] synthStrings1Labels = {
        "SynthStrings 1", //$NON-NLS-1$
        "Synthesizer-Streicher 1", //$NON-NLS-1$
        "Synth strings 1", //$NON-NLS-1$
        "Cordes synthé 1", //$NON-NLS-1$
        "Archi sintetizzati 1"  //$NON-NLS-1$
    };

    /** Synth strings 2 labels. */
    private static String[] synthStrings2Labels = {
        "SynthStrings 2", //$NON-NLS-1$
        "Synthesizer-Streicher 2", //$NON-NLS-1$
        "Synth strings 2", //$NON-NLS-1$
        "Cordes synthé 2", //$NON-NLS-1$
        "Archi sintetizzati 2"  //$NON-NLS-1$
    };

    /** Choir aahs labels. */
    private static String[] choirAahsLabels = {
        "Choir Aahs", //$NON-NLS-1$
        "Ah-Chor", //$NON-NLS-1$
        "Choir aahs", //$NON-NLS-1$
        "Choeurs aahs", //$NON-NLS-1$
        "Coro \"aahs\""  //$NON-NLS-1$
    };

    /** Voice oohs labels. */
    private static String[] voiceOohsLabels = {
        "Voice Oohs", //$NON-NLS-1$
        "Oh-Stimme", //$NON-NLS-1$
        "Voice oohs", //$NON-NLS-1$
        "Voix oohs", //$NON-NLS-1$
        "Voci \"uuhs\""  //$NON-NLS-1$
    };

    /** Synth voice labels. */
    private static String[] synthVoiceLabels = {
        "Synth Voice", //$NON-NLS-1$
        "Synthesizerstimme", //$NON-NLS-1$
        "Synth voice", //$NON-NLS-1$
        "Voix synthé", //$NON-NLS-1$
        "Voce sintetizzata"  //$NON-NLS-1$
    };

    /** Orchestra hit labels. */
    private static String[] orchestraHitLabels = {
        "Orchestra Hit", //$NON-NLS-1$
        "Orchesterabschlag", //$NON-NLS-1$
        "Orchestra hit", //$NON-NLS-1$
        "Hit d'orchestre", //$NON-NLS-1$
        "Colpo d'orchestra"  //$NON-NLS-1$
    };

    /** Trumpet labels. */
    private static String[] trumpetLabels = {
        "Trumpet", //$NON-NLS-1$
        "Trompete", //$NON-NLS-1$
        "Trumpet", //$NON-NLS-1$
        "Trompette", //$NON-NLS-1$
        "Tromba"  //$NON-NLS-1$
    };

    /** Trombone labels. */
    private static String[] tromboneLabels = {
        "Trombone", //$NON-NLS-1$
        "Posaune", //$NON-NLS-1$
        "Trombone", //$NON-NLS-1$
        "Trombone", //$NON-NLS-1$
        "Trombone"  //$NON-NLS-1$
    };

    /** Tuba labels. */
    private static String[] tubaLabels = {
        "Tuba", //$NON-NLS-1$
        "Tuba", //$NON-NLS-1$
        "Tuba", //$NON-NLS-1$
        "Tuba", //$NON-NLS-1$
        "Tuba"  //$NON-NLS-1$
    };

    /** Muted trumpet labels. */
    private static String[] mutedTrumpetLabels = {
        "Muted Trumpet", //$NON-NLS-1$
        "Gestopfte Trompete", //$NON-NLS-1$
        "Muted trumpet", //$NON-NLS-1$
        "Trompette en sourdine", //$NON-NLS-1$
        "Tromba con sordina"  //$NON-NLS-1$
    };

    /** French horn labels. */
    private static String[] frenchHornLabels = {
        "French Horn", //$NON-NLS-1$
        "Waldhorn", //$NON-NLS-1$
        "French horn", //$NON-NLS-1$
        "Cor", //$NON-NLS-1$
        "Corno francese"  //$NON-NLS-1$
    };

    /** Brass section labels. */
    private static String[] brassSectionLabels = {
        "Brass Section", //$NON-NLS-1$
        "Blechbläser", //$NON-NLS-1$
        "Brass section", //$NON-NLS-1$
        "Section cuivres", //$NON-NLS-1$
        "Insieme di trombe"  //$NON-NLS-1$
    };

    /** Synth brass 1 labels. */
    private static String[] synthBrass1Labels = {
        "SynthBrass 1", //$NON-NLS-1$
        "Oberheim-Brass", //$NON-NLS-1$
        "Synth brass 1", //$NON-NLS-1$
        "Cuivre synthé 1", //$NON-NLS-1$
        "Tromba sintetizzata 1"  //$NON-NLS-1$
    };

    /** Synth brass 2 labels. */
    private static String[] synthBrass2Labels = {
        "SynthBrass 2", //$NON-NLS-1$
        "Prophet-Brass", //$NON-NLS-1$
        "Synth brass 2", //$NON-NLS-1$
        "Cuivre synthé 2", //$NON-NLS-1$
        "Tromba sintetizzata 2"  //$NON-NLS-1$
    };

    /** Soprano sax labels. */
    private static String[] sopranoSaxLabels = {
        "Soprano Sax", //$NON-NLS-1$
        "Sopransaxophon", //$NON-NLS-1$
        "Soprano sax", //$NON-NLS-1$
        "Sax soprano", //$NON-NLS-1$
        "Sassofono soprano"  //$NON-NLS-1$
    };

    /** Alto sax labels. */
    private static String[] altoSaxLabels = {
        "Alto Sax", //$NON-NLS-1$
        "Altsaxophon", //$NON-NLS-1$
        "Alto sax", //$NON-NLS-1$
        "Sax alto", //$NON-NLS-1$
        "Sassofono alto"  //$NON-NLS-1$
    };

    /** Tenor sax labels. */
    private static String[] tenorSaxLabels = {
        "Tenor Sax", //$NON-NLS-1$
        "Tenorsaxophon", //$NON-NLS-1$
        "Tenor sax", //$NON-NLS-1$
        "Sax ténor", //$NON-NLS-1$
        "Sassofono tenore"  //$NON-NLS-1$
    };

    /** Baritone sax labels. */
    private static String[] baritoneSaxLabels = {
        "Baritone Sax", //$NON-NLS-1$
        "Baritonsaxophon", //$NON-NLS-1$
        "Baritone sax", //$NON-NLS-1$
        "Sax baryton", //$NON-NLS-1$
        "Sassofono baritono"  //$NON-NLS-1$
    };

    /** Oboe labels. */
    private static String[] oboeLabels = {
        "Oboe", //$NON-NLS-1$
        "Oboe", //$NON-NLS-1$
        "Oboe", //$NON-NLS-1$
        "Hautbois", //$NON-NLS-1$
        "Oboe"  //$NON-NLS-1$
    };

    /** English horn labels. */
    private static String[] englishHornLabels = {
        "English Horn", //$NON-NLS-1$
        "Englischhorn", //$NON-NLS-1$
        "English horn", //$NON-NLS-1$
        "Cor anglais", //$NON-NLS-1$
        "Corno inglese"  //$NON-NLS-1$
    };

    /** Bassoon labels. */
    private static String[] bassoonLabels = {
        "Bassoon", //$NON-NLS-1$
        "Fagott", //$NON-NLS-1$
        "Bassoon", //$NON-NLS-1$
        "Basson", //$NON-NLS-1$
        "Bassoon"  //$NON-NLS-1$
    };

    /** Clarinet labels. */
    private static String[] clarinetLabels = {
        "Clarinet", //$NON-NLS-1$
        "Klarinette", //$NON-NLS-1$
        "Clarinet", //$NON-NLS-1$
        "Clarinette", //$NON-NLS-1$
        "Clarinetto"  //$NON-NLS-1$
    };

    /** Piccolo labels. */
    private static String[] piccoloLabels = {
        "Piccolo", //$NON-NLS-1$
        "Piccolofl\u00f6te", //$NON-NLS-1$
        "Piccolo", //$NON-NLS-1$
        "Picolo", //$NON-NLS-1$
        "Sopranino"  //$NON-NLS-1$
    };

    /** Flute labels. */
    private static String[] fluteLabels = {
        "Flute", //$NON-NLS-1$
        "Querflöte", //$NON-NLS-1$
        "Flute", //$NON-NLS-1$
        "Flûte", //$NON-NLS-1$
        "Flauto"  //$NON-NLS-1$
    };

    /** Recorder labels. */
    private static String[] recorderLabels = {
        "Recorder", //$NON-NLS-1$
        "Blockflöte", //$NON-NLS-1$
        "Recorder", //$NON-NLS-1$
        "Enregistreur", //$NON-NLS-1$
        "Recorder"  //$NON-NLS-1$
    };

    /** Pan flute labels. */
    private static String[] panFluteLabels = {
        "Pan Flute", //$NON-NLS-1$
        "Panflöte", //$NON-NLS-1$
        "Pan flute", //$NON-NLS-1$
        "Flûte de pan", //$NON-NLS-1$
        "Flauto di Pan"  //$NON-NLS-1$
    };

    /** Blown bottle labels. */
    private static String[] blownBottleLabels = {
        "Blown Bottle", //$NON-NLS-1$
        "Angeblasene Flasche", //$NON-NLS-1$
        "Blown bottle", //$NON-NLS-1$
        "Bouteille cassée", //$NON-NLS-1$
        "Soffio nella bottiglia"  //$NON-NLS-1$
    };

    /** Shakuhachi labels. */
    private static String[] shakuhachiLabels = {
        "Shakuhachi", //$NON-NLS-1$
        "Shakuhachi", //$NON-NLS-1$
        "Shakuhachi", //$NON-NLS-1$
        "Shakuhachi", //$NON-NLS-1$
        "Shakuhachi"  //$NON-NLS-1$
    };

    /** Whistle labels. */
    private static String[] whistleLabels = {
        "Whistle", //$NON-NLS-1$
        "Pfeife", //$NON-NLS-1$
        "Whistle", //$NON-NLS-1$
        "Sifflet", //$NON-NLS-1$
        "Fischio"  //$NON-NLS-1$
    };

    /** Ocarina labels. */
    private static String[] ocarinaLabels = {
        "Ocarina", //$NON-NLS-1$
        "Okarina", //$NON-NLS-1$
        "Ocarina", //$NON-NLS-1$
        "Ocarina", //$NON-NLS-1$
        "Ocarina"  //$NON-NLS-1$
    };

    /** Lead 1 labels. */
    private static String[] lead1Labels = {
        "Lead 1 (square)", //$NON-NLS-1$
        "Synth.-Solo (Rechteck)", //$NON-NLS-1$
        "Lead 1 (square)", //$NON-NLS-1$
        "Lead 1 (carré)", //$NON-NLS-1$
        "Suoni guida 1 (square)"  //$NON-NLS-1$
    };

    /** Lead 2 labels. */
    private static String[] lead2Labels = {
        "Lead 2 (sawtooth)", //$NON-NLS-1$
        "Synth.-Solo (Sägezahn)", //$NON-NLS-1$
        "Lead 2 (sawtooth)", //$NON-NLS-1$
        "Lead 2 (dent de scie)", //$NON-NLS-1$
        "Suoni guida 2 (sawtooth)"  //$NON-NLS-1$
    };

    /** Lead 3 labels. */
    private static String[] lead3Labels = {
        "Lead 3 (calliope)", //$NON-NLS-1$
        "Synth.-Solo (Panflöte)", //$NON-NLS-1$
        "Lead 3 (calliope)", //$NON-NLS-1$
        "Lead 3 (orgue à vapeur)", //$NON-NLS-1$
        "Suoni guida 3 (calliope)"  //$NON-NLS-1$
    };

    /** Lead 4 labels. */
    private static String[] lead4Labels = {
        "Lead 4 (chiff)", //$NON-NLS-1$
        "Synth.-Solo (Chiff)", //$NON-NLS-1$
        "Lead 4 (chiff)", //$NON-NLS-1$
        "Lead 4 (chiff)", //$NON-NLS-1$
        "Suoni guida 4 (chiff)"  //$NON-NLS-1$
    };

    /** Lead 5 labels. */
    private static String[] lead5Labels = {
        "Lead 5 (charang)", //$NON-NLS-1$
        "Synth.-Solo (Charang)", //$NON-NLS-1$
        "Lead 5 (charang)", //$NON-NLS-1$
        "Lead 5 (charango)", //$NON-NLS-1$
        "Suoni guida 5 (charang)"  //$NON-NLS-1$
    };

    /** Lead 6 labels. */
    private static String[] lead6Labels = {
        "Lead 6 (voice)", //$NON-NLS-1$
        "Synth.-Solo (Stimme)", //$NON-NLS-1$
        "Lead 6 (voice)", //$NON-NLS-1$
        "Lead 6 (voix)", //$NON-NLS-1$
        "Suoni guida 6 (voice)"  //$NON-NLS-1$
    };

    /** Lead 7 labels. */
    private static String[] lead7Labels = {
        "Lead 7 (fifths)", //$NON-NLS-1$
        "Synth.-Solo (Quintett)", //$NON-NLS-1$
        "Lead 7 (fifths)", //$NON-NLS-1$
        "Lead 7 (quintes)", //$NON-NLS-1$
        "Suoni guida 7 (fifths)"  //$NON-NLS-1$
    };

    /** Lead 8 labels. */
    private static String[] lead8Labels = {
        "Lead 8 (bass + lead)", //$NON-NLS-1$
        "Synth.-Solo (Bass + Solo)", //$NON-NLS-1$
        "Lead 8 (bass + lead)", //$NON-NLS-1$
        "Lead 8 (basse + lead)", //$NON-NLS-1$
        "Suoni guida 8 (bass+lead)"  //$NON-NLS-1$
    };

    /** Pad 1 labels. */
    private static String[] pad1Labels = {
        "Pad 1 (new age)", //$NON-NLS-1$
        "Teppich 1 (sphärisch)", //$NON-NLS-1$
        "Pad 1 (new age)", //$NON-NLS-1$
        "Pad 1 (new age)", //$NON-NLS-1$
        "Tappeto 1 (new age)"  //$NON-NLS-1$
    };

    /** Pad 2 labels. */
    private static String[] pad2Labels = {
        "Pad 2 (warm)", //$NON-NLS-1$
        "Teppich 2 (warm)", //$NON-NLS-1$
        "Pad 2 (warm)", //$NON-NLS-1$
        "Pad 2 (chaud)", //$NON-NLS-1$
        "Tappeto 2 (warm)"  //$NON-NLS-1$
    };

    /** Pad 3 labels. */
    private static String[] pad3Labels = {
        "Pad 3 (polysynth)", //$NON-NLS-1$
        "Teppich 3 (Synthesizer)", //$NON-NLS-1$
        "Pad 3 (polysynth)", //$NON-NLS-1$
        "Pad 3 (polysynthé)", //$NON-NLS-1$
        "Tappeto 3 (polysynth)"  //$NON-NLS-1$
    };

    /** Pad 4 labels. */
    private static String[] pad4Labels = {
        "Pad 4 (choir)", //$NON-NLS-1$
        "Teppich 4 (Chor)", //$NON-NLS-1$
        "Pad 4 (choir)", //$NON-NLS-1$
        "Pad 4 (choeur)", //$NON-NLS-1$
        "Tappeto 4 (choir)"  //$NON-NLS-1$
    };

    /** Pad 5 labels. */
    private static String[] pad5Labels = {
        "Pad 5 (bowed)", //$NON-NLS-1$
        "Teppich 5 (Glasharfe)", //$NON-NLS-1$
        "Pad 5 (bowed)", //$NON-NLS-1$
        "Pad 5 (arqué)", //$NON-NLS-1$
        "Tappeto 5 (bowed)"  //$NON-NLS-1$
    };

    /** Pad 6 labels. */
    private static String[] pad6Labels = {
        "Pad 6 (metallic)", //$NON-NLS-1$
        "Teppich 6 (metallisch)", //$NON-NLS-1$
        "Pad 6 (metallic)", //$NON-NLS-1$
        "Pad 6 (métallique)", //$NON-NLS-1$
        "Tappeto 6 (metallic)"  //$NON-NLS-1$
    };

    /** Pad 7 labels. */
    private static String[] pad7Labels = {
        "Pad 7 (halo)", //$NON-NLS-1$
        "Teppich 7 (Halo)", //$NON-NLS-1$
        "Pad 7 (halo)", //$NON-NLS-1$
        "Pad 7 (halo)", //$NON-NLS-1$
        "Tappeto 7 (halo)"  //$NON-NLS-1$
    };

    /** Pad 8 labels. */
    private static String[] pad8Labels = {
        "Pad 8 (sweep)", //$NON-NLS-1$
        "Teppich 8 (Sweep)", //$NON-NLS-1$
        "Pad 8 (sweep)", //$NON-NLS-1$
        "Pad 8 (balai)", //$NON-NLS-1$
        "Tappeto 8 (sweep)"  //$NON-NLS-1$
    };

    /** Fx 1 labels. */
    private static String[] fx1Labels = {
        "FX 1 (rain)", //$NON-NLS-1$
        "Effekt 1 (Regen)", //$NON-NLS-1$
        "FX 1 (rain)", //$NON-NLS-1$
        "FX 1 (pluie)", //$NON-NLS-1$
        "FX 1 (pioggia)"  //$NON-NLS-1$
    };

    /** Fx 2 labels. */
    private static String[] fx2Labels = {
        "FX 2 (soundtrack)", //$NON-NLS-1$
        "Effekt 2 (Soundtrack)", //$NON-NLS-1$
        "FX 2 (soundtrack)", //$NON-NLS-1$
        "FX 2 (bande son)", //$NON-NLS-1$
        "FX 2 (colonna sonora)"  //$NON-NLS-1$
    };

    /** Fx 3 labels. */
    private static String[] fx3Labels = {
        "FX 3 (crystal)", //$NON-NLS-1$
        "Effekt 3 (Klirren)", //$NON-NLS-1$
        "FX 3 (crystal)", //$NON-NLS-1$
        "FX 3 (cristal)", //$NON-NLS-1$
        "FX 3 (cristallino)"  //$NON-NLS-1$
    };

    /** Fx 4 labels. */
    private static String[] fx4Labels = {
        "FX 4 (atmosphere)", //$NON-NLS-1$
        "Effekt 4 (Atmosphäre)", //$NON-NLS-1$
        "FX 4 (atmosphere)", //$NON-NLS-1$
        "FX 4 (atmosphère)", //$NON-NLS-1$
        "FX 4 (atmosfera)"  //$NON-NLS-1$
    };

    /** Fx 5 labels. */
    private static String[] fx5Labels = {
        "FX 5 (brightness)", //$NON-NLS-1$
        "Effekt 5 (Helligkeit)", //$NON-NLS-1$
        "FX 5 (brightness)", //$NON-NLS-1$
        "FX 5 (luminosité)", //$NON-NLS-1$
        "FX 5 (luminoso)"  //$NON-NLS-1$
    };

    /** Fx 6 labels. */
    private static String[] fx6Labels = {
        "FX 6 (goblins)", //$NON-NLS-1$
        "Effekt 6 (Gnome)", //$NON-NLS-1$
        "FX 6 (goblins)", //$NON-NLS-1$
        "FX 6 (lutins)", //$NON-NLS-1$
        "FX 6 (goblin)"  //$NON-NLS-1$
    };

    /** Fx 7 labels. */
    private static String[] fx7Labels = {
        "FX 7 (echoes)", //$NON-NLS-1$
        "Effekt 7 (Echos)", //$NON-NLS-1$
        "FX 7 (echoes)", //$NON-NLS-1$
        "FX 7 (échos)", //$NON-NLS-1$
        "FX 7 (eco)"  //$NON-NLS-1$
    };

    /** Fx 8 labels. */
    private static String[] fx8Labels = {
        "FX 8 (sci-fi)", //$NON-NLS-1$
        "Effekt 8 (Sci-Fi)", //$NON-NLS-1$
        "FX 8 (sci-fi)", //$NON-NLS-1$
        "FX 8 (science-fiction)", //$NON-NLS-1$
        "FX 8 (sci-fi)"  //$NON-NLS-1$
    };

    /** Sitar labels. */
    private static String[] sitarLabels = {
        "Sitar", //$NON-NLS-1$
        "Sitar", //$NON-NLS-1$
        "Sitar", //$NON-NLS-1$
        "Sitar", //$NON-NLS-1$
        "Sitar"  //$NON-NLS-1$
    };

    /** Banjo labels. */
    private static String[] banjoLabels = {
        "Banjo", //$NON-NLS-1$
        "Banjo", //$NON-NLS-1$
        "Banjo", //$NON-NLS-1$
        "Banjo", //$NON-NLS-1$
        "Banjo"  //$NON-NLS-1$
    };

    /** Shamisen labels. */
    private static String[] shamisenLabels = {
        "Shamisen", //$NON-NLS-1$
        "Shamisen", //$NON-NLS-1$
        "Shamisen", //$NON-NLS-1$
        "Shamisen", //$NON-NLS-1$
        "Shamisen"  //$NON-NLS-1$
    };

    /** Koto labels. */
    private static String[] kotoLabels = {
        "Koto", //$NON-NLS-1$
        "Koto", //$NON-NLS-1$
        "Koto", //$NON-NLS-1$
        "Koto", //$NON-NLS-1$
        "Koto"  //$NON-NLS-1$
    };

    /** Kalimba labels. */
    private static String[] kalimbaLabels = {
        "Kalimba", //$NON-NLS-1$
        "Kalimba", //$NON-NLS-1$
        "Kalimba", //$NON-NLS-1$
        "Kalimba", //$NON-NLS-1$
        "Kalimba"  //$NON-NLS-1$
    };

    /** Bag pipe labels. */
    private static String[] bagPipeLabels = {
        "Bag pipe", //$NON-NLS-1$
        "Dudelsack", //$NON-NLS-1$
        "Bag pipe", //$NON-NLS-1$
        "Cornemuse", //$NON-NLS-1$
        "Cornamusa"  //$NON-NLS-1$
    };

    /** Fiddle labels. */
    private static String[] fiddleLabels = {
        "Fiddle", //$NON-NLS-1$
        "Fiedel", //$NON-NLS-1$
        "Fiddle", //$NON-NLS-1$
        "Violon", //$NON-NLS-1$
        "Fiddle"  //$NON-NLS-1$
    };

    /** Shanai labels. */
    private static String[] shanaiLabels = {
        "Shanai", //$NON-NLS-1$
        "Shanai", //$NON-NLS-1$
        "Shanai", //$NON-NLS-1$
        "Shanai", //$NON-NLS-1$
        "Shanai"  //$NON-NLS-1$
    };

    /** Tinkle bell labels. */
    private static String[] tinkleBellLabels = {
        "Tinkle Bell", //$NON-NLS-1$
        "Glöckchen", //$NON-NLS-1$
        "Tinkle bell", //$NON-NLS-1$
        "Clochette", //$NON-NLS-1$
        "Campana suonata"  //$NON-NLS-1$
    };

    /** Agogo labels. */
    private static String[] agogoLabels = {
        "Agogo", //$NON-NLS-1$
        "Agogo", //$NON-NLS-1$
        "Agogo", //$NON-NLS-1$
        "Agogô", //$NON-NLS-1$
        "Agogo"  //$NON-NLS-1$
    };

    /** Steel drums labels. */
    private static String[] steelDrumsLabels = {
        "Steel Drums", //$NON-NLS-1$
        "Steel-Drums", //$NON-NLS-1$
        "Steel drums", //$NON-NLS-1$
        "Tambours en acier", //$NON-NLS-1$
        "Batteria suono metallico"  //$NON-NLS-1$
    };

    /** Woodblock labels. */
    private static String[] woodblockLabels = {
        "Woodblock", //$NON-NLS-1$
        "Holzblock", //$NON-NLS-1$
        "Woodblock", //$NON-NLS-1$
        "Bloc de bois", //$NON-NLS-1$
        "Percussioni con legni"  //$NON-NLS-1$
    };

    /** Taiko drum labels. */
    private static String[] taikoDrumLabels = {
        "Taiko Drum", //$NON-NLS-1$
        "Taiko-Trommel", //$NON-NLS-1$
        "Taiko drum", //$NON-NLS-1$
        "Tambour taiko", //$NON-NLS-1$
        "Percussioni taiko"  //$NON-NLS-1$
    };

    /** Melodic tom labels. */
    private static String[] melodicTomLabels = {
        "Melodic Tom", //$NON-NLS-1$
        "Gestimmtes Tom", //$NON-NLS-1$
        "Melodic tom", //$NON-NLS-1$
        "Tom mélodique", //$NON-NLS-1$
        "Tom da batteria"  //$NON-NLS-1$
    };

    /** Synth drum labels. */
    private static String[] synthDrumLabels = {
        "Synth Drum", //$NON-NLS-1$
        "Simmons-Tom", //$NON-NLS-1$
        "Synth drum", //$NON-NLS-1$
        "Tambour synthé", //$NON-NLS-1$
        "Percussione sintetizzata"  //$NON-NLS-1$
    };

    /** Reverse cymbal labels. */
    private static String[] reverseCymbalLabels = {
        "Reverse Cymbal", //$NON-NLS-1$
        "Cymbal, Rückwärtseffekt", //$NON-NLS-1$
        "Reverse cymbal", //$NON-NLS-1$
        "Cymbale renversée", //$NON-NLS-1$
        "Cimbalo rovescio"  //$NON-NLS-1$
    };

    /** Guitar fret noise labels. */
    private static String[] guitarFretNoiseLabels = {
        "Guitar Fret Noise", //$NON-NLS-1$
        "Gitarre, Griffgeräusche", //$NON-NLS-1$
        "Guitar fret noise", //$NON-NLS-1$
        "Touchette guitare", //$NON-NLS-1$
        "Rumore su chitarra"  //$NON-NLS-1$
    };

    /** Breath noise labels. */
    private static String[] breathNoiseLabels = {
        "Breath Noise", //$NON-NLS-1$
        "Atmen", //$NON-NLS-1$
        "Breath noise", //$NON-NLS-1$
        "Bruit de respiration", //$NON-NLS-1$
        "Rumore del respiro"  //$NON-NLS-1$
    };

    /** Seashore labels. */
    private static String[] seashoreLabels = {
        "Seashore", //$NON-NLS-1$
        "Meeresufer", //$NON-NLS-1$
        "Seashore", //$NON-NLS-1$
        "Bord de mer", //$NON-NLS-1$
        "Onde del mare"  //$NON-NLS-1$
    };

    /** Bird tweet labels. */
    private static String[] birdTweetLabels = {
        "Bird Tweet", //$NON-NLS-1$
        "Vogelzwitschern", //$NON-NLS-1$
        "Bird tweet", //$NON-NLS-1$
        "Gazouillis d'oiseau", //$NON-NLS-1$
        "Canto di uccelli"  //$NON-NLS-1$
    };

    /** Telephone ring labels. */
    private static String[] telephoneRingLabels = {
        "Telephone Ring", //$NON-NLS-1$
        "Telefonklingel", //$NON-NLS-1$
        "Telephone ring", //$NON-NLS-1$
        "Sonnerie de téléphone", //$NON-NLS-1$
        "Squillo del telefono"  //$NON-NLS-1$
    };

    /** Helicopter labels. */
    private static String[] helicopterLabels = {
        "Helicopter", //$NON-NLS-1$
        "Helikopter", //$NON-NLS-1$
        "Helicopter", //$NON-NLS-1$
        "Hélicoptère", //$NON-NLS-1$
        "Elicottero"  //$NON-NLS-1$
    };

    /** Applause labels. */
    private static String[] applauseLabels = {
        "Applause", //$NON-NLS-1$
        "Applaus", //$NON-NLS-1$
        "Applause", //$NON-NLS-1$
        "Applaudissements", //$NON-NLS-1$
        "Applauso"  //$NON-NLS-1$
    };

    /** Gunshot labels. */
    private static String[] gunshotLabels = {
        "Gunshot", //$NON-NLS-1$
        "Schuss", //$NON-NLS-1$
        "Gunshot", //$NON-NLS-1$
        "Coup de feu", //$NON-NLS-1$
        "Sparo"  //$NON-NLS-1$
    };

    /** Piano labels. */
    private static String[] pianoLabels = {
        "Piano", //$NON-NLS-1$
        "Piano", //$NON-NLS-1$
        "Piano", //$NON-NLS-1$
        "Piano", //$NON-NLS-1$
        "Piano"  //$NON-NLS-1$
    };

    /** Chromatic percussion labels. */
    private static String[] chromaticPercussionLabels = {
        "Chromatic Percussion", //$NON-NLS-1$
        "Chromatische Perkussion", //$NON-NLS-1$
        "Percusión cromática", //$NON-NLS-1$
        "Percussion chromatique", //$NON-NLS-1$
        "Percussioni cromatiche"  //$NON-NLS-1$
    };

    /** Organ labels. */
    private static String[] organLabels = {
        "Organ", //$NON-NLS-1$
        "Orgel", //$NON-NLS-1$
        "Órganos", //$NON-NLS-1$
        "Orgue", //$NON-NLS-1$
        "Organo"  //$NON-NLS-1$
    };

    /** Guitar family labels. */
    private static String[] guitarFamilyLabels = {
        "Guitar", //$NON-NLS-1$
        "Gitarre", //$NON-NLS-1$
        "Guitarra", //$NON-NLS-1$
        "Guitare", //$NON-NLS-1$
        "Chitarra"  //$NON-NLS-1$
    };

    /** Bass family labels. */
    private static String[] bassFamilyLabels = {
        "Bass", //$NON-NLS-1$
        "Bass", //$NON-NLS-1$
        "Bajo", //$NON-NLS-1$
        "Basse", //$NON-NLS-1$
        "Basso"  //$NON-NLS-1$
    };

    /** Strings labels. */
    private static String[] stringsLabels = {
        "Strings", //$NON-NLS-1$
        "Streicher", //$NON-NLS-1$
        "Cuerda", //$NON-NLS-1$
        "Cordes", //$NON-NLS-1$
        "Archi"  //$NON-NLS-1$
    };

    /** Ensemble labels. */
    private static String[] ensembleLabels = {
        "Ensemble", //$NON-NLS-1$
        "Ensemble", //$NON-NLS-1$
        "Ensemble", //$NON-NLS-1$
        "Ensemble", //$NON-NLS-1$
        "Insieme"  //$NON-NLS-1$
    };

    /** Brass labels. */
    private static String[] brassLabels = {
        "Brass", //$NON-NLS-1$
        "Blechbläser", //$NON-NLS-1$
        "Metales", //$NON-NLS-1$
        "Cuivre", //$NON-NLS-1$
        "Ottoni"  //$NON-NLS-1$
    };

    /** Reed labels. */
    private static String[] reedLabels = {
        "Reed", //$NON-NLS-1$
        "Holzbläser", //$NON-NLS-1$
        "Lengüetas", //$NON-NLS-1$
        "Reed", //$NON-NLS-1$
        "Strumenti ad ancia"  //$NON-NLS-1$
    };

    /** Pipe labels. */
    private static String[] pipeLabels = {
        "Pipe", //$NON-NLS-1$
        "Flöte", //$NON-NLS-1$
        "Tubos", //$NON-NLS-1$
        "Pipeau", //$NON-NLS-1$
        "Strumenti a fiato"  //$NON-NLS-1$
    };

    /** Synth lead labels. */
    private static String[] synthLeadLabels = {
        "Synth Lead", //$NON-NLS-1$
        "Synthesizer solo", //$NON-NLS-1$
        "Sintet. acompañamiento", //$NON-NLS-1$
        "Tête synthé", //$NON-NLS-1$
        "Tappeto sintetizzatore"  //$NON-NLS-1$
    };

    /** Synth pad labels. */
    private static String[] synthPadLabels = {
        "Synth Pad", //$NON-NLS-1$
        "Synthesizerteppich", //$NON-NLS-1$
        "Sintetizador solista", //$NON-NLS-1$
        "Pas synthé", //$NON-NLS-1$
        "Tappeto sintetizzatore"  //$NON-NLS-1$
    };

    /** Synth effects labels. */
    private static String[] synthEffectsLabels = {
        "Synth Effects", //$NON-NLS-1$
        "Synthesizereffekte", //$NON-NLS-1$
        "Efectos de sintetizador", //$NON-NLS-1$
        "Effets synthé", //$NON-NLS-1$
        "Effetti sintetizzatore"  //$NON-NLS-1$
    };

    /** Ethnic labels. */
    private static String[] ethnicLabels = {
        "Ethnic", //$NON-NLS-1$
        "Weltmusik", //$NON-NLS-1$
        "Étnicos", //$NON-NLS-1$
        "Ethnique", //$NON-NLS-1$
        "Etnica"  //$NON-NLS-1$
    };

    /** Percussive labels. */
    private static String[] percussiveLabels = {
        "Percussive", //$NON-NLS-1$
        "Perkussiv", //$NON-NLS-1$
        "Percusión", //$NON-NLS-1$
        "Percutant", //$NON-NLS-1$
        "Percussioni"  //$NON-NLS-1$
    };

    /** Sound effects labels. */
    private static String[] soundEffectsLabels = {
        "Sound Effects", //$NON-NLS-1$
        "Soundeffekte", //$NON-NLS-1$
        "Efectos", //$NON-NLS-1$
        "Effets sonores", //$NON-NLS-1$
        "Effetti audio"  //$NON-NLS-1$
    };

    /** Acoustic bass drum labels. */
    private static String[] acousticBassDrumLabels = {
        "Acoustic Bass Drum", //$NON-NLS-1$
        "Bass-Drum, akustisch", //$NON-NLS-1$
        "Acoustic bass drum", //$NON-NLS-1$
        "Grosse caisse acoustique", //$NON-NLS-1$
        "Batteria acustica"  //$NON-NLS-1$
    };

    /** Bass drum 1 labels. */
    private static String[] bassDrum1Labels = {
        "Bass Drum 1", //$NON-NLS-1$
        "Bass-Drum 1", //$NON-NLS-1$
        "Bass drum 1", //$NON-NLS-1$
        "Grosse caisse 1", //$NON-NLS-1$
        "Grancassa 1"  //$NON-NLS-1$
    };

    /** Side stick labels. */
    private static String[] sideStickLabels = {
        "Side Stick", //$NON-NLS-1$
        "Sidestick", //$NON-NLS-1$
        "Side stick", //$NON-NLS-1$
        "Side stick", //$NON-NLS-1$
        "Bacchette"  //$NON-NLS-1$
    };

    /** Acoustic snare labels. */
    private static String[] acousticSnareLabels = {
        "Acoustic Snare", //$NON-NLS-1$
        "Snare, akustisch", //$NON-NLS-1$
        "Acoustic snare", //$NON-NLS-1$
        "Tambour acoustique", //$NON-NLS-1$
        "Snare acustico"  //$NON-NLS-1$
    };

    /** Hand clap labels. */
    private static String[] handClapLabels = {
        "Hand Clap", //$NON-NLS-1$
        "Klatschen", //$NON-NLS-1$
        "Hand clap", //$NON-NLS-1$
        "Battement des mains", //$NON-NLS-1$
        "Battito di mani"  //$NON-NLS-1$
    };

    /** Electric snare labels. */
    private static String[] electricSnareLabels = {
        "Electric Snare", //$NON-NLS-1$
        "Snare, elektrisch", //$NON-NLS-1$
        "Electric snare", //$NON-NLS-1$
        "Tambour électrique", //$NON-NLS-1$
        "Snare elettrico"  //$NON-NLS-1$
    };

    /** Low floor tom labels. */
    private static String[] lowFloorTomLabels = {
        "Low Floor Tom", //$NON-NLS-1$
        "Standtom, tief", //$NON-NLS-1$
        "Low floor tom", //$NON-NLS-1$
        "Floor tom grave", //$NON-NLS-1$
        "Tom molto basso"  //$NON-NLS-1$
    };

    /** Closed hi hat labels. */
    private static String[] closedHiHatLabels = {
        "Closed Hi Hat", //$NON-NLS-1$
        "Hi-Hat, geschlossen", //$NON-NLS-1$
        "Closed hi hat", //$NON-NLS-1$
        "Cymbale charleston ferm", //$NON-NLS-1$
        "Hit Hat chiuso"  //$NON-NLS-1$
    };

    /** High floor tom labels. */
    private static String[] highFloorTomLabels = {
        "High Floor Tom", //$NON-NLS-1$
        "Standtom, hoch", //$NON-NLS-1$
        "High floor tom", //$NON-NLS-1$
        "Floor tom aigu", //$NON-NLS-1$
        "Tom molto alto"  //$NON-NLS-1$
    };

    /** Pedal hi hat labels. */
    private static String[] pedalHiHatLabels = {
        "Pedal Hi-Hat", //$NON-NLS-1$
        "Hi-Hat, Pedal", //$NON-NLS-1$
        "Pedal hi-hat", //$NON-NLS-1$
        "Cymbale charleston péd.", //$NON-NLS-1$
        "Hit Hat a pedale"  //$NON-NLS-1$
    };

    /** Low tom labels. */
    private static String[] lowTomLabels = {
        "Low Tom", //$NON-NLS-1$
        "Tom-Tom, tief", //$NON-NLS-1$
        "Low tom", //$NON-NLS-1$
        "Tom grave", //$NON-NLS-1$
        "Tom basso"  //$NON-NLS-1$
    };

    /** Open hi hat labels. */
    private static String[] openHiHatLabels = {
        "Open Hi-Hat", //$NON-NLS-1$
        "Hi-Hat, offen", //$NON-NLS-1$
        "Open hi-hat", //$NON-NLS-1$
        "Cymbale charleston ouv.", //$NON-NLS-1$
        "Hit Hat aperto"  //$NON-NLS-1$
    };

    /** Low-mid tom labels. */
    private static String[] lowMidTomLabels = {
        "Low-Mid Tom", //$NON-NLS-1$
        "Tom-Tom, tiefe Mitten", //$NON-NLS-1$
        "Low-mid tom", //$NON-NLS-1$
        "Tom grave-médium", //$NON-NLS-1$
        "Tom medio basso"  //$NON-NLS-1$
    };

    /** Hi-mid tom labels. */
    private static String[] hiMidTomLabels = {
        "Hi-Mid Tom", //$NON-NLS-1$
        "Tom-Tom, hohe Mitten", //$NON-NLS-1$
        "Hi-mid tom", //$NON-NLS-1$
        "Tom aigu-médium", //$NON-NLS-1$
        "Tom medio alto"  //$NON-NLS-1$
    };

    /** Crash cymbal 1 labels. */
    private static String[] crashCymbal1Labels = {
        "Crash Cymbal 1", //$NON-NLS-1$
        "Crash-Cymbal 1", //$NON-NLS-1$
        "Crash cymbal 1", //$NON-NLS-1$
        "Cymbale crash 1", //$NON-NLS-1$
        "Crash 1"  //$NON-NLS-1$
    };

    /** High tom labels. */
    private static String[] highTomLabels = {
        "High Tom", //$NON-NLS-1$
        "Tom-Tom, hoch", //$NON-NLS-1$
        "High tom", //$NON-NLS-1$
        "Tom aigu", //$NON-NLS-1$
        "Tom alto"  //$NON-NLS-1$
    };

    /** Ride cymbal 1 labels. */
    private static String[] rideCymbal1Labels = {
        "Ride Cymbal 1", //$NON-NLS-1$
        "Ride-Cymbal 1", //$NON-NLS-1$
        "Ride cymbal 1", //$NON-NLS-1$
        "Cymbale ride 1", //$NON-NLS-1$
        "Ride cymbal 1"  //$NON-NLS-1$
    };

    /** Chinese cymbal labels. */
    private static String[] chineseCymbalLabels = {
        "Chinese Cymbal", //$NON-NLS-1$
        "Chinese-Cymbal", //$NON-NLS-1$
        "Chinese cymbal", //$NON-NLS-1$
        "Cymbale chinoise", //$NON-NLS-1$
        "Chinese cymbal"  //$NON-NLS-1$
    };

    /** Ride bell labels. */
    private static String[] rideBellLabels = {
        "Ride Bell", //$NON-NLS-1$
        "Fahrradklingel", //$NON-NLS-1$
        "Ride bell", //$NON-NLS-1$
        "Cloche ride", //$NON-NLS-1$
        "Campana"  //$NON-NLS-1$
    };

    /** Tambourine labels. */
    private static String[] tambourineLabels = {
        "Tambourine", //$NON-NLS-1$
        "Tamburin", //$NON-NLS-1$
        "Tambourine", //$NON-NLS-1$
        "Tambourin", //$NON-NLS-1$
        "Tamburello"  //$NON-NLS-1$
    };

    /** Splash cymbal labels. */
    private static String[] splashCymbalLabels = {
        "Splash Cymbal", //$NON-NLS-1$
        "Splash-Cymbal", //$NON-NLS-1$
        "Splash cymbal", //$NON-NLS-1$
        "Cymbale splash", //$NON-NLS-1$
        "Splash cymbal"  //$NON-NLS-1$
    };

    /** Cowbell labels. */
    private static String[] cowbellLabels = {
        "Cowbell", //$NON-NLS-1$
        "Kuhglocke", //$NON-NLS-1$
        "Cowbell", //$NON-NLS-1$
        "Cloche de vache", //$NON-NLS-1$
        "Campanaccio"  //$NON-NLS-1$
    };

    /** Crash cymbal 2 labels. */
    private static String[] crashCymbal2Labels = {
        "Crash Cymbal 2", //$NON-NLS-1$
        "Crash-Cymbal 2", //$NON-NLS-1$
        "Crash cymbal 2", //$NON-NLS-1$
        "Cymbale crash 2", //$NON-NLS-1$
        "Crash 2"  //$NON-NLS-1$
    };

    /** Vibraslap labels. */
    private static String[] vibraslapLabels = {
        "Vibraslap", //$NON-NLS-1$
        "Vibraslap", //$NON-NLS-1$
        "Vibraslap", //$NON-NLS-1$
        "Vibraslap", //$NON-NLS-1$
        "Vibraslap"  //$NON-NLS-1$
    };

    /** Ride cymbal 2 labels. */
    private static String[] rideCymbal2Labels = {
        "Ride Cymbal 2", //$NON-NLS-1$
        "Ride-Cymbal 2", //$NON-NLS-1$
        "Ride cymbal 2", //$NON-NLS-1$
        "Cymbale ride 2", //$NON-NLS-1$
        "Ride cymbal 2"  //$NON-NLS-1$
    };

    /** Hi bongo labels. */
    private static String[] hiBongoLabels = {
        "Hi Bongo", //$NON-NLS-1$
        "Bongo, hoch", //$NON-NLS-1$
        "Hi bongo", //$NON-NLS-1$
        "Bongo aigu", //$NON-NLS-1$
        "Bongo alto"  //$NON-NLS-1$
    };

    /** Low bongo labels. */
    private static String[] lowBongoLabels = {
        "Low Bongo", //$NON-NLS-1$
        "Bongo, tief", //$NON-NLS-1$
        "Low bongo", //$NON-NLS-1$
        "Bongo grave", //$NON-NLS-1$
        "Bongo basso"  //$NON-NLS-1$
    };

    /** Mute hi conga labels. */
    private static String[] muteHiCongaLabels = {
        "Mute Hi Conga", //$NON-NLS-1$
        "Gedämpfte Conga, hoch", //$NON-NLS-1$
        "Mute hi conga", //$NON-NLS-1$
        "Conga aigu fermé", //$NON-NLS-1$
        "Conga stoppata alta"  //$NON-NLS-1$
    };

    /** Open hi conga labels. */
    private static String[] openHiCongaLabels = {
        "Open Hi Conga", //$NON-NLS-1$
        "Offene Conga, hoch", //$NON-NLS-1$
        "Open hi conga", //$NON-NLS-1$
        "Conga aigu ouvert", //$NON-NLS-1$
        "Conga aperta alta"  //$NON-NLS-1$
    };

    /** Low conga labels. */
    private static String[] lowCongaLabels = {
        "Low Conga", //$NON-NLS-1$
        "Conga, tief", //$NON-NLS-1$
        "Low conga", //$NON-NLS-1$
        "Conga grave", //$NON-NLS-1$
        "Conga bassa"  //$NON-NLS-1$
    };

    /** High timbale labels. */
    private static String[] highTimbaleLabels = {
        "High Timbale", //$NON-NLS-1$
        "Timbale, hoch", //$NON-NLS-1$
        "High timbale", //$NON-NLS-1$
        "Timbale aiguë", //$NON-NLS-1$
        "High timbale"  //$NON-NLS-1$
    };

    /** Low timbale labels. */
    private static String[] lowTimbaleLabels = {
        "Low Timbale", //$NON-NLS-1$
        "Timbale, tief", //$NON-NLS-1$
        "Low timbale", //$NON-NLS-1$
        "Timbale grave", //$NON-NLS-1$
        "Timbalo basso"  //$NON-NLS-1$
    };

    /** High agogo labels. */
    private static String[] highAgogoLabels = {
        "High Agogo", //$NON-NLS-1$
        "Agogoglocke, hoch", //$NON-NLS-1$
        "High agogo", //$NON-NLS-1$
        "Agogô aigu", //$NON-NLS-1$
        "Agogo alto"  //$NON-NLS-1$
    };

    /** Low agogo labels. */
    private static String[] lowAgogoLabels = {
        "Low Agogo", //$NON-NLS-1$
        "Agogoglocke, tief", //$NON-NLS-1$
        "Low agogo", //$NON-NLS-1$
        "Agogô grave", //$NON-NLS-1$
        "Agogo basso"  //$NON-NLS-1$
    };

    /** Cabasa labels. */
    private static String[] cabasaLabels = {
        "Cabasa", //$NON-NLS-1$
        "Cabassas", //$NON-NLS-1$
        "Cabasa", //$NON-NLS-1$
        "Cabasa", //$NON-NLS-1$
        "Cabasa"  //$NON-NLS-1$
    };

    /** Maracas labels. */
    private static String[] maracasLabels = {
        "Maracas", //$NON-NLS-1$
        "Maracas", //$NON-NLS-1$
        "Maracas", //$NON-NLS-1$
        "Maracas", //$NON-NLS-1$
        "Maracas"  //$NON-NLS-1$
    };

    /** Short whistle labels. */
    private static String[] shortWhistleLabels = {
        "Short Whistle", //$NON-NLS-1$
        "Kurze Trillerpfeife", //$NON-NLS-1$
        "Short whistle", //$NON-NLS-1$
        "Sifflet court", //$NON-NLS-1$
        "Fischio corto"  //$NON-NLS-1$
    };

    /** Long whistle labels. */
    private static String[] longWhistleLabels = {
        "Long Whistle", //$NON-NLS-1$
        "Lange Trillerpfeife", //$NON-NLS-1$
        "Long whistle", //$NON-NLS-1$
        "Sifflet long", //$NON-NLS-1$
        "Fischio lungo"  //$NON-NLS-1$
    };

    /** Short guiro labels. */
    private static String[] shortGuiroLabels = {
        "Short Guiro", //$NON-NLS-1$
        "Kurzer Guiro", //$NON-NLS-1$
        "Short guiro", //$NON-NLS-1$
        "Guiro court", //$NON-NLS-1$
        "Guiro corto"  //$NON-NLS-1$
    };

    /** Long guiro labels. */
    private static String[] longGuiroLabels = {
        "Long Guiro", //$NON-NLS-1$
        "Langer Guiro", //$NON-NLS-1$
        "Long guiro", //$NON-NLS-1$
        "Guiro long", //$NON-NLS-1$
        "Guiro lungo"  //$NON-NLS-1$
    };

    /** Claves labels. */
    private static String[] clavesLabels = {
        "Claves", //$NON-NLS-1$
        "Klanghölzer", //$NON-NLS-1$
        "Claves", //$NON-NLS-1$
        "Claves", //$NON-NLS-1$
        "Claves"  //$NON-NLS-1$
    };

    /** High wood block labels. */
    private static String[] hiWoodBlockLabels = {
        "Hi Wood Block", //$NON-NLS-1$
        "Holzblock, hoch", //$NON-NLS-1$
        "Hi wood block", //$NON-NLS-1$
        "Bloc de bois aigu", //$NON-NLS-1$
        "Legni alti"  //$NON-NLS-1$
    };

    /** Low wood block labels. */
    private static String[] lowWoodBlockLabels = {
        "Low Wood Block", //$NON-NLS-1$
        "Holzblock, tief", //$NON-NLS-1$
        "Low wood block", //$NON-NLS-1$
        "Bloc de bois grave", //$NON-NLS-1$
        "Legni bassi"  //$NON-NLS-1$
    };

    /** Mute cuica labels. */
    private static String[] muteCuicaLabels = {
        "Mute Cuica", //$NON-NLS-1$
        "Gedämpfte Cuica", //$NON-NLS-1$
        "Mute cuica", //$NON-NLS-1$
        "Cuica fermé", //$NON-NLS-1$
        "Mute cuica"  //$NON-NLS-1$
    };

    /** Open cuica labels. */
    private static String[] openCuicaLabels = {
        "Open Cuica", //$NON-NLS-1$
        "Offene Cuica", //$NON-NLS-1$
        "Open cuica", //$NON-NLS-1$
        "Cuica ouvert", //$NON-NLS-1$
        "Cuica aperta"  //$NON-NLS-1$
    };

    /** Mute triangle labels. */
    private static String[] muteTriangleLabels = {
        "Mute Triangle", //$NON-NLS-1$
        "Gedämpfter Triangel", //$NON-NLS-1$
        "Mute triangle", //$NON-NLS-1$
        "Triangle fermé", //$NON-NLS-1$
        "Triangolo stoppato"  //$NON-NLS-1$
    };

    /** Open triangle labels. */
    private static String[] openTriangleLabels = {
        "Open Triangle", //$NON-NLS-1$
        "Offener Triangel", //$NON-NLS-1$
        "Open triangle", //$NON-NLS-1$
        "Triangle ouvert", //$NON-NLS-1$
        "Triangolo aperto"  //$NON-NLS-1$
    };

    /** Bass drum labels. */
    private static String[] bassDrumLabels = {
        "Bass drum", //$NON-NLS-1$
        "Bass-Drum", //$NON-NLS-1$
        "Bass drum", //$NON-NLS-1$
        "Grosse caisse", //$NON-NLS-1$
        "Grancassa"  //$NON-NLS-1$
    };

    /** Snare labels. */
    private static String[] snareLabels = {
        "Snare", //$NON-NLS-1$
        "Snare", //$NON-NLS-1$
        "Snare", //$NON-NLS-1$
        "Timbre", //$NON-NLS-1$
        "Snare"  //$NON-NLS-1$
    };

    /** Synth drum labels. */
    private static String[] synthDrum2Labels = {
        "Synth drum", //$NON-NLS-1$
        "Simmons-Tom", //$NON-NLS-1$
        "Synth drum", //$NON-NLS-1$
        "Tambour synthé", //$NON-NLS-1$
        "Percussione sintetizzata"  //$NON-NLS-1$
    };

    /** Tom 1 labels. */
    private static String[] tom1Labels = {
        "Tom 1", //$NON-NLS-1$
        "Tom-Tom 1", //$NON-NLS-1$
        "Tom 1", //$NON-NLS-1$
        "Tom 1", //$NON-NLS-1$
        "Tom 1"  //$NON-NLS-1$
    };

    /** Tom 2 labels. */
    private static String[] tom2Labels = {
        "Tom 2", //$NON-NLS-1$
        "Tom-Tom 2", //$NON-NLS-1$
        "Tom 2", //$NON-NLS-1$
        "Tom 2", //$NON-NLS-1$
        "Tom 2"  //$NON-NLS-1$
    };

    /** Hi hat labels. */
    private static String[] hiHatLabels = {
        "Hi hat", //$NON-NLS-1$
        "Hi-Hat", //$NON-NLS-1$
        "Hi hat", //$NON-NLS-1$
        "Cymbale charleston", //$NON-NLS-1$
        "Hi hat"  //$NON-NLS-1$
    };

    /** Crash cymbal labels. */
    private static String[] crashCymbalLabels = {
        "Crash cymbal", //$NON-NLS-1$
        "Crash-Cymbal", //$NON-NLS-1$
        "Crash cymbal", //$NON-NLS-1$
        "Cymbales crash", //$NON-NLS-1$
        "Crash cymbal"  //$NON-NLS-1$
    };

    /** Ride cymbal labels. */
    private static String[] rideCymbalLabels = {
        "Ride cymbal", //$NON-NLS-1$
        "Ride-Cymbal", //$NON-NLS-1$
        "Ride cymbal", //$NON-NLS-1$
        "Cymbales ride", //$NON-NLS-1$
        "Ride cymbal"  //$NON-NLS-1$
    };

    /** Tambourine labels. */
    private static String[] tambourine2Labels = {
        "Tambourine", //$NON-NLS-1$
        "Tamburin", //$NON-NLS-1$
        "Tambourine", //$NON-NLS-1$
        "Tambourin", //$NON-NLS-1$
        "Tamburello"  //$NON-NLS-1$
    };

    /** Cowbell labels. */
    private static String[] cowbell2Labels = {
        "Cowbell", //$NON-NLS-1$
        "Kuhglocke", //$NON-NLS-1$
        "Cowbell", //$NON-NLS-1$
        "Clochette", //$NON-NLS-1$
        "Campanaccio"  //$NON-NLS-1$
    };

    /** Bongo labels. */
    private static String[] bongoLabels = {
        "Bongo", //$NON-NLS-1$
        "Bongo", //$NON-NLS-1$
        "Bongo", //$NON-NLS-1$
        "Bongo", //$NON-NLS-1$
        "Bongo"  //$NON-NLS-1$
    };

    /** Side stick labels. */
    private static String[] sideStick2Labels = {
        "Side stick", //$NON-NLS-1$
        "Sidestick", //$NON-NLS-1$
        "Side stick", //$NON-NLS-1$
        "Side stick", //$NON-NLS-1$
        "Bacchette"  //$NON-NLS-1$
    };

        /** Hand clap labels. */
    private static String[] handClap2Labels = {
        "Hand clap", //$NON-NLS-1$
        "Klatschen", //$NON-NLS-1$
        "Hand clap", //$NON-NLS-1$
        "Frappe dans les mains", //$NON-NLS-1$
        "Battito di mani"  //$NON-NLS-1$
    };

    /** Timbale labels. */
    private static String[] timbaleLabels = {
        "Timbale", //$NON-NLS-1$
        "Timbale", //$NON-NLS-1$
        "Timbale", //$NON-NLS-1$
        "Timbale", //$NON-NLS-1$
        "Timbalo"  //$NON-NLS-1$
    };

    /** Triangle labels. */
    private static String[] triangleLabels = {
        "Triangle", //$NON-NLS-1$
        "Triangel", //$NON-NLS-1$
        "Triangle", //$NON-NLS-1$
        "Triangle", //$NON-NLS-1$
        "Triangolo"  //$NON-NLS-1$
    };

    /** Agogo labels. */
    private static String[] agogo2Labels = {
        "Agogo", //$NON-NLS-1$
        "Agogo", //$NON-NLS-1$
        "Agogo", //$NON-NLS-1$
        "Agogo", //$NON-NLS-1$
        "Agogo"  //$NON-NLS-1$
    };

    /** Drums help summary labels. */
    private static String[] drumsSummaryLabels = {
        "There are five main functions; drums, beats, guitar, keyboard and guitar tuner.", //$NON-NLS-1$
        "Es gibt fünf Hauptfunktionen: Drums, Beats, Gitarre, Keyboard und Gitarrenstimmgerät.", //$NON-NLS-1$
        "Hay cinco funciones principales: batería, ritmos, guitarra, teclado y afinador de guitarra.", //$NON-NLS-1$
        "Il y a cinq fonctions principales : percussions, battements, guitare, clavier et accordeur de guitare.", //$NON-NLS-1$
        "Sono disponibili cinque funzioni principali: percussioni, battute, chitarra, tastiera e accordatore di chitarra." //$NON-NLS-1$
    };

    /** Drums intro labels. */
    private static String[] drumsIntroLabels = {
        "Drums lets you play a virtual drum set of up to four drums using the phone keypad.", //$NON-NLS-1$
        "Sie können ein virtuelles Drum-Set mit bis zur vier Drums über die Telefontasten spielen.", //$NON-NLS-1$
        "Las baterías te permiten tocar una batería virtual de hasta cuatro tambores mediante el teclado del teléfono.", //$NON-NLS-1$
        "Drums te permet de jouer jusqu'à quatre percussions à l'aide du clavier du téléphone.", //$NON-NLS-1$
        "La funzione Percussioni consente di suonare un gruppo di massimo quattro percussioni virtuali utilizzando la tastiera del telefono." //$NON-NLS-1$
    };

    /** Drums controls labels. */
    private static String[] drumsControlsLabels = {
        "Press 2, 8, 4 and 6 to play the up, down, left and right drum banks.", //$NON-NLS-1$
        "Drück 2, 8, 4 oder 6, um das Instrument oben, unten, links oder rechts zu spielen.", //$NON-NLS-1$
        "Pulsa 2, 8, 4 y 6 para reproducir los redobles de tambor de derecha, izquierda, arriba y abajo.", //$NON-NLS-1$
        "Appuie sur 2, 8, 4 et 6 pour jouer les rangées de caisse supérieure, inférieure, gauche et droite.", //$NON-NLS-1$
        "Premi 2, 8, 4 e 6 per suonare le serie di percussioni in alto, in basso, a sinistra e a destra." //$NON-NLS-1$
    };

    /** Names of the instruments representated as a two-dimensional array. */
    public static final String[][] instrumentNameBanks = {
        acousticGrandPianoLabels,
        brightAcousticPianoLabels,
        electricGrandPianoLabels,
        honkyTonkPianoLabels,
        electricPiano1Labels,
        electricPiano2Labels,
        harpsichordLabels,
        claviLabels,
        celestaLabels,
        glockenspielLabels,
        musicBoxLabels,
        vibraphoneLabels,
        marimbaLabels,
        xylophoneLabels,
        tubularBellsLabels,
        dulcimerLabels,
        drawbarOrganLabels,
        percussiveOrganLabels,
        rockOrganLabels,
        churchOrganLabels,
        reedOrganLabels,
        accordionLabels,
        harmonicaLabels,
        tangoAccordionLabels,
        acousticGuitarNylonLabels,
        acousticGuitarSteelLabels,
        electricGuitarJazzLabels,
        electricGuitarCleanLabels,
        electricGuitarMutedLabels,
        overdrivenGuitarLabels,
        distortionGuitarLabels,
        guitarHarmonicsLabels,
        acousticBassLabels,
        electricBassFingerLabels,
        electricBassPickLabels,
        fretlessBassLabels,
        slapBass1Labels,
        slapBass2Labels,
        synthBass1Labels,
        synthBass2Labels,
        violinLabels,
        violaLabels,
        celloLabels,
        contrabassLabels,
        tremoloStringsLabels,
        pizzicatoStringsLabels,
        orchestralHarpLabels,
        timpaniLabels,
        stringEnsemble1Labels,
        stringEnsemble2Labels,
        synthStrings1Labels,
        synthStrings2Labels,
        choirAahsLabels,
        voiceOohsLabels,
        synthVoiceLabels,
        orchestraHitLabels,
        trumpetLabels,
        tromboneLabels,
        tubaLabels,
        mutedTrumpetLabels,
        frenchHornLabels,
        brassSectionLabels,
        synthBrass1Labels,
        synthBrass2Labels,
        sopranoSaxLabels,
        altoSaxLabels,
        tenorSaxLabels,
        baritoneSaxLabels,
        oboeLabels,
        englishHornLabels,
        bassoonLabels,
        clarinetLabels,
        piccoloLabels,
        fluteLabels,
        recorderLabels,
        panFluteLabels,
        blownBottleLabels,
        shakuhachiLabels,
        whistleLabels,
        ocarinaLabels,
        lead1Labels,
        lead2Labels,
        lead3Labels,
        lead4Labels,
        lead5Labels,
        lead6Labels,
        lead7Labels,
        lead8Labels,
        pad1Labels,
        pad2Labels,
        pad3Labels,
        pad4Labels,
        pad5Labels,
        pad6Labels,
        pad7Labels,
        pad8Labels,
        fx1Labels,
        fx2Labels,
        fx3Labels,
        fx4Labels,
        fx5Labels,
        fx6Labels,
        fx7Labels,
        fx8Labels,
        sitarLabels,
        banjoLabels,
        shamisenLabels,
        kotoLabels,
        kalimbaLabels,
        bagPipeLabels,
        fiddleLabels,
        shanaiLabels,
        tinkleBellLabels,
        agogoLabels,
        steelDrumsLabels,
        woodblockLabels,
        taikoDrumLabels,
        melodicTomLabels,
        synthDrumLabels,
        reverseCymbalLabels,
        guitarFretNoiseLabels,
        breathNoiseLabels,
        seashoreLabels,
        birdTweetLabels,
        telephoneRingLabels,
        helicopterLabels,
        applauseLabels,
        gunshotLabels
    };

    /** Instrument category names representated as a two-dimensional array. */
    public static final String[][] instrumentCategoryBanks = {
        pianoLabels,
        chromaticPercussionLabels,
        organLabels,
        guitarFamilyLabels,
        bassFamilyLabels,
        stringsLabels,
        ensembleLabels,
        brassLabels,
        reedLabels,
        pipeLabels,
        synthLeadLabels,
        synthPadLabels,
        synthEffectsLabels,
        ethnicLabels,
        percussiveLabels,
        soundEffectsLabels,
        drumsLabels,
        clearBankLabels
    };

    /** Drum names representated as a two-dimensional array. */
    public static final String[][] drumBanks = {
        bassDrumLabels,
        snareLabels,
        synthDrum2Labels,
        tom1Labels,
        tom2Labels,
        hiHatLabels,
        crashCymbalLabels,
        rideCymbalLabels,
        tambourine2Labels,
        cowbell2Labels,
        bongoLabels,
        sideStick2Labels,
        handClap2Labels,
        timbaleLabels,
        triangleLabels,
        agogo2Labels
    };

    /** Percussion sound names representated as a two-dimensional array. */
    public static final String[][] soundEffectBanks = {
        acousticBassDrumLabels,
        bassDrum1Labels,
        sideStickLabels,
        acousticSnareLabels,
        handClapLabels,
        electricSnareLabels,
        lowFloorTomLabels,
        closedHiHatLabels,
        highFloorTomLabels,
        pedalHiHatLabels,
        lowTomLabels,
        openHiHatLabels,
        lowMidTomLabels,
        hiMidTomLabels,
        crashCymbal1Labels,
        highTomLabels,
        rideCymbal1Labels,
        chineseCymbalLabels,
        rideBellLabels,
        tambourineLabels,
        splashCymbalLabels,
        cowbellLabels,
        crashCymbal2Labels,
        vibraslapLabels,
        rideCymbal2Labels,
        hiBongoLabels,
        lowBongoLabels,
        muteHiCongaLabels,
        openHiCongaLabels,
        lowCongaLabels,
        highTimbaleLabels,
        lowTimbaleLabels,
        highAgogoLabels,
        lowAgogoLabels,
        cabasaLabels,
        maracasLabels,
        shortWhistleLabels,
        longWhistleLabels,
        shortGuiroLabels,
        longGuiroLabels,
        clavesLabels,
        hiWoodBlockLabels,
        lowWoodBlockLabels,
        muteCuicaLabels,
        openCuicaLabels,
        muteTriangleLabels,
        openTriangleLabels
    };

    /**
     * Initializes the languages.
     *
     * @param midlet The MIDlet.
     * @param mainCanvas The MIDlet main canvas.
     */
    public LocalizedStrings(MusicMate midlet, MainCanvas mainCanvas) {
        // Set reference to the MainCanvas.
        canvas = mainCanvas;

        // Set initial source text
        sourceText = midlet.language;

        // Load languages.
        initLanguageCodes();

        new Vector();
    }

    /**
     * Loads the locale codes and the language names.
     */
    private void initLanguageCodes() {
        // Rebuilt from scratch on each call, so localeList always holds exactly the entries of
        // localeCodes.
        localeList = new Vector();
        // A fresh list is installed before initLanguageNames runs, because that method only
        // appends. Calling initLanguageCodes again therefore leaves five names, not ten.
        canvas.choices = new Vector();
        // Construct locale code list.
        for (int i = 0; i < localeCodes.length; i++) {
            // Every label array holds exactly five entries in the order of localeCodes. The index
            // of a code here (0 to 4) is therefore the value canvas.languageIndex must hold. Any
            // other value makes every lookup in updateMenuLabels throw
            // ArrayIndexOutOfBoundsException.
            localeList.addElement(localeCodes[i]);
        }
        // Names are added after the codes. Both lists end up with five entries in matching order.
        initLanguageNames();
    }

    /**
     * Fills the language name list of the canvas.
     */
    private void initLanguageNames() {
        // Construct language name list.
        for (int i = 0; i < languageNames.length; i++) {
            // Entry i of the canvas list is the display name for localeCodes[i]. For example,
            // index 2 pairs "Español" with "es-ES". languageNames and localeCodes must keep the
            // same length and order for the two lists to stay aligned.
            String languageName = languageNames[i];
            // Add name to language name list.
            canvas.choices.addElement(languageName);
        }
    }

    /**
     * Returns the locale code at the given index.
     *
     * @param index The language index.
     * @return The locale code corresponding to the specified index.
     */
    public final String getLanguageName(int index) {
        // This returns the locale code, not the display name. For example, index 4 gives "it-IT".
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to 4.
        return (String)localeList.elementAt(index);
    }

    /**
     * Updates the menu labels and the help strings for the current language.
     */
    public final void updateMenuLabels() {
        // Init menu Vectors.
        canvas.labelTexts = new Vector();
       // Command 0
        canvas.labelTexts.addElement(""); //$NON-NLS-1$
        // Command 1
        canvas.labelTexts.addElement(selectLabels[canvas.languageIndex]);
        // Command 2
        canvas.labelTexts.addElement(optionsLabels[canvas.languageIndex]);
        // Command 3
        canvas.labelTexts.addElement(startLabels[canvas.languageIndex]);
        // Command 4
        canvas.labelTexts.addElement(stopLabels[canvas.languageIndex]);
        // Command 5
        canvas.labelTexts.addElement(playLabels[canvas.languageIndex]);
        // Command 6
        canvas.labelTexts.addElement(cancelLabels[canvas.languageIndex]);
        // Command 7
        canvas.labelTexts.addElement(exitLabels[canvas.languageIndex]);
        // Command 8
        canvas.labelTexts.addElement(downloadLabels[canvas.languageIndex]);
        // Command 9
        canvas.labelTexts.addElement(removeLabels[canvas.languageIndex]);
        // Command 10
        canvas.labelTexts.addElement(yesLabels[canvas.languageIndex]);
        // Command 11
        canvas.labelTexts.addElement(noLabels[canvas.languageIndex]);
        // Command 12
        canvas.labelTexts.addElement(okLabels[canvas.languageIndex]);
        // Command 13
        canvas.labelTexts.addElement(backLabels[canvas.languageIndex]);
        // Command 14
        canvas.labelTexts.addElement(assignLabels[canvas.languageIndex]);

        // Initialize submenus.
        // Init system menu vector.
        canvas.mainMenuList = new Vector();
        // Language
        canvas.mainMenuList.addElement(languageLabels[canvas.languageIndex]);
        // Help
        canvas.mainMenuList.addElement(helpLabels[canvas.languageIndex]);
        // Exit
        canvas.mainMenuList.addElement(exitMenuLabels[canvas.languageIndex]);

        // Init help menu vector.
        canvas.standardList = new Vector();
        // Language
        canvas.standardList.addElement(languageLabels[canvas.languageIndex]);
        // Help
        canvas.standardList.addElement(helpLabels[canvas.languageIndex]);
        // Back
        canvas.standardList.addElement(backLabels[canvas.languageIndex]);

        // Init guitar menu vector.
        canvas.guitarList = new Vector();
        // Guitar manager
        canvas.guitarList.addElement(manageGuitarsLabels[canvas.languageIndex]);
        // Language
        canvas.guitarList.addElement(languageLabels[canvas.languageIndex]);
        // Help
        canvas.guitarList.addElement(helpLabels[canvas.languageIndex]);
        // Back
        canvas.guitarList.addElement(backLabels[canvas.languageIndex]);

        // Init beatbox menu vector.
        canvas.beatboxList = new Vector();
        // Beatbox manager
        canvas.beatboxList.addElement(manageBeatboxLabels[canvas.languageIndex]);
        // Language
        canvas.beatboxList.addElement(languageLabels[canvas.languageIndex]);
        // Help
        canvas.beatboxList.addElement(helpLabels[canvas.languageIndex]);
        // Back
        canvas.beatboxList.addElement(backLabels[canvas.languageIndex]);

        // Init instrument menu vector.
        canvas.labelStrings = new Vector();

        // Add mode-dependent instrument name.
        if (canvas.motionSensorAvailable) {
            // Motion sensor
            canvas.labelStrings.addElement(motionSensorLabels[canvas.languageIndex]);
        } else {
            // Drums
            canvas.labelStrings.addElement(drumsLabels[canvas.languageIndex]);
        }

        // Beats
        canvas.labelStrings.addElement(beatsLabels[canvas.languageIndex]);
        // Guitar
        canvas.labelStrings.addElement(guitarLabels[canvas.languageIndex]);
        // Keyboard
        canvas.labelStrings.addElement(keyboardLabels[canvas.languageIndex]);
        // Guitar tuner
        canvas.labelStrings.addElement(guitarTunerLabels[canvas.languageIndex]);
        // Beatbox manager
        canvas.labelStrings.addElement(manageBeatboxLabels[canvas.languageIndex]);
        // Guitar manager
        canvas.labelStrings.addElement(manageGuitarsLabels[canvas.languageIndex]);

        // Update note labels
        MainCanvas.noteNames[0] = noteCLabels[canvas.languageIndex];
        // labels is indexed by semitones above C, from 0 to 11. Index 1 is the C sharp label and
        // index 3 the E flat label. noteNames and getChordName use the same mix of sharps and
        // flats and the same positions. labels is static, so the new language shows through
        // every reader of MainCanvas.noteNames. It needs at least 12 slots.
        MainCanvas.noteNames[1] = noteCSharpLabels[canvas.languageIndex];
        MainCanvas.noteNames[2] = noteDLabels[canvas.languageIndex];
        MainCanvas.noteNames[3] = noteEbLabels[canvas.languageIndex];
        MainCanvas.noteNames[4] = noteELabels[canvas.languageIndex];
        MainCanvas.noteNames[5] = noteFLabels[canvas.languageIndex];
        MainCanvas.noteNames[6] = noteFSharpLabels[canvas.languageIndex];
        MainCanvas.noteNames[7] = noteGLabels[canvas.languageIndex];
        MainCanvas.noteNames[8] = noteGSharpLabels[canvas.languageIndex];
        MainCanvas.noteNames[9] = noteALabels[canvas.languageIndex];
        MainCanvas.noteNames[10] = noteBbLabels[canvas.languageIndex];
        MainCanvas.noteNames[11] = noteBLabels[canvas.languageIndex];

        // Update guitar string labels
        MainCanvas.stringNames[0] = stringELabels[canvas.languageIndex];
        // hints runs from the low E string at 0 to the high E string at 5. Slots 0 and 5
        // therefore always carry the same text: "E", or "Mi" when languageIndex is 4. The static
        // array needs at least 6 slots.
        MainCanvas.stringNames[1] = stringALabels[canvas.languageIndex];
        MainCanvas.stringNames[2] = stringDLabels[canvas.languageIndex];
        MainCanvas.stringNames[3] = stringGLabels[canvas.languageIndex];
        MainCanvas.stringNames[4] = stringBLabels[canvas.languageIndex];
        MainCanvas.stringNames[5] = stringE2Labels[canvas.languageIndex];

        // Update the vector containing the note names.
        noteNames = new Vector();
        // This repeats the labels order, so position n is the note n semitones above C. For
        // example, "G#" maps to 8, which gives "Sol sostenido" when languageIndex is 2.
        noteNames.addElement(noteCLabels[canvas.languageIndex]);
        noteNames.addElement(noteCSharpLabels[canvas.languageIndex]);
        noteNames.addElement(noteDLabels[canvas.languageIndex]);
        noteNames.addElement(noteEbLabels[canvas.languageIndex]);
        noteNames.addElement(noteELabels[canvas.languageIndex]);
        noteNames.addElement(noteFLabels[canvas.languageIndex]);
        noteNames.addElement(noteFSharpLabels[canvas.languageIndex]);
        noteNames.addElement(noteGLabels[canvas.languageIndex]);
        noteNames.addElement(noteGSharpLabels[canvas.languageIndex]);
        noteNames.addElement(noteALabels[canvas.languageIndex]);
        noteNames.addElement(noteBbLabels[canvas.languageIndex]);
        noteNames.addElement(noteBLabels[canvas.languageIndex]);

        // Chord type names
        chordTypeNames = new Vector();
        // The order here is major, 7, maj7, minor, min7, aug, dim. That is not the order the
        // arrays are declared in. getChordTypeName reads these slots by fixed position, so the two
        // must change together. For example, "minor" resolves to slot 3, which holds minorLabels.
        chordTypeNames.addElement(majorLabels[canvas.languageIndex]);
        chordTypeNames.addElement(seventhLabels[canvas.languageIndex]);
        chordTypeNames.addElement(maj7Labels[canvas.languageIndex]);
        chordTypeNames.addElement(minorLabels[canvas.languageIndex]);
        chordTypeNames.addElement(min7Labels[canvas.languageIndex]);
        chordTypeNames.addElement(augLabels[canvas.languageIndex]);
        chordTypeNames.addElement(dimLabels[canvas.languageIndex]);

        // Initialize help strings.
        // Help main description.
        canvas.mainHelpText = new StringBuffer().append(appDescriptionLabels[canvas.languageIndex]).append(" ").append(
            (canvas.motionSensorAvailable ? functionsSummaryLabels[canvas.languageIndex] : drumsSummaryLabels[canvas.languageIndex])).append(
            " ").append(navigationHelpLabels[canvas.languageIndex]).append(" ").append(selectHelpLabels[canvas.languageIndex]).toString();

        // Metronome help.
        canvas.metronomeHelpText = new StringBuffer().append(metronomeIntroLabels[canvas.languageIndex]).append(" ").append(
            metronomeBeatLabels[canvas.languageIndex]).append(" ").append(metronomeControlsLabels[canvas.languageIndex]).toString();
        // Each help text is built piece by piece, with a single space between sentences. This line
        // extends the value built on the line above, so the metronome help reads intro, beat,
        // controls, then start. The first statement of each group starts from a new StringBuffer,
        // so a language change replaces the old text rather than appending to it.
        canvas.metronomeHelpText = new StringBuffer().append(canvas.metronomeHelpText).append(" ").append(metronomeStartLabels[canvas.languageIndex]).toString();

        // Beatbox help.
        canvas.beatboxHelpText = new StringBuffer().append(beatboxIntroLabels[canvas.languageIndex]).append(" ").append(beatboxControlsLabels[canvas.languageIndex]).toString();
        // Same pattern as the metronome help. The beatbox help reads intro, controls, start, and
        // finally the download hint.
        canvas.beatboxHelpText = new StringBuffer().append(canvas.beatboxHelpText).append(" ").append(beatboxStartLabels[canvas.languageIndex]).toString();
        canvas.beatboxHelpText = new StringBuffer().append(canvas.beatboxHelpText).append(" ").append(beatboxDownloadLabels[canvas.languageIndex]).toString();

        // Beat detector help.
        canvas.beatDetectorHelpText = new StringBuffer().append(beatDetectorIntroLabels[canvas.languageIndex]).append(" ").append(
            (canvas.motionSensorAvailable ? new StringBuffer().append(beatDetectorStartLabels[canvas.languageIndex]).append(" ").append(beatDetectorKeyLabels[canvas.languageIndex]).toString() : beatDetectorTapLabels[canvas.languageIndex])).toString();
        // The average sentence is appended in both modes. In simple mode it follows the start and
        // key sentences; otherwise it follows the tap sentence.
        canvas.beatDetectorHelpText = new StringBuffer().append(canvas.beatDetectorHelpText).append(" ").append(beatDetectorAverageLabels[canvas.languageIndex]).toString();

        // Tuner help.
        canvas.tunerHelpText = new StringBuffer().append(tunerIntroLabels[canvas.languageIndex]).append(" ").append(tunerStringLabels[canvas.languageIndex]).toString();
        // The tuner help reads intro, string selection, indicator, direction, and correct tuning,
        // in that order. Each step appends to the previous value with one space.
        canvas.tunerHelpText = new StringBuffer().append(canvas.tunerHelpText).append(" ").append(tunerIndicatorLabels[canvas.languageIndex]).toString();
        canvas.tunerHelpText = new StringBuffer().append(canvas.tunerHelpText).append(" ").append(tunerDirectionLabels[canvas.languageIndex]).toString();
        canvas.tunerHelpText = new StringBuffer().append(canvas.tunerHelpText).append(" ").append(tunerCorrectLabels[canvas.languageIndex]).toString();

        // Guitar help.
        canvas.guitarHelpText = new StringBuffer().append(guitarIntroLabels[canvas.languageIndex]).append(" ").append(guitarControlsLabels[canvas.languageIndex]).toString();
        canvas.guitarHelpText = new StringBuffer().append(canvas.guitarHelpText).append(" ").append(guitarPlayLabels[canvas.languageIndex]).toString();
        // The guitar help adds the styles sentence and then the same two favourite sentences that
        // the keyboard help ends with.
        canvas.guitarHelpText = new StringBuffer().append(canvas.guitarHelpText).append(" ").append(guitarStylesLabels[canvas.languageIndex]).append(" ").append(favouriteIntroLabels[canvas.languageIndex]).append(" ").append(
            favouritePlayLabels[canvas.languageIndex]).toString();

        // Keyboard help.
        canvas.keyboardHelpText = new StringBuffer().append(keyboardIntroLabels[canvas.languageIndex]).append(" ").append(keyboardControlsLabels[canvas.languageIndex]).toString();
        canvas.keyboardHelpText = new StringBuffer().append(canvas.keyboardHelpText).append(" ").append(keyboardPlayLabels[canvas.languageIndex]).toString();
        // The keyboard help also ends with the two favourite sentences, but has no styles sentence
        // before them.
        canvas.keyboardHelpText = new StringBuffer().append(canvas.keyboardHelpText).append(" ").append(favouriteIntroLabels[canvas.languageIndex]).append(" ").append(
            favouritePlayLabels[canvas.languageIndex]).toString();

        // Drums help.
        if (canvas.motionSensorAvailable) {
            // In simple mode the drums help covers the motion sensor, hit areas, assigning, and
            // the instrument list, in that order.
            canvas.drumsHelpText = new StringBuffer().append(motionSensorHelpLabels[canvas.languageIndex]).append(" ").append(hitAreasLabels[canvas.languageIndex]).append(" ").append(
                assignHelpLabels[canvas.languageIndex]).append(" ").append(instrumentListLabels[canvas.languageIndex]).toString();
            // Read on every call. The key sentence is appended only in simple mode, and only when
            // this member is set at the time of the update.
            if (canvas.keyFeedback) {
                // Add key description
                canvas.drumsHelpText = new StringBuffer().append(canvas.drumsHelpText).append(" ").append(drumsRollHelpLabels[canvas.languageIndex]).toString();
            }
        } else {
            // Outside simple mode, the keypad intro and controls sentences replace the motion
            // sensor and hit-area sentences. The assign and instrument-list sentences are the same
            // in both modes.
            canvas.drumsHelpText = new StringBuffer().append(drumsIntroLabels[canvas.languageIndex]).append(" ").append(drumsControlsLabels[canvas.languageIndex]).append(" ").append(assignHelpLabels[canvas.languageIndex]).append(" ").append(
                instrumentListLabels[canvas.languageIndex]).toString();
        }

        // Guitar manager help.
        canvas.guitarManagerHelpText = new StringBuffer().append(guitarManagerLabels[canvas.languageIndex]).append(" ").append(guitarManagerControlsLabels[canvas.languageIndex]).append(" ").append(
            guitarManagerActionLabels[canvas.languageIndex]).toString();

        // Beatbox manager help.
        canvas.beatManagerHelpText = new StringBuffer().append(beatboxManagerIntroLabels[canvas.languageIndex]).append(" ").append(beatboxManagerControlsLabels[canvas.languageIndex]).append(
            " ").append(beatboxManagerActionLabels[canvas.languageIndex]).toString();
    }

    /**
     * Returns the corresponding chord name.
     *
     * @param chord Abbreviated chord such as "C#".
     * @return The corresponding chord name.
     */
    public final String getChordName(String chord) {
        // noteNames is only built by updateMenuLabels, so that call must come first; otherwise
        // elementAt throws NullPointerException. A null chord throws NullPointerException here.
        // Only the spellings C#, Eb, F#, G#, and Bb are accepted for the black keys, so "Db" or
        // "A#" fall through to "fail".
        if (chord.equals("C")) { //$NON-NLS-1$
            return (String)noteNames.elementAt(0);
        } else if (chord.equals("C#")) { //$NON-NLS-1$
            return (String)noteNames.elementAt(1);
        } else if (chord.equals("D")) { //$NON-NLS-1$
            return (String)noteNames.elementAt(2);
        } else if (chord.equals("Eb")) { //$NON-NLS-1$
            return (String)noteNames.elementAt(3);
        } else if (chord.equals("E")) { //$NON-NLS-1$
            return (String)noteNames.elementAt(4);
        } else if (chord.equals("F")) { //$NON-NLS-1$
            return (String)noteNames.elementAt(5);
        } else if (chord.equals("F#")) { //$NON-NLS-1$
            return (String)noteNames.elementAt(6);
        } else if (chord.equals("G")) { //$NON-NLS-1$
            return (String)noteNames.elementAt(7);
        } else if (chord.equals("G#")) { //$NON-NLS-1$
            return (String)noteNames.elementAt(8);
        } else if (chord.equals("A")) { //$NON-NLS-1$
            return (String)noteNames.elementAt(9);
        } else if (chord.equals("Bb")) { //$NON-NLS-1$
            return (String)noteNames.elementAt(10);
        } else if (chord.equals("B")) { //$NON-NLS-1$
            return (String)noteNames.elementAt(11);
        } else {
            // An unknown chord returns the literal text "fail", not null.
            return "fail"; //$NON-NLS-1$
        }
    }

    /**
     * Returns the corresponding chord type name.
     * @param chordType Abbreviated chord type such as "7".
     * @return The corresponding chord type name.
     */
    public final String getChordTypeName(String chordType) {
        // chordTypeNames is created only in updateMenuLabels, so that method must have run at
        // least once. Before that the field is null and elementAt throws NullPointerException. A
        // null chordType also throws NullPointerException at equals. Matching is exact and
        // case-sensitive, so "Major" or "min7" fall through to the last branch.
        if (chordType.equals("major")) { //$NON-NLS-1$
            return (String)chordTypeNames.elementAt(0);
        } else if (chordType.equals("7")) { //$NON-NLS-1$
            return (String)chordTypeNames.elementAt(1);
        } else if (chordType.equals("maj7")) { //$NON-NLS-1$
            return (String)chordTypeNames.elementAt(2);
        } else if (chordType.equals("minor")) { //$NON-NLS-1$
            return (String)chordTypeNames.elementAt(3);
        } else if (chordType.equals("minor7")) { //$NON-NLS-1$
            // The accepted key is "minor7", but the label comes from min7Labels at slot 4. With
            // languageIndex 2 this returns "men7".
            return (String)chordTypeNames.elementAt(4);
        } else if (chordType.equals("aug")) { //$NON-NLS-1$
            return (String)chordTypeNames.elementAt(5);
        } else if (chordType.equals("dim")) { //$NON-NLS-1$
            return (String)chordTypeNames.elementAt(6);
        } else {
            // Any unmatched type returns the literal text "fail", not null, and no exception is
            // thrown. A caller that shows the result will display that word.
            return "fail"; //$NON-NLS-1$
        }
    }
}
