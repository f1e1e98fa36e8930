/**
 * Holds the game's user-interface text in five parallel string tables, one per language, and
 * returns entries by numeric index in whichever language the static language field selects. Each
 * index constant takes the next value of a shared counter as the class initializes, so a
 * constant's value is its position in every table. The getText, getTextWithValue and
 * getTextWithValues methods all go through getFormattedText, which picks the table and then fills
 * the %1, %2 placeholders in order. setVersion rewrites the credits entry of every table once,
 * swapping its %ver% token for the given text, so it must run before credits are shown to show a
 * version. All state is static and the lookup methods are synchronized on the class.
 */
public class LocalizedStrings {
    /**
     * Static initializers run in textual order, so each constant below takes the current value and
     * bumps this counter: LANG_RUSSIAN is 0, LANG_SPANISH is 4, TEXT_PLAY is 5 and TEXT_PAUSE is
     * 81. After class initialization it holds 82, one past the last index. It is public and not
     * final, so changing it after initialization does not move the constants already assigned.
     */
    public static short nextIndex = 0;

    /**
     * The language constants serve two purposes: they are the values stored in language, and they
     * index the first five entries of every table, which hold the language names. Those five names
     * appear in the same order in each table, so a language menu reads the same whatever language
     * is selected.
     */
    public static final short LANG_RUSSIAN = nextIndex++;
    public static final short LANG_FRENCH = nextIndex++;
    public static final short LANG_GERMAN = nextIndex++;
    public static final short LANG_ITALIAN = nextIndex++;
    public static final short LANG_SPANISH = nextIndex++;

    /**
     * Every text constant is a position shared by all five arrays. Adding, removing or reordering
     * a constant shifts every later index, so each array needs a matching entry at the same spot,
     * or later lookups return the wrong text or run past the array end.
     */
    public static final short TEXT_PLAY = nextIndex++;
    public static final short TEXT_ABOUT = nextIndex++;
    public static final short TEXT_EXIT = nextIndex++;
    public static final short TEXT_SOUND_ON = nextIndex++;
    public static final short TEXT_SOUND_OFF = nextIndex++;
    public static final short TEXT_INSTRUCTIONS = nextIndex++;
    public static final short TEXT_HIGHSCORES = nextIndex++;
    public static final short TEXT_BACK = nextIndex++;
    /**
     * The four character names are kept in the same script in every table shown, so they read the
     * same in each language.
     */
    public static final short TEXT_CHARACTER_AIAI = nextIndex++;
    public static final short TEXT_CHARACTER_MEEMEE = nextIndex++;
    public static final short TEXT_CHARACTER_BABY = nextIndex++;
    public static final short TEXT_CHARACTER_GONGON = nextIndex++;
    /**
     * Each character description takes five consecutive indices, one per display line; shorter
     * descriptions are padded with empty strings so the next block still begins at its expected
     * index.
     */
    public static final short TEXT_AIAI_LINE1 = nextIndex++;
    public static final short TEXT_AIAI_LINE2 = nextIndex++;
    public static final short TEXT_AIAI_LINE3 = nextIndex++;
    public static final short TEXT_AIAI_LINE4 = nextIndex++;
    public static final short TEXT_AIAI_LINE5 = nextIndex++;
    public static final short TEXT_MEEMEE_LINE1 = nextIndex++;
    public static final short TEXT_MEEMEE_LINE2 = nextIndex++;
    public static final short TEXT_MEEMEE_LINE3 = nextIndex++;
    public static final short TEXT_MEEMEE_LINE4 = nextIndex++;
    public static final short TEXT_MEEMEE_LINE5 = nextIndex++;
    public static final short TEXT_BABY_LINE1 = nextIndex++;
    public static final short TEXT_BABY_LINE2 = nextIndex++;
    public static final short TEXT_BABY_LINE3 = nextIndex++;
    public static final short TEXT_BABY_LINE4 = nextIndex++;
    public static final short TEXT_BABY_LINE5 = nextIndex++;
    public static final short TEXT_GONGON_LINE1 = nextIndex++;
    public static final short TEXT_GONGON_LINE2 = nextIndex++;
    public static final short TEXT_GONGON_LINE3 = nextIndex++;
    public static final short TEXT_GONGON_LINE4 = nextIndex++;
    public static final short TEXT_GONGON_LINE5 = nextIndex++;
    /**
     * The course-section labels for the first and last holes carry a %1 placeholder, meant to be
     * filled by getTextWithValue with a count.
     */
    public static final short TEXT_FULL_COURSE = nextIndex++;
    public static final short TEXT_FIRST_HOLES = nextIndex++;
    public static final short TEXT_LAST_HOLES = nextIndex++;
    public static final short TEXT_PRACTICE = nextIndex++;
    public static final short TEXT_CONTINUE = nextIndex++;
    public static final short TEXT_NEW_GAME = nextIndex++;
    public static final short TEXT_ARE_YOU_SURE = nextIndex++;
    public static final short TEXT_YES = nextIndex++;
    public static final short TEXT_NO = nextIndex++;
    /**
     * Entries with %1 are meant for getTextWithValue; read through getText they come back with the
     * literal %1 left in place.
     */
    public static final short TEXT_HOLE_NUMBER = nextIndex++;
    public static final short TEXT_BANANA_COUNT = nextIndex++;
    public static final short TEXT_DIFFICULTY_EASY = nextIndex++;
    public static final short TEXT_DIFFICULTY_NORMAL = nextIndex++;
    public static final short TEXT_DIFFICULTY_HARD = nextIndex++;
    public static final short TEXT_VIEW_COURSE = nextIndex++;
    public static final short TEXT_RESUME = nextIndex++;
    public static final short TEXT_QUIT = nextIndex++;
    public static final short TEXT_FAILED = nextIndex++;
    public static final short TEXT_WELL_DONE = nextIndex++;
    public static final short TEXT_COURSE_CLEAR = nextIndex++;
    /**
     * The stroke and banana results use two placeholders and are meant for getTextWithValues,
     * where %1 takes the first number and %2 the second.
     */
    public static final short TEXT_STROKE_SINGLE = nextIndex++;
    public static final short TEXT_STROKES_PLURAL = nextIndex++;
    public static final short TEXT_BANANA_SINGLE = nextIndex++;
    public static final short TEXT_BANANAS_PLURAL = nextIndex++;
    public static final short TEXT_TARGET = nextIndex++;
    public static final short TEXT_TOTAL = nextIndex++;
    public static final short TEXT_OK = nextIndex++;
    public static final short TEXT_INSTRUCTIONS_TITLE = nextIndex++;
    /**
     * The instructions body, like the controls and credits bodies, is a single long entry with no
     * line breaks for wrapping except the one in the credits text.
     */
    public static final short TEXT_INSTRUCTIONS_BODY = nextIndex++;
    public static final short TEXT_HOLE_LABEL = nextIndex++;
    public static final short TEXT_TOTAL_LABEL = nextIndex++;
    public static final short TEXT_SCORE = nextIndex++;
    public static final short TEXT_NO_HIGHSCORE = nextIndex++;
    public static final short TEXT_CURRENT_SCORE = nextIndex++;
    public static final short TEXT_ABOVE_HIGHSCORE = nextIndex++;
    public static final short TEXT_BELOW_HIGHSCORE = nextIndex++;
    public static final short TEXT_EQUAL_HIGHSCORE = nextIndex++;
    public static final short TEXT_LOADING = nextIndex++;
    public static final short TEXT_OUT_OF_BOUNDS = nextIndex++;
    public static final short TEXT_CONTROLS = nextIndex++;
    public static final short TEXT_CREDITS = nextIndex++;
    public static final short TEXT_CONTROLS_BODY = nextIndex++;
    /**
     * The credits body holds a %ver% token that setVersion replaces, plus a newline character
     * splitting it into two lines.
     */
    public static final short TEXT_CREDITS_BODY = nextIndex++;
    public static final short TEXT_PRESS_FIVE = nextIndex++;
    public static final short TEXT_PAUSE = nextIndex++;

    /**
     * Holds one of the LANG_ values; it starts at 0, Russian. It is an int compared against short
     * constants, which widen without loss. A value outside 0 to 4 matches no branch in
     * getFormattedText, so every lookup then returns an empty string.
     */
    public static int language = LANG_RUSSIAN;

    /**
     * The position of each entry must equal the value of its constant; the blank lines inside only
     * group entries and add no elements. Elements of this array are overwritten by setVersion, so
     * it is not a fixed constant table.
     */
    private static String [] russianStrings = {
            "Русский",
            "Francais",
            "Deutsch",
            "Italiano",
            "Espanol",

            "Играть",
            "Помощь",
            "Выход",
            "Звук: Да",
            "Звук: Нет",
            "Правила",
            "Рекорды",
            "Назад",
            "АйАй",
            "МиМи",
            "Бэби",
            "ГунГун",
            "АйАй подходит", "для игры на", "начальных", "уровнях.", "",
            "МиМи имеет", "высокую точность", "при выборе", "силы удара.", "",
            "Бэби самый", "легкий из", "всех. Используйте", "в нужных этапах.", "",
            "ГунГун самый", "сильный игрок.", "Обладает очень", "мощным ударом.", "",
            "Все лунки", "Первые %1", "Вторые %1",
            "Практика", "Продолжить", "Новая игра",
            "Вы уверены?", "Да", "Нет",
            "Лунка %1", "Бананы: %1",
            "Легко", "Нормально", "Тяжело",
            "Просмотр поля", "Продолжить", "Выход",
            "Плохо!", "Победа!", "Course Clear!",
            "%1 stroke: %2", "Ударов> %1: %2",
            "%1 banana: %2", "Бананов> %1 : %2",
            "За цель: %1", "Всего %1",
            "OK", "Правила",
            "В каждом уровне нужно добраться до жёлтой цели. Каждый удар стоит вам банана. Собирайте по ходу движения другие бананы. Очки начисляются за оставшиеся бананы и за меньшее количество ударов.",
            "Лунка %1", "Total %1", "Очки: %1",
            "Нет рекордов", "Всего очков", "Above Highscore",
            "Предыдущий", "Рекорд!",
            "Загрузка...", "Упал!",
            "Контроль", "Авторы",
            "Выбери направление нажимая 4/6. Нажми 5 чтобы увидеть шкалу силы удара. Нажми ещё раз 5 для выбора силы удара.",
            "© ACME    2005 Перевёл NightOwl wap.forum.example версия %ver% \nБольше игр на форуме wap.forum.example",
            "Нажми 5",
            "Пауза"
    };

    /**
     * Tables are declared in an order different from the language constants, which is harmless
     * because lookups choose a table by comparing language, not by declaration order.
     */
    private static String [] germanStrings = {
            "Русский", "Francais", "Deutsch", "Italiano", "Espanol", "Играть", "Uber das Spiel", "Beenden", "Ton: an",
            "Ton: aus", "Anweisungen", "Rekorde", "Zuruck", "АйАй", "МиМи", "Бэби", "ГунГун", "AiAi kann fur ",
            "die meisten Locher ", "genutzt werden, ", "hat aber keine ", "Spezialitat.", "MeeMee ist beim",
            "Einstellen der", "Power-Leiste", "sehr genau.", "", "Baby ist am", "leichtesten von", "den Vieren, nutze",
            "das zu deinem", "Vorteil.", "GonGon ist der", "Starkste, er kann", "ganz schon", "zuschlagen.", "",
            "Gesamter Kurs", "Die ersten %1", "Die letzten %1", "Ubung", "Fortsetzen", "Neues Spiel", "Bist du sicher?",
            "Ja", "Nein", "Loch %1", "%1 Bananen", "Легко", "Schwierig", "Sehr schwer", "Anschauen", "Fortsetzen",
            "Beenden", "Wie schade!", "Отлично!", "Kurs beendet!", "%1 Schlag: %2", "%1 Schlage: %2",
            "%1 Banane: %2", "%1 Bananen: %2", "Ziel: %1", "Gesamt: %1", "OK", "Anweisungen",
            "Deine Aufgabe in Monkey Ball Mini Golf ist es, die Ziele, die die Locher umgeben, zu erreichen. Jeder Schlag kostet dich eine Banane, also sorge dafur, dass du zum Ziel kommst, bevor du keine mehr hast, oder sammle unterwegs welche. Wenn du ein Ziel erreicht hast, werden deine Punkte anhand der Anzahl der Schlage und der ubrig gebliebenen Bananen berechnet.",
            "Loch %1", "Gesamt %1", "Punkte %1", "Noch kein Rekord!", "Aktuelle Punktzahl", "Uber dem Rekord",
            "Unter dem Rekord", "Rekord eingestellt", "Ladt...", "Aus dem Spielfeld!", "Steuerung",
            "Mitwirkende",
            "Bei jedem Schlag kannst du die Richtung deines Monkeyballs durch Drucken der Links/4- oder Rechts/6-Taste einstellen. Drucke die Feuertaste/5, um die Power-Leiste anzuzeigen. Drucke diese Taste erneut, um die Starke deines Schlages festzulegen.",
            "© ACME Corporation,2005. Produziert und veroffentlicht von ZetaSoft unter Lizenz von ACME. Version %ver% \nWeitere Informationen findest du unter: www.zetasoft.example", "Drucke 5", "Пауза"
    };

    private static String [] frenchStrings = {
            "Русский", "Francais", "Deutsch", "Italiano", "Espanol", "Commencer", "A propos", "Quitter", "Audio: oui",
            "Audio: non", "Правила", "Meilleurs scores", "Retour", "АйАй", "МиМи", "Бэби", "ГунГун", "AiAi peut etre",
            "utilise pour la", "plupart des parcours,", "mais n'a pas de ", "specialites.", "MeeMee a une",
            "grande precision", "lorsqu'il faut", "regler la jauge", "de puissance.", "Baby est le plus", "leger de la",
            "competition,", "utilisez cet atout", "a votre avantage.", "GonGon est le plus", "puissant, il degomme",
            "carrement.", "", "", "Parcours complet", "%1 premiers", "%1 derniers", "Entrainement", "Continuer",
            "Nouvelle partie", "Etes-vous sur(e)?", "Oui", "Non", "Trou %1", "%1 bananes", "Легко", "Difficile",
            "Профи", "Regarder", "Continuer", "Quitter", "Dommage!", "Felicitations!", "Partie terminee!",
            "%1 tir: %2", "%1 tir(s): %2", "%1 banane: %2", "%1 banane(s): %2", "Cible: %1", "Всего %1", "OK",
            "Правила",
            "L'objectif de Monkey Ball Mini Golf est d'atteindre les cibles qui se trouvent autour des trous. Chaque tir vous coute une banane, alors soyez sur(e) d'atteindre la cible avant de ne plus en avoir, ou collectez-en plus sur le chemin. Quand vous avez atteint une cible, le parcours sera complete et votre score sera calcule selon le nombre de tirs et de bananes restantes.",
            "Trou %1", "Total %1", "Очки: %1", "Pas de meill. score!", "Score actuel", "Sup. au meill. score",
            "Inf. au meill. score", "Egal au meill. score", "Chargement...", "Hors parcours!", "Commandes", "Credits",
            "A chaque tour, vous pouvez viser avec votre Monkeyball en pressant a gauche/4 et a droite/6. Appuyez sur feu/5 pour voir la barre de puissance. Appuyez encore pour regler la puissance de votre tir.",
            "© ACME Corporation, 2005. Produit et edite par ZetaSoft sous licence de ACME. Version %ver% \nPour plus d'informations, veuillez vous rendre sur: www.zetasoft.example", "Appuyez sur 5", "Пауза"
    };

    private static String [] italianStrings = {
            "Русский", "Francais", "Deutsch", "Italiano", "Espanol", "Inizia", "Informazioni", "Esci", "Audio: Si",
            "Audio: No", "Istruzioni", "Рекорд", "Indietro", "АйАй", "МиМи", "Бэби", "ГунГун", "AiAi puo essere",
            "usato per la maggior", "parte delle buche", "ma non ha specialita.", "", "MeeMee ha un'alta",
            "precisione quando", "si calibra la barra", "della potenza.", "", "Baby e il piu leggero", "dei quattro, usa",
            "questo a tuo", "vantaggio.", "", "GonGon e il piu", "potente, tira", "colpi portentosi.", "", "",
            "Percorso Completo", "Primi %1", "Ultimi %1", "Pratica", "Continua", "Nuova Partita", "Sei sicuro?", "Si",
            "Нет", "Buca %1", "%1 Banane", "Normale", "Difficile", "Molto Difficile", "Guarda", "Continua", "Esci",
            "E andata male!", "Congratulazioni!", "Percorso Completato!", "%1 colpo: %2", "%1 colpi: %2",
            "%1 banana: %2", "%1 banane: %2", "Obiettivo: %1", "Totale: %1", "OK", "Istruzioni",
            "Lo scopo in Monkey Ball Mini Golf e raggiungere gli obiettivi posti intorno alle buche. Ogni colpo ti costa una banana, quindi raggiungi l'obiettivo prima di rimanerne senza o raccoglile lungo il percorso. Quando avrai raggiunto un obiettivo, la buca sara completata e il tuo punteggio verra calcolato in base al numero di colpi e alle banane rimaste.",
            "Buca %1", "Totale %1", "Punteggio %1", "Ancora Nessun Record!", "Punteggio Attuale", "Superiore al Record",
            "Inferiore al Record", "Uguale al Record", "Caricamento...", "Fuori Percorso!", "Comandi", "Riconoscimenti",
            "Ad ogni turno potrai puntare il tuo Monkeyball con il tasto Sinistro/4 e Destro/6. Con il tasto Spara/5 verra visualizzata la barra della potenza. Ripremi questo tasto e verra impostata la potenza del tuo colpo.",
            "© ACME Corporation, 2005. Prodotto e pubblicato da ZetaSoft su licenza di ACME. Versione %ver% \nPer ulteriori informazioni visitate: www.zetasoft.example", "Premi 5", "Pausa"
    };

    private static String [] spanishStrings = {
            "Русский", "Francais", "Deutsch", "Italiano", "Espanol", "Jugar", "Informacion", "Salir", "Sonido: si",
            "Sonido: no", "Instrucciones", "Рекорд", "Atras", "АйАй", "МиМи", "Бэби", "ГунГун", "AiAi puede ser",
            "usado en la", "mayor parte de", "los hoyos, pero", "no tiene especialidad.", "MeeMee tiene alta",
            "precision cuando", "calibra la barra", "de potencia.", "", "Baby es el mas", "ligero de los",
            "cuatro, usalo para", "tu propio beneficio.", "", "GonGon es el", "mas potente,", "lanza un fuerte",
            "golpe.", "", "Circuito completo", "%1 primeros", "%1 ultimos", "Practicar", "Continuar", "Partida nueva",
            "?Estas seguro/a?", "Si", "Нет", "Hoyo %1", "%1 Platanos", "Легко", "Dificil", "Muy dificil", "Mirar",
            "Continuar", "Salir", "?Que malo!", "?Enhorabuena!", "?Circuito Completado!", "%1 golpe: %2", "%1 golpes: %2",
            "%1 platano: %2", "%1 platanos: %2", "Blanco: %1", "Всего %1", "OK", "Instrucciones",
            "El objetivo en Monkey Ball Mini Golf es buscar los blancos localizados alrededor de los hoyos. Cada disparo te cuesta un platano, asi que asegurate de que alcanzas el blanco antes de que se acaben. Cuando alcances el blanco, el hoyo estara completo y tus puntos seran calculados en base al numero de disparos y platanos que te quedan.",
            "Hoyo %1", "Total %1", "Puntos %1", "?No hay record!", "Puntuacion actual", "Superior al record",
            "Inferior al record", "Igual que el record", "Cargando...", "?Fuera del circuito!", "Controles", "Creditos",
            "En cada turno puedes apuntar tu Monkeyball presionando izquierda/4 y derecha/6. Presionando disparo/5,  mostraras tu potencia. Si presionas esta tecla otra vez, fijaras la fuerza de tu disparo.",
            "© ACME Corporacion, 2005. Producido y publicado por ZetaSoft bajo licencia de ACME. Version %ver% \nPara mas informacion ve a: www.zetasoft.example", "Presionar 5", "Pausa"
    };

    /**
     * The private constructor blocks instances; every member is used statically.
     */
    private LocalizedStrings() {
    }

    /**
     * Replaces only the first %ver% in each credits entry and stores the result back in its table.
     * After one call the token is gone, so later calls find nothing and leave the text unchanged:
     * the first version given stays. For example, passing "1.2" turns "Version %ver% \n" into
     * "Version 1.2 \n". A null argument is joined by string concatenation and appears as the word
     * null. This method is not synchronized, unlike the lookups.
     */
    public static void setVersion(String pVersion) {
        russianStrings[TEXT_CREDITS_BODY] = replaceFirst(russianStrings[TEXT_CREDITS_BODY], "%ver%", pVersion);
        frenchStrings[TEXT_CREDITS_BODY] = replaceFirst(frenchStrings[TEXT_CREDITS_BODY], "%ver%", pVersion);
        germanStrings[TEXT_CREDITS_BODY] = replaceFirst(germanStrings[TEXT_CREDITS_BODY], "%ver%", pVersion);
        italianStrings[TEXT_CREDITS_BODY] = replaceFirst(italianStrings[TEXT_CREDITS_BODY], "%ver%", pVersion);
        spanishStrings[TEXT_CREDITS_BODY] =replaceFirst(spanishStrings[TEXT_CREDITS_BODY], "%ver%", pVersion);
    }

    /**
     * Finds the first occurrence with indexOf and rebuilds the string from the part before it, the
     * replacement, and the part after it; if the search text is absent the original is returned as
     * is. For example, ("Loch %1", "%1", "3") finds the token at 5, joins "Loch " with "3" and the
     * empty tail, and gives "Loch 3". A null pOriginal throws NullPointerException from indexOf.
     */
    private static String replaceFirst(String pOriginal, String pFind, String pReplacement){
        int start=pOriginal.indexOf(pFind);
        if(start>=0)
            return  pOriginal.substring(0,start)+pReplacement+ pOriginal.substring(start+pFind.length());
        else
            return pOriginal;
    }




    /**
     * Passing null values skips substitution, so the stored text comes back unchanged,
     * placeholders included.
     */
    public synchronized static String getText(int pIndex) {
        return getFormattedText(pIndex, null);
    }

    /**
     * Converts the number to decimal text and fills %1. For example, TEXT_HOLE_NUMBER with 7 while
     * German is selected gives "Loch 7"; a negative number keeps its minus sign.
     */
    public synchronized static String getTextWithValue(int pIndex, int pValue) {
        return getFormattedText(pIndex, new String[] {
                Integer.toString(pValue)
        });
    }

    /**
     * Fills %1 with the first number and %2 with the second. For example, TEXT_STROKES_PLURAL with
     * 3 and 4 while German is selected turns "%1 Schlage: %2" into "3 Schlage: 4".
     */
    public synchronized static String getTextWithValues(int pIndex, int pValue1, int pValue2) {
        return getFormattedText(pIndex, new String[] {
                Integer.toString(pValue1), Integer.toString(pValue2)
        });
    }

    /**
     * Chooses the table by comparing language against each LANG_ value in turn, reads the entry,
     * then substitutes values in order. An index below zero or past a table's end throws
     * ArrayIndexOutOfBoundsException, as the arrays are read without bounds checks.
     */
    public synchronized static String getFormattedText(int pIndex, String[] pValues) {
        // Starting from an empty string means an unmatched language yields an empty result rather
        // than null, and the substitution loop below then works on that empty string without
        // failing.
        String value = "";
        if (language == LANG_RUSSIAN) {
            value = russianStrings[pIndex];
        } else if (language == LANG_FRENCH) {
            value = frenchStrings[pIndex];
        } else if (language == LANG_GERMAN) {
            value = germanStrings[pIndex];
        } else if (language == LANG_ITALIAN) {
            value = italianStrings[pIndex];
        } else if (language == LANG_SPANISH) {
            value = spanishStrings[pIndex];
        }

        // Placeholders are %1, %2, ... in the order of the given values
        if (pValues != null) {
            // Each placeholder is replaced only at its first occurrence, and substitution runs one
            // value at a time over the already modified text. If an inserted value itself
            // contained a later token such as %2, that inserted token would be replaced in the
            // next pass; the integer values from the two helper methods never contain a percent
            // sign.
            for (int i = 0; i < pValues.length; i++) {
                // The token is built as a percent sign followed by i + 1, so the first value fills
                // %1 and the second fills %2. With ten or more values, %1 would also match the
                // start of a %10 token if that came first in the text.
                value = replaceFirst(value, ("%" + (i + 1)), pValues[i]);
            }
        }

        return value;
    }
}
